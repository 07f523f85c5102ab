/*
 * Pairs a score category with a count and passes it between components as a Parcelable. Each of
 * the four type constants selects a localized label from the string resources and a PNG icon from
 * the assets; any other type gives null from both getters.
 */
package com.soltarel.sukgame.models;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltarel.sukgame.R;
import com.soltarel.sukgame.SukGameApplication;
import com.soltarel.sukgame.helpers.ImageHelper;

public class Score implements Parcelable {
  /**
   * Category codes stored in scoreType, which getScoreTypeName and getScoreTypeDrawable switch on.
   */
  public final static int POINTS_TYPE = 0;
  public final static int TROPHIES_TYPE = 1;
  public final static int PLACES_TYPE = 2;
  public final static int QUESTS_TYPE = 3;

  private int scoreType;
  private int scores;

  public int getScoreType() {
    return scoreType;
  }

  public void setScoreType(int scoreType) {
    this.scoreType = scoreType;
  }

  public String getScoreTypeName() {
    Resources res = SukGameApplication.getContext().getResources();
    String scoreName;
    switch (scoreType) {
      case POINTS_TYPE:
        scoreName = res.getString(R.string.points);
        break;
      case TROPHIES_TYPE:
        scoreName = res.getString(R.string.trophies);
        break;
      case PLACES_TYPE:
        scoreName = res.getString(R.string.places);
        break;
      case QUESTS_TYPE:
        scoreName = res.getString(R.string.quests);
        break;
      default:
        scoreName = null;
    }
    return scoreName;
  }

  public int getScores() {
    return scores;
  }

  public void setScores(int scores) {
    this.scores = scores;
  }

  public Drawable getScoreTypeDrawable(){
    Drawable d;
    switch (scoreType){
      case POINTS_TYPE:
        // Loads png/PointsIcon.png through ImageHelper, which returns null if the file can't be
        // opened.
        d = ImageHelper.getPngDrawable("PointsIcon");
        break;
      case TROPHIES_TYPE:
        d = ImageHelper.getPngDrawable("TrophiesIcon");
        break;
      case PLACES_TYPE:
        d = ImageHelper.getPngDrawable("PlacesIcon");
        break;
      case QUESTS_TYPE:
        d = ImageHelper.getPngDrawable("QuestsIcon");
        break;
      default:
        d = null;
    }
    return d;
  }

  /**
   * Leaves scoreType at 0, which is POINTS_TYPE, and scores at 0 until the setters run.
   */
  public Score() {
    super();
  }

  public Score(int scoreType, int scores) {
    this.scoreType = scoreType;
    this.scores = scores;
  }

  public static final Parcelable.Creator<Score> CREATOR = new Parcelable.Creator<Score>() {
    public Score createFromParcel(Parcel in) {
      return new Score(in);
    }

    public Score[] newArray(int size) {
      return new Score[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(scoreType);
    out.writeInt(scores);
  }

  private Score(Parcel in) {
    scoreType = in.readInt();
    scores = in.readInt();
  }
}
