/*
 * Models one quest and carries it between Android components as a Parcelable. Choices and hints
 * are kept as comma-separated strings and split on demand, and the answer field is an index into
 * the split choices. The random helpers shuffle those lists and cut them to a maximum count while
 * keeping the correct answer in, and isCorrect compares a picked choice with the indexed answer.
 * Image names resolve to drawables through ImageHelper.
 */
package com.soltarel.sukgame.models;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltarel.sukgame.Constants;
import com.soltarel.sukgame.helpers.ImageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Quest implements Parcelable {
  /**
   * Caps on how many text (5) and image (4) choices getRandomTextChoices and getRandomImageChoices
   * return.
   */
  public static final int MAXIMUM_TEXT_CHOICES = 5;
  public static final int MAXIMUM_IMAGE_CHOICES = 4;

  private int questPlayerId;

  private int questId;
  private int placeId;
  private int questType;
  private int realPlace;
  private int questPoints;
  private int passed;
  private int points;
  private int numberOfPlay;
  private int numberOfShare;
  private int timePlay;

  private String nameEn;
  private String nameTh;
  private String description;

  private boolean lock;

  private String questionText;
  private String questionImage;
  private String choiceText;
  private String choiceImage;
  private String otherData;
  /**
   * Zero-based index into the comma-split choice list that getTextAnswer and getImageAnswer
   * resolve.
   */
  private int answer;

  public int getQuestPlayerId() {
    return questPlayerId;
  }

  public void setQuestPlayerId(int questPlayerId) {
    this.questPlayerId = questPlayerId;
  }

  public Quest() {
    super();
  }

  public boolean isLock() {
    return lock;
  }

  public void setLock(boolean lock) {
    this.lock = lock;
  }

  public int getQuestId() {
    return questId;
  }

  public void setQuestId(int questId) {
    this.questId = questId;
  }

  public int getPlaceId() {
    return placeId;
  }

  public void setPlaceId(int placeId) {
    this.placeId = placeId;
  }

  public int getQuestTypeID() {
    return questType;
  }

  /**
   * Codes 1 to 6 map to Photograph, Question, Relate, Story, Jigsaw and Hinter in that order; any
   * other code, 0 included, is treated as Question.
   */
  public QuestType getQuestType() {
    QuestType type;
    switch (questType){
      case 1:
        type = QuestType.Photograph;
        break;
      case 2:
        type = QuestType.Question;
        break;
      case 3:
        type = QuestType.Relate;
        break;
      case 4:
        type = QuestType.Story;
        break;
      case 5:
        type = QuestType.Jigsaw;
        break;
      case 6:
        type = QuestType.Hinter;
        break;
      default:
        type =  QuestType.Question;
    }
    return type;
  }

  public enum ChoiceType {
    ImageChoice,
    TextChoice,
    Other,
  }

  /**
   * Text choices win when both strings are non-empty; null and empty both count as absent.
   */
  public ChoiceType getChoiceType() {
    if (choiceText != null && !choiceText.equals("")) {
      return ChoiceType.TextChoice;
    }else if (choiceImage != null && !choiceImage.equals("")) {
      return ChoiceType.ImageChoice;
    }
    return ChoiceType.Other;
  }


  public void setQuestType(int questType) {
    this.questType = questType;
  }

  public int getRealPlace() {
    return realPlace;
  }

  public void setRealPlace(int realPlace) {
    this.realPlace = realPlace;
  }

  public int getQuestPoints() {
    return questPoints;
  }

  public void setQuestPoints(int questPoints) {
    this.questPoints = questPoints;
  }

  public int getPassed() {
    return passed;
  }

  public void setPassed(int passed) {
    this.passed = passed;
  }

  public int getPoints() {
    return points;
  }

  public void setPoints(int points) {
    this.points = points;
  }

  public int getNumberOfPlay() {
    return numberOfPlay;
  }

  public void setNumberOfPlay(int numberOfPlay) {
    this.numberOfPlay = numberOfPlay;
  }

  public int getNumberOfShare() {
    return numberOfShare;
  }

  public void setNumberOfShare(int numberOfShare) {
    this.numberOfShare = numberOfShare;
  }

  public int getTimePlay() {
    return timePlay;
  }

  public void setTimePlay(int timePlay) {
    this.timePlay = timePlay;
  }

  public String getName() {
    if (Constants.LANGUAGE.equalsIgnoreCase("th")) {
      return nameTh;
    }else {
      return nameEn;
    }
  }

  public String getNameEn() {
    return nameEn;
  }

  public void setNameEn(String nameEn) {
    this.nameEn = nameEn;
  }

  public String getNameTh() {
    return nameTh;
  }

  public void setNameTh(String nameTh) {
    this.nameTh = nameTh;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getQuestionText() {
    return questionText;
  }

  public void setQuestionText(String questionText) {
    this.questionText = questionText;
  }

  public String getQuestionImage() {
    return questionImage;
  }

  public Drawable getQuestionImageDrawable() {
    // Loads jpg/<questionImage>.jpg from the assets, or gives null if it can't be opened.
    return ImageHelper.getJpgDrawable(questionImage);
  }

  public void setQuestionImage(String questionImage) {
    this.questionImage = questionImage;
  }

  public String getChoiceText() {
    return choiceText;
  }

  public List<String> getChoiceTextArray(){
    // Splits anew on each call, so editing the returned list leaves choiceText unchanged. Example:
    // "a,b,c" gives [a, b, c]; String.split drops trailing empty entries.
    return new ArrayList<String>(Arrays.asList(choiceText.split(",")));
  }

  public Drawable getQuestTypeDrawable(){
    return ImageHelper.getPngDrawable(String.format("questType%d", questType));
  }

  public List<String> getRandomChoiceTextList(){
    return randomList(getChoiceTextArray());
  }

  public List<String> getRandomChoiceImageList(){
    return randomList(getChoiceImageList());
  }

  public List<String> getRandomHinterList(){
    // The description field doubles as the hint source here and is split on commas like the
    // choices.
    List<String> hinters = Arrays.asList(description.split(","));
    return randomList(hinters);
  }

  /**
   * Shuffles by drawing a random index from a shrinking copy and moving that item to the output,
   * so the result holds the same items as the input. Example: for [a, b, c], the first draw picks
   * from 3 items, the next from 2, then the last one is taken. remove(Object) drops the first
   * equal entry, so duplicates still come out once each.
   */
  public List<String> randomList(List<String> list) {
    List<String> choices = new ArrayList<String>(list);
    List<String> newChoices = new ArrayList<String>();
    for(int i = 0; i < list.size(); i++) {
      int randomIndex = (int)(Math.random() * choices.size());
      String newChoice = choices.get(randomIndex);
      newChoices.add(newChoice);
      choices.remove(newChoice);
    }
    return newChoices;
  }

  /**
   * Keeps the first size entries of the already shuffled list, then checks whether the answer is
   * among them; if it isn't, one slot chosen at random between 0 and size - 1 is replaced with the
   * answer. Example: with 8 shuffled texts, size 5, and the answer at shuffled position 6, five
   * are kept and one of them becomes the answer.
   */
  public List<String> getRandomChoiceWithAnswerList(String answer, List<String> randomChoices, int size) {
    List<String> choices = new ArrayList<String>();
    for (int i = 0; i < Math.min(size, randomChoices.size()); i++) {
      choices.add(randomChoices.get(i));
    }
    boolean hasAnswer = false;
    for (String choice : choices) {
      if (choice.equals(answer)) {
        hasAnswer = true;
      }
    }
    if (!hasAnswer) {
      int randomIndex = (int)(Math.random() * size);
      choices.remove(randomIndex);
      choices.add(randomIndex, answer);
    }
    return choices;
  }

  public List<String> getRandomTextChoices() {
    List<String> randomChoices = getRandomChoiceTextList();
    String answer = getTextAnswer();
    return getRandomChoiceWithAnswerList(answer, randomChoices, MAXIMUM_TEXT_CHOICES);
  }

  public List<String> getRandomImageChoices() {
    List<String> randomChoices = getRandomChoiceImageList();
    String answer = getImageAnswer();
    return getRandomChoiceWithAnswerList(answer, randomChoices, MAXIMUM_IMAGE_CHOICES);
  }

  /**
   * A choice counts only if it equals the answer for the active choice kind, so with
   * ChoiceType.Other nothing is correct; a null answer throws once choices exist, since equals is
   * called on it.
   */
  public boolean isCorrect(String answer) {
    return (getChoiceType() == ChoiceType.TextChoice && answer.equals(getTextAnswer()))
        || (getChoiceType() == ChoiceType.ImageChoice && answer.equals(getImageAnswer()));
  }

  public void setChoiceText(String choiceText) {
    this.choiceText = choiceText;
  }

  public String getChoiceImage() {
    return choiceImage;
  }

  public List<String> getChoiceImageList() {
    return new ArrayList<String>(Arrays.asList(choiceImage.split(",")));
  }

  public void setChoiceImage(String choiceImage) {
    this.choiceImage = choiceImage;
  }

  public String getOtherData() {
    return otherData;
  }

  public void setOtherData(String otherData) {
    this.otherData = otherData;
  }

  public int getAnswerIndex() {
    return answer;
  }

  public String getTextAnswer() {
    // Resolves the index against a fresh split; an index at or past the number of choices throws
    // IndexOutOfBoundsException.
    return getChoiceTextArray().get(answer);
  }

  public String getImageAnswer() {
    return getChoiceImageList().get(answer);
  }

  public void setAnswer(int answer) {
    this.answer = answer;
  }

  /**
   * Rebuilds quests from a Parcel through the package-private Parcel constructor.
   */
  public static final Creator<Quest> CREATOR = new Creator<Quest>() {
    @Override
    public Quest createFromParcel(Parcel source) {
      return new Quest(source);
    }

    @Override
    public Quest[] newArray(int size) {
      return new Quest[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flag) {
    out.writeInt(questPlayerId);
    out.writeInt(questId);
    out.writeInt(placeId);
    out.writeInt(questType);
    out.writeInt(realPlace);
    out.writeInt(questPoints);
    out.writeInt(passed);
    out.writeInt(points);
    out.writeInt(numberOfPlay);
    out.writeInt(numberOfShare);
    out.writeInt(timePlay);
    out.writeString(nameEn);
    out.writeString(nameTh);
    out.writeString(description);
    out.writeString(questionText);
    out.writeString(questionImage);
    out.writeString(choiceText);
    out.writeString(choiceImage);
    out.writeString(otherData);
    out.writeInt(answer);
    out.writeInt(lock ? 1 : 0);
  }

  Quest(Parcel in) {
    questPlayerId = in.readInt();
    questId = in.readInt();
    placeId = in.readInt();
    questType = in.readInt();
    realPlace = in.readInt();
    questPoints = in.readInt();
    passed = in.readInt();
    points = in.readInt();
    numberOfPlay = in.readInt();
    numberOfShare = in.readInt();
    timePlay = in.readInt();
    nameEn = in.readString();
    nameTh = in.readString();
    description = in.readString();
    questionText = in.readString();
    questionImage = in.readString();
    choiceText = in.readString();
    choiceImage = in.readString();
    otherData = in.readString();
    answer = in.readInt();
    // Any value other than 1 reads back as unlocked.
    lock = in.readInt() == 1;
  }

  /**
   * The declaration order matches codes 1 to 6 in getQuestType.
   */
  public enum QuestType {
    Photograph,
    Question,
    Relate,
    Story,
    Jigsaw,
    Hinter,
  }
}
