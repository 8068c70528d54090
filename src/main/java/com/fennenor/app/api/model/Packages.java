/*
 * Gson model of the packages response: each module's package entry sits in its own field under the
 * same JSON key as the matching enum constant's name, and each getter wraps that field in Optional
 * so a module absent from the response reads as empty. The enum and the fields are kept in step by
 * hand, so adding a module needs a constant, a field with the matching key and a getter.
 */
package com.fennenor.app.api.model;

import com.fennenor.app.rest.dto.ValuesResponseDTO;
import com.fennenor.app.util.Optional;
import com.google.gson.annotations.SerializedName;

/**
 * Latest web package of each module, keyed by the package folder name. Each value is the URL of
 * the package zip, which also serves as its version.
 */
public class Packages {

    /**
     * name is the folder under the packages root, the same as the module's MODULE_NAME.
     */
    public enum Package {
        /**
         * Constant names serve the Java code; the name field is what the folder and the JSON key
         * use, e.g. BoardGames maps to board_games.
         */
        Home("home"),
        Goals("goals"),
        Contribute("contribute"),
        BoardGames("board_games"),
        Exchange("exchange"),
        Gamelet("gamelet"),
        HotOrNot("hotornot"),
        Missions("missions"),
        MyCareer("my_career"),
        Recognition("recognition"),
        Lean("lean"),
        Innovation("innovation"),
        Evaluation("evaluation"),
        Learn("learn"),
        Competitions("competitions"),
        Contests("contests"),
        Users("users"),
        Thermometer("thermometer"),
        Notifications("notifications"),
        /**
         * Here the constant and the key differ in wording: TaskList is stored under tasks.
         */
        TaskList("tasks"),
        Feedback("feedback");

        /**
         * Sits beside Enum.name(): Package.Gamelet.name is "gamelet", while Package.Gamelet.name()
         * is "Gamelet".
         */
        public final String name;

        Package(String name) {
            this.name = name;
        }
    }

    /**
     * Null when the response lacks the key; every field below follows the same rule.
     */
    @SerializedName("home")
    private ValuesResponseDTO.Value mHome;

    @SerializedName("goals")
    private ValuesResponseDTO.Value mGoals;

    @SerializedName("contribute")
    private ValuesResponseDTO.Value mContribute;

    @SerializedName("board_games")
    private ValuesResponseDTO.Value mBoardGames;

    @SerializedName("exchange")
    private ValuesResponseDTO.Value mExchange;

    @SerializedName("gamelet")
    private ValuesResponseDTO.Value mGamelet;

    @SerializedName("hotornot")
    private ValuesResponseDTO.Value mHotOrNot;

    @SerializedName("missions")
    private ValuesResponseDTO.Value mMissions;

    @SerializedName("my_career")
    private ValuesResponseDTO.Value mMyCareer;

    @SerializedName("recognition")
    private ValuesResponseDTO.Value mRecognition;

    @SerializedName("lean")
    private ValuesResponseDTO.Value mLean;

    @SerializedName("innovation")
    private ValuesResponseDTO.Value mInnovation;

    @SerializedName("evaluation")
    private ValuesResponseDTO.Value mEvaluation;

    @SerializedName("learn")
    private ValuesResponseDTO.Value mLearn;

    @SerializedName("competitions")
    private ValuesResponseDTO.Value mCompetitions;

    @SerializedName("contests")
    private ValuesResponseDTO.Value mContests;

    @SerializedName("users")
    private ValuesResponseDTO.Value mUsers;

    @SerializedName("thermometer")
    private ValuesResponseDTO.Value mThermometer;

    @SerializedName("notifications")
    private ValuesResponseDTO.Value mNotifications;

    /**
     * The tasks key fills mTaskList, matching the TaskList constant rather than its own wording.
     */
    @SerializedName("tasks")
    private ValuesResponseDTO.Value mTaskList;

    @SerializedName("feedback")
    private ValuesResponseDTO.Value mFeedback;

    /**
     * Each getter builds a new Optional on every call; nothing is cached.
     */
    public Optional<ValuesResponseDTO.Value> getHome() {
        return new Optional<>(mHome);
    }

    public Optional<ValuesResponseDTO.Value> getGoals() {
        return new Optional<>(mGoals);
    }

    public Optional<ValuesResponseDTO.Value> getContribute() {
        return new Optional<>(mContribute);
    }

    public Optional<ValuesResponseDTO.Value> getBoardGames() {
        return new Optional<>(mBoardGames);
    }

    public Optional<ValuesResponseDTO.Value> getExchange() {
        return new Optional<>(mExchange);
    }

    /**
     * GameletActivity reads this entry to find the gamelet zip, and treats an empty result as a
     * failed download.
     */
    public Optional<ValuesResponseDTO.Value> getGamelet() {
        return new Optional<>(mGamelet);
    }

    public Optional<ValuesResponseDTO.Value> getHotOrNot() {
        return new Optional<>(mHotOrNot);
    }

    public Optional<ValuesResponseDTO.Value> getMissions() {
        return new Optional<>(mMissions);
    }

    public Optional<ValuesResponseDTO.Value> getMyCareer() {
        return new Optional<>(mMyCareer);
    }

    public Optional<ValuesResponseDTO.Value> getRecognition() {
        return new Optional<>(mRecognition);
    }

    public Optional<ValuesResponseDTO.Value> getLean() {
        return new Optional<>(mLean);
    }

    public Optional<ValuesResponseDTO.Value> getInnovation() {
        return new Optional<>(mInnovation);
    }

    public Optional<ValuesResponseDTO.Value> getEvaluation() {
        return new Optional<>(mEvaluation);
    }

    public Optional<ValuesResponseDTO.Value> getLearn() {
        return new Optional<>(mLearn);
    }

    public Optional<ValuesResponseDTO.Value> getCompetitions() {
        return new Optional<>(mCompetitions);
    }

    public Optional<ValuesResponseDTO.Value> getContests() {
        return new Optional<>(mContests);
    }

    public Optional<ValuesResponseDTO.Value> getUsers() {
        return new Optional<>(mUsers);
    }

    public Optional<ValuesResponseDTO.Value> getThermometer() {
        return new Optional<>(mThermometer);
    }

    public Optional<ValuesResponseDTO.Value> getNotifications() {
        return new Optional<>(mNotifications);
    }

    public Optional<ValuesResponseDTO.Value> getTaskList() {
        return new Optional<>(mTaskList);
    }

    public Optional<ValuesResponseDTO.Value> getFeedback() {
        return new Optional<>(mFeedback);
    }
}
