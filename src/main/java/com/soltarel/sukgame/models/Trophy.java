/*
 * Model of a trophy with Thai and English names, a level, a prize, an image name, a description
 * and a passed state, sent between components as a Parcelable. getName chooses the language from
 * Constants.LANGUAGE. getTrophyDrawable loads the image named by the image field. isPassed reduces
 * the stored count to a flag.
 */
package com.soltarel.sukgame.models;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltarel.sukgame.Constants;
import com.soltarel.sukgame.helpers.ImageHelper;

public class Trophy implements Parcelable {
  private int trophyID;
  private String nameEN;
  private String nameTH;
  private String typeName;
  private int type;
  private int level;
  private int prize;
  private int value;
  private String image;
  private String description;
  private int passed;

  public Trophy() {
    super();
  }

  public void setTrophyID(int trophyID) {
    this.trophyID = trophyID;
  }

  public String getName() {
    // Case is ignored, so "th" and "TH" both give the Thai name, and every other language gives
    // the English one.
    if (Constants.LANGUAGE.equalsIgnoreCase("th")) {
      return nameTH;
    }else {
      return nameEN;
    }
  }

  public void setNameEN(String nameEN) {
    this.nameEN = nameEN;
  }

  public void setNameTH(String nameTH) {
    this.nameTH = nameTH;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public int getPrize() {
    return prize;
  }

  public void setPrize(int prize) {
    this.prize = prize;
  }

  public void setValue(int value) {
    this.value = value;
  }

  public Drawable getTrophyDrawable() {
    // The image field holds a name, not a drawable, and it is resolved each time this method is
    // called.
    return ImageHelper.getPngDrawable(image);
  }

  public void setImage(String image) {
    this.image = image;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isPassed() {
    // A positive count means earned; zero, the default, means not yet.
    return passed > 0;
  }

  public void setPassed(int passed) {
    this.passed = passed;
  }

  public static final Creator<Trophy> CREATOR = new Creator<Trophy>() {
    @Override
    public Trophy createFromParcel(Parcel source) {
      return new Trophy(source);
    }

    @Override
    public Trophy[] newArray(int size) {
      return new Trophy[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flag) {
    // Eleven values. Here and in the Parcel constructor the English name comes before the Thai
    // one, and the two orders must stay in step.
    out.writeInt(trophyID);
    out.writeString(nameEN);
    out.writeString(nameTH);
    out.writeString(typeName);
    out.writeInt(type);
    out.writeInt(level);
    out.writeInt(prize);
    out.writeInt(value);
    out.writeString(image);
    out.writeString(description);
    out.writeInt(passed);
  }

  /**
   * Reached through CREATOR when a Trophy is unparcelled.
   */
  Trophy(Parcel in) {
    trophyID = in.readInt();
    nameEN = in.readString();
    nameTH = in.readString();
    typeName = in.readString();
    type = in.readInt();
    level = in.readInt();
    prize = in.readInt();
    value = in.readInt();
    image = in.readString();
    description = in.readString();
    passed = in.readInt();
  }
}
