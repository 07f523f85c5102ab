/*
 * Model of a game place, holding Thai and English names and stories, quest progress counts,
 * check-in state and coordinates. The language-aware getters choose Thai or English text based on
 * Constants.LANGUAGE. Other getters derive map and location objects, an image and a marker icon
 * from the stored fields. As a Parcelable it can travel in Bundles and Intents, so writeToParcel
 * and the Parcel constructor must list the same fields in the same order.
 */
package com.soltarel.sukgame.models;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.soltarel.sukgame.Constants;
import com.soltarel.sukgame.R;
import com.soltarel.sukgame.helpers.ImageHelper;

public class Place implements Parcelable {
  private int placeID;
  private String nameTh;
  private String nameEn;
  private int passed;
  private int completed;
  private int numberOfQuest;
  private int numberOfQuestsToPass;
  private int placePoints;
  private int checkIn;
  private double latitude;
  private double longitude;
  private String shortStoryTh;
  private String shortStoryEn;

  public Place() {
    super();
  }

  public int getPlaceID() {
    return placeID;
  }

  public void setPlaceID(int placeID) {
    this.placeID = placeID;
  }

  /**
   * The comparison ignores case, so "TH" also picks Thai, and any other language gets English.
   */
  public String getName() {
    if (Constants.LANGUAGE.equalsIgnoreCase("th")) {
      return nameTh;
    }else {
      return nameEn;
    }
  }

  public String getNameTh() {
    return nameTh;
  }

  public void setNameTh(String nameTh) {
    this.nameTh = nameTh;
  }

  public String getNameEn() {
    return nameEn;
  }

  public void setNameEn(String nameEn) {
    this.nameEn = nameEn;
  }

  public int getPassed() {
    return passed;
  }

  public void setPassed(int passed) {
    this.passed = passed;
  }

  public int getCompleted() {
    return completed;
  }

  public void setCompleted(int completed) {
    this.completed = completed;
  }

  public int getNumberOfQuest() {
    return numberOfQuest;
  }

  public void setNumberOfQuest(int numberOfQuest) {
    this.numberOfQuest = numberOfQuest;
  }

  public void setNumberOfQuestsToPass(int numberOfQuestsToPass) {
    this.numberOfQuestsToPass = numberOfQuestsToPass;
  }

  public int getPlacePoints() {
    return placePoints;
  }

  public void setPlacePoints(int placePoints) {
    this.placePoints = placePoints;
  }

  public boolean isCheckIn() {
    // Any positive count means checked in; zero or a negative count means not.
    return checkIn > 0;
  }

  public void setCheckIn(int checkIn) {
    this.checkIn = checkIn;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public LatLng getLatLng() {
    // Returns a new LatLng on each call, built from the stored latitude and longitude.
    return new LatLng(latitude, longitude);
  }

  public Location getLocation() {
    // The provider name is only a label; the Location carries just the coordinates, with no time
    // or accuracy set.
    Location location = new Location("place");
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    return location;
  }

  public String getShortStory() {
    if (Constants.LANGUAGE.equalsIgnoreCase("th")) {
      return shortStoryTh;
    }else {
      return shortStoryEn;
    }
  }

  public void setShortStoryTh(String shortStoryTh) {
    this.shortStoryTh = shortStoryTh;
  }

  public void setShortStoryEn(String shortStoryEn) {
    this.shortStoryEn = shortStoryEn;
  }

  public Drawable getPlaceImage() {
    return getImageDrawableForPlaceId(placeID);
  }

  public static Drawable getImageDrawableForPlaceId(int placeID) {
    // For example, placeID 12 gives the name "place12", which is passed to
    // ImageHelper.getJpgDrawable.
    return ImageHelper.getJpgDrawable(String.format("place%d", placeID));
  }

  public int getMarkerIconResourceId() {
    // A place with a positive passed count gets the passed marker; any other place gets the plain
    // one.
    return passed > 0 ? R.drawable.ic_marker_passed : R.drawable.ic_marker;
  }

  public static final Creator<Place> CREATOR = new Creator<Place>() {
    @Override
    public Place createFromParcel(Parcel source) {
      return new Place(source);
    }

    @Override
    public Place[] newArray(int size) {
      return new Place[size];
    }
  };

  @Override
  public int describeContents() {
    // No file descriptors are written, so no special content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flag) {
    // Thirteen values in this order. The Parcel constructor reads them back in exactly this
    // sequence, and a mismatch would shift every later field.
    out.writeInt(placeID);
    out.writeString(nameTh);
    out.writeString(nameEn);
    out.writeInt(passed);
    out.writeInt(completed);
    out.writeInt(numberOfQuest);
    out.writeInt(numberOfQuestsToPass);
    out.writeInt(placePoints);
    out.writeInt(checkIn);
    out.writeDouble(latitude);
    out.writeDouble(longitude);
    out.writeString(shortStoryTh);
    out.writeString(shortStoryEn);
  }

  /**
   * Package-private; other code gets instances through CREATOR.
   */
  Place(Parcel in) {
    placeID = in.readInt();
    nameTh = in.readString();
    nameEn = in.readString();
    passed = in.readInt();
    completed = in.readInt();
    numberOfQuest = in.readInt();
    numberOfQuestsToPass = in.readInt();
    placePoints = in.readInt();
    checkIn = in.readInt();
    latitude = in.readDouble();
    longitude = in.readDouble();
    shortStoryTh = in.readString();
    shortStoryEn = in.readString();
  }
}
