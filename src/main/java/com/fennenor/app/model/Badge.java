package com.fennenor.app.model;

import com.google.gson.annotations.SerializedName;

public class Badge {

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    /**
     * Text shown instead of the description once the badge is earned.
     */
    @SerializedName("win_text")
    private String mWinText;

    /**
     * Relative image path.
     */
    @SerializedName("image")
    private String mImage;

    @SerializedName("coins")
    private int mCoins;

    @SerializedName("points")
    private int mPoints;

    /**
     * How many times the badge was won.
     */
    @SerializedName("won")
    private int mWon;

    @SerializedName("badge_earned")
    private boolean mBadgeEarned;

    /**
     * Already formatted for display; null when the badge is not earned.
     */
    @SerializedName("earned_date")
    private String mEarnedDate;

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getWinText() {
        return mWinText;
    }

    public String getImage() {
        return mImage;
    }

    public int getCoins() {
        return mCoins;
    }

    public int getPoints() {
        return mPoints;
    }

    public int getWon() {
        return mWon;
    }

    public boolean isBadgeEarned() {
        return mBadgeEarned;
    }

    public String getEarnedDate() {
        return mEarnedDate;
    }
}
