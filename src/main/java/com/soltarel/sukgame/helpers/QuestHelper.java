/*
 * Maps a quest type to the activity class that plays it, so callers can start the right screen for
 * a Quest; Question, Story and any unmatched value all share one screen.
 */
package com.soltarel.sukgame.helpers;

import com.soltarel.sukgame.activities.quests.HinterActivity;
import com.soltarel.sukgame.activities.quests.JigsawActivity;
import com.soltarel.sukgame.activities.quests.PhotographActivity;
import com.soltarel.sukgame.activities.quests.QuestionActivity;
import com.soltarel.sukgame.activities.quests.RelateActivity;
import com.soltarel.sukgame.models.Quest;

public class QuestHelper {
  public static Class<?> getQuestClass(Quest.QuestType questType){
    Class<?> c;
    // Passing null throws a NullPointerException, since a switch on an enum reads its ordinal.
    switch (questType){
      case Hinter:
        c = HinterActivity.class;
        break;
      case Jigsaw:
        c = JigsawActivity.class;
        break;
      case Photograph:
        c = PhotographActivity.class;
        break;
      case Question:
      case Story:
        c = QuestionActivity.class;
        break;
      case Relate:
        c = RelateActivity.class;
        break;
      default:
        c = QuestionActivity.class;
    }
    return c;
  }
}
