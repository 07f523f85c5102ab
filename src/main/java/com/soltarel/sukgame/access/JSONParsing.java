/*
 * Turns org.json objects and arrays into Player, Quest, Place, History and Trophy models. Each
 * builder reads fields through JSONObjectParser: its one-argument getters throw on a missing or
 * mistyped key, and its two-argument getters log the error and return a fallback. A JSONException
 * from a required key, or a ParseException from a timestamp, makes the whole result null rather
 * than partly filled. The list builders read their array in order and stop at the first element
 * that fails. getPlayers and getTrophies delegate to the single-object builders, which catch their
 * own errors and return null instead of throwing.
 */
package com.soltarel.sukgame.access;

import com.soltarel.sukgame.models.History;
import com.soltarel.sukgame.models.Place;
import com.soltarel.sukgame.models.Player;
import com.soltarel.sukgame.models.Quest;
import com.soltarel.sukgame.models.Trophy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static parsing helpers; every method builds new model objects and keeps
 * nothing between calls.
 */
public class JSONParsing {

    /**
     * Wraps one JSONObject so callers can choose per key between a required read that throws and
     * an optional read with a default.
     */
    public static class JSONObjectParser {

        private JSONObject jsonObject;

        public JSONObjectParser(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public int getInt(String name) throws JSONException {
            return jsonObject.getInt(name);
        }

        public double getDouble(String name) throws JSONException {
            return jsonObject.getDouble(name);
        }

        public String getString(String name) throws JSONException {
            return jsonObject.getString(name);
        }

        public boolean getBoolean(String name) throws JSONException {
            return jsonObject.getBoolean(name);
        }

        /**
         * Optional read: if the key is missing or is not an int, the stack trace is printed and
         * fallback is returned, so this overload never throws JSONException.
         */
        public int getInt(String name, int fallback) {
            try {
                return jsonObject.getInt(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return fallback;
        }

        public double getDouble(String name, double fallback) {
            try {
                return jsonObject.getDouble(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return fallback;
        }

        /**
         * Passing null as fallback, as getHistories and getTrophy do, lets a missing text field
         * reach the model as null.
         */
        public String getString(String name, String fallback) {
            try {
                return jsonObject.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return fallback;
        }

        public boolean getBoolean(String name, boolean fallback) {
            try {
                return jsonObject.getBoolean(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return fallback;
        }

    }

    /**
     * Every field here is required: one missing key, or a timestamp that does not match the
     * pattern, returns null for the whole player. The Username value is stored as the player's
     * email.
     */
    public static Player getPlayer(JSONObject playerObject) {
        JSONObjectParser parser = new JSONObjectParser(playerObject);
        Player player = new Player();

        try {
            player.setPlayerID(parser.getInt("PlayerId"));
            player.setFacebookID(parser.getString("FacebookId"));
            player.setName(parser.getString("Name"));
            player.setEmail(parser.getString("Username"));
            player.setCountryCode(parser.getString("Country"));

            player.setProfileImageUrl(parser.getString("Picture"));

            player.setTotalPoints(parser.getInt("TotalPoints"));
            player.setTotalShares(parser.getInt("TotalShare"));
            player.setTotalPlaces(parser.getInt("TotalPlaces"));
            player.setTotalQuests(parser.getInt("TotalQuests"));
            player.setCompletedAreas(parser.getInt("CompletedArea"));

            // Both timestamps must use this exact pattern, with a 24-hour clock; the formatter
            // uses the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            player.setCreatedAt(format.parse(parser.getString("created_at")));
            player.setUpdatedAt(format.parse(parser.getString("updated_at")));
            player.setStatus(parser.getString("Status"));
        } catch (JSONException e) {
            player = null;
            e.printStackTrace();
        } catch (ParseException e) {
            player = null;
            e.printStackTrace();
        }
        return player;
    }

    /**
     * If getPlayer rejects an element, it returns null and that null is added as an entry. Only a
     * failure to read element i as an object empties the result to null and ends the loop.
     */
    public static List<Player> getPlayers(JSONArray playersArray) {
        List<Player> players = new ArrayList<Player>();

        for (int i = 0; i < playersArray.length(); i++) {
            try {
                JSONObject playerObj = playersArray.getJSONObject(i);
                players.add(getPlayer(playerObj));
            } catch (JSONException e) {
                players = null;
                e.printStackTrace();
                break;
            }
        }

        return players;
    }

    /**
     * Returns null, not a shortened list, as soon as any quest element is missing a required key.
     */
    public static List<Quest> getQuests(JSONArray questsArray) {
        List<Quest> quests = new ArrayList<Quest>();

        for (int i = 0; i < questsArray.length(); i++) {
            try {
                JSONObjectParser parser = new JSONObjectParser(questsArray.getJSONObject(i));
                Quest quest = new Quest();

                // Only QuestPlayerId and Answer are optional and default to 0; every other key
                // read in this loop is required.
                quest.setQuestPlayerId(parser.getInt("QuestPlayerId", 0));
                quest.setQuestId(parser.getInt("QuestId"));
                quest.setPlaceId(parser.getInt("PlaceId"));
                quest.setQuestType(parser.getInt("Type"));

                quest.setRealPlace(parser.getInt("RealPlace"));
                quest.setQuestPoints(parser.getInt("QuestPoints"));

                quest.setPassed(parser.getInt("Passed"));
                quest.setPoints(parser.getInt("Points"));
                quest.setNumberOfPlay(parser.getInt("Played"));
                quest.setNumberOfShare(parser.getInt("Shared"));
                quest.setTimePlay(parser.getInt("TimePlay"));

                quest.setNameEn(parser.getString("NameEn"));
                quest.setNameTh(parser.getString("NameTh"));

                quest.setDescription(parser.getString("Description"));
                quest.setQuestionText(parser.getString("QuestionText"));
                quest.setQuestionImage(parser.getString("QuestionImage"));
                quest.setChoiceText(parser.getString("ChoiceText"));
                quest.setChoiceImage(parser.getString("ChoiceImage"));
                quest.setOtherData(parser.getString("OtherData"));
                quest.setAnswer(parser.getInt("Answer", 0));

                // The lock flag comes only from the type: Relate and Photograph quests start
                // locked and every other type unlocked.
                if (quest.getQuestType() == Quest.QuestType.Relate || quest.getQuestType() == Quest.QuestType.Photograph) {
                    quest.setLock(true);
                } else {
                    quest.setLock(false);
                }

                quests.add(quest);
            } catch (JSONException e) {
                quests = null;
                e.printStackTrace();
                break;
            }
        }

        return quests;
    }

    /**
     * Same all-or-nothing rule as getQuests: one bad place makes the result null.
     */
    public static List<Place> getPlaces(JSONArray placesArray) {
        List<Place> places = new ArrayList<Place>();

        for (int i = 0; i < placesArray.length(); i++) {
            try {
                JSONObjectParser parser = new JSONObjectParser(placesArray.getJSONObject(i));
                Place place = new Place();

                place.setPlaceID(parser.getInt("PlaceId"));
                place.setNameTh(parser.getString("NameTh"));
                place.setNameEn(parser.getString("NameEn"));
                place.setPassed(parser.getInt("Passed"));
                place.setCompleted(parser.getInt("Completed"));
                place.setNumberOfQuest(parser.getInt("NumberOfQuests"));
                // NumberOfQuestsToPass is the only optional place field and defaults to 0.
                // Latitude, Longitude and the two short stories are required like the rest.
                place.setNumberOfQuestsToPass(parser.getInt("NumberOfQuestsToPass", 0));
                place.setPlacePoints(parser.getInt("PlacePoints"));
                place.setCheckIn(parser.getInt("CheckIn"));

                place.setLatitude(parser.getDouble("Latitude"));
                place.setLongitude(parser.getDouble("Longitude"));

                place.setShortStoryTh(parser.getString("ShortStoryTh"));
                place.setShortStoryEn(parser.getString("ShortStoryEn"));

                places.add(place);
            } catch (JSONException e) {
                places = null;
                e.printStackTrace();
                break;
            }
        }

        return places;
    }

    /**
     * Only PlaceId and updated_at are required. Names default to null and counters to 0, so a
     * sparse history element still parses.
     */
    public static List<History> getHistories(JSONArray historiesArray) {
        List<History> histories = new ArrayList<History>();

        for (int i = 0; i < historiesArray.length(); i++) {
            try {
                JSONObjectParser parser = new JSONObjectParser(historiesArray.getJSONObject(i));
                History history = new History();

                history.setPlaceID(parser.getInt("PlaceId"));

                history.setPlaceNameEN(parser.getString("PlaceNameEn", null));
                history.setPlaceNameTH(parser.getString("PlaceNameTh", null));

                history.setQuestNameEN(parser.getString("QuestNameEn", null));
                history.setQuestNameTH(parser.getString("QuestNameTh", null));

                history.setQuestType(parser.getInt("QuestType", 0));
                history.setPoints(parser.getInt("Points", 0));
                history.setPlayed(parser.getInt("Played", 0));

                // A new formatter is made for each element; the pattern matches the one getPlayer
                // uses.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                history.setUpdatedAt(format.parse(parser.getString("updated_at")));

                histories.add(history);
            } catch (JSONException e) {
                histories = null;
                e.printStackTrace();
                break;
            } catch (ParseException e) {
                histories = null;
                e.printStackTrace();
                break;
            }
        }

        return histories;
    }

    /**
     * TrophyId is the only required key; a trophy without it comes back as null. The other fields
     * fall back to null or 0.
     */
    public static Trophy getTrophy(JSONObject trophyObject) {
        JSONObjectParser parser = new JSONObjectParser(trophyObject);
        Trophy trophy = new Trophy();

        try {
            trophy.setTrophyID(parser.getInt("TrophyId"));

            trophy.setNameEN(parser.getString("NameEn", null));
            trophy.setNameTH(parser.getString("NameTh", null));

            trophy.setTypeName(parser.getString("TypeName", null));
            trophy.setType(parser.getInt("Type", 0));
            trophy.setLevel(parser.getInt("Level", 0));
            trophy.setPrize(parser.getInt("Prize", 0));
            trophy.setValue(parser.getInt("Value", 0));

            trophy.setImage(parser.getString("Image", null));

            trophy.setDescription(parser.getString("Description", null));

            trophy.setPassed(parser.getInt("Passed", 0));
        } catch (JSONException e) {
            trophy = null;
            e.printStackTrace();
        }

        return trophy;
    }

    /**
     * As in getPlayers, a trophy that getTrophy rejects becomes a null entry. The list itself
     * becomes null only when element i cannot be read as an object.
     */
    public static List<Trophy> getTrophies(JSONArray trophiesArray) {
        List<Trophy> trophies = new ArrayList<Trophy>();

        for (int i = 0; i < trophiesArray.length(); i++) {
            try {
                trophies.add(getTrophy(trophiesArray.getJSONObject(i)));
            } catch (JSONException e) {
                trophies = null;
                e.printStackTrace();
                break;
            }
        }

        return trophies;
    }
}
