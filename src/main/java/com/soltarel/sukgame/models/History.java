/*
 * Holds one row of a player's play history: place and quest names in Thai and English, a numeric
 * quest type, points, play count and last update time. The name getters pick Thai or English by
 * the app-wide language setting, and the quest type number selects a PNG icon through ImageHelper.
 */
package com.soltarel.sukgame.models;

import android.graphics.drawable.Drawable;

import com.soltarel.sukgame.Constants;
import com.soltarel.sukgame.helpers.ImageHelper;

import java.util.Date;

public class History {
  private int placeID;
  private String placeNameTH;
  private String placeNameEN;
  private String questNameTH;
  private String questNameEN;
  private int questType;
  private int points;
  private int played;
  /**
   * Kept as epoch milliseconds; the Date accessors convert on the way in and out, so each
   * getUpdatedAt call builds a new Date.
   */
  private long updatedAt;

  public History() {

  }

  public int getPlaceID() {
    return placeID;
  }

  public void setPlaceID(int placeID) {
    this.placeID = placeID;
  }

  public String getPlaceNameTH() {
    return placeNameTH;
  }

  public void setPlaceNameTH(String placeNameTH) {
    this.placeNameTH = placeNameTH;
  }

  public String getPlaceNameEN() {
    return placeNameEN;
  }

  public void setPlaceNameEN(String placeNameEN) {
    this.placeNameEN = placeNameEN;
  }

  public String getQuestNameTH() {
    return questNameTH;
  }

  public void setQuestNameTH(String questNameTH) {
    this.questNameTH = questNameTH;
  }

  public String getQuestName() {
    // The match ignores case, so "th" also selects Thai; any other language gives the English
    // name.
    if (Constants.LANGUAGE.equalsIgnoreCase("TH")) {
      return questNameTH;
    }else return questNameEN;
  }

  public String getPlaceName() {
    if (Constants.LANGUAGE.equalsIgnoreCase("TH")) {
      return placeNameTH;
    }else return placeNameEN;
  }

  public String getQuestNameEN() {
    return questNameEN;
  }

  public void setQuestNameEN(String questNameEN) {
    this.questNameEN = questNameEN;
  }

  public int getQuestType() {
    return questType;
  }

  public Drawable getQuestTypeDrawable(){
    // For example, type 2 loads png/questType2.png, and the result is null if that asset can't be
    // opened.
    return ImageHelper.getPngDrawable(String.format("questType%d", questType));
  }

  public void setQuestType(int questType) {
    this.questType = questType;
  }

  public int getPoints() {
    return points;
  }

  public void setPoints(int points) {
    this.points = points;
  }

  public int getPlayed() {
    return played;
  }

  public void setPlayed(int played) {
    this.played = played;
  }

  public Date getUpdatedAt() {
    return new Date(updatedAt);
  }

  public void setUpdatedAt(Date updatedAt) {
    // A null argument throws here, since getTime is called on it.
    this.updatedAt = updatedAt.getTime();
  }
}
