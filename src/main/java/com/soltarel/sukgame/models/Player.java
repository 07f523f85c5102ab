/*
 * Model of a player's profile and running totals, passed between components as a Parcelable.
 * Creation and update times are held as epoch milliseconds so they can be written as plain longs.
 * The Date setters and getter convert at the edges. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.soltarel.sukgame.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Player implements Parcelable {
  private int playerID;
  private String facebookID;
  private String name;
  private String email;
  private String countryCode;
  private String profileImageUrl;
  private int totalPoints;
  private int totalShares;
  private int totalPlaces;
  private int totalQuests;
  private int completedAreas;
  /**
   * Epoch milliseconds, and 0 until a setter stores a date.
   */
  private long createdAt;
  private long updatedAt;
  private String status;

  public Player() {
    super();
  }

  public int getPlayerID() {
    return playerID;
  }

  public void setPlayerID(int playerID) {
    this.playerID = playerID;
  }

  public void setFacebookID(String facebookID) {
    this.facebookID = facebookID;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public String getProfileImageUrl() {
    return profileImageUrl;
  }

  public void setProfileImageUrl(String profileImageUrl) {
    this.profileImageUrl = profileImageUrl;
  }

  public int getTotalPoints() {
    return totalPoints;
  }

  public void setTotalPoints(int totalPoints) {
    this.totalPoints = totalPoints;
  }

  public void setTotalShares(int totalShares) {
    this.totalShares = totalShares;
  }

  public int getTotalPlaces() {
    return totalPlaces;
  }

  public void setTotalPlaces(int totalPlaces) {
    this.totalPlaces = totalPlaces;
  }

  public int getTotalQuests() {
    return totalQuests;
  }

  public void setTotalQuests(int totalQuests) {
    this.totalQuests = totalQuests;
  }

  public void setCompletedAreas(int completedAreas) {
    this.completedAreas = completedAreas;
  }

  public void setCreatedAt(Date createdAt) {
    // Only the instant is kept, so later changes to the passed Date do not reach this object; a
    // null Date throws NullPointerException.
    this.createdAt = createdAt.getTime();
  }

  public Date getUpdatedAt() {
    // A new Date is made on each call, so callers cannot change the stored time through it; with
    // nothing set, it is the epoch.
    return new Date(updatedAt);
  }

  public void setUpdatedAt(Date updatedAt) {
    this.updatedAt = updatedAt.getTime();
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public static final Creator<Player> CREATOR = new Creator<Player>() {
    @Override
    public Player createFromParcel(Parcel source) {
      return new Player(source);
    }

    @Override
    public Player[] newArray(int size) {
      return new Player[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flag) {
    // Fourteen values, which the Parcel constructor reads in the same order. Any of the five
    // strings may be null, since writeString and readString both carry null.
    out.writeInt(playerID);
    out.writeString(facebookID);
    out.writeString(name);
    out.writeString(email);
    out.writeString(countryCode);
    out.writeString(profileImageUrl);
    out.writeInt(totalPoints);
    out.writeInt(totalShares);
    out.writeInt(totalPlaces);
    out.writeInt(totalQuests);
    out.writeInt(completedAreas);
    out.writeLong(createdAt);
    out.writeLong(updatedAt);
    out.writeString(status);
  }

  /**
   * Mirrors writeToParcel field for field, so a new field must be added at the same spot in both.
   */
  Player(Parcel in) {
    playerID = in.readInt();
    facebookID = in.readString();
    name = in.readString();
    email = in.readString();
    countryCode = in.readString();
    profileImageUrl = in.readString();
    totalPoints = in.readInt();
    totalShares = in.readInt();
    totalPlaces = in.readInt();
    totalQuests = in.readInt();
    completedAreas = in.readInt();
    createdAt = in.readLong();
    updatedAt = in.readLong();
    status = in.readString();
  }
}
