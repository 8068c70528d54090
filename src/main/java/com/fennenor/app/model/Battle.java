/*
 * Describes a battle between an inviter and an invited user over one gamelet. Gson maps the fields
 * to snake_case JSON keys, and Java serialization lets an instance travel whole. createNewBattle
 * builds a battle on this device and flags it as new, without a battle token, status or title.
 * getOtherUser finds the opponent by comparing the caller's public token with the invited user's
 * token.
 */
package com.fennenor.app.model;

import com.fennenor.app.storage.AppPreferences;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Battle implements Serializable {

    public static final int BATTLE_NOTIFICATION_TYPE_CHALLENGED = 0;
    public static final int BATTLE_NOTIFICATION_TYPE_ANSWERED = 1;

    @SerializedName("battle_token")
    private String battleToken;

    @SerializedName("gamelet_id")
    private int gameletId;

    @SerializedName("inviter_info")
    private User inviterInfo;

    @SerializedName("invited_info")
    private User invitedInfo;

    @SerializedName("battle_winner_info")
    private User battleWinnerInfo;
    private int status;
    private String title;

    @SerializedName("gamelet_info")
    private Gamelet gameletInfo;

    /**
     * Defaults to false; createNewBattle sets it to true.
     */
    private boolean newBattle = false;

    /**
     * Only the invited user, the gamelet and its id are filled in, plus an inviter whose only data
     * is the name taken from preferences.
     */
    public static final Battle createNewBattle(AppPreferences preferences,
                                               User user, Gamelet gamelet) {

        Battle battle = new Battle();
        battle.setNewBattle(true);
        battle.setInvitedInfo(user);
        battle.setGameletInfo(gamelet);
        battle.setGameletId(gamelet.getId());

        User inviter = new User();
        inviter.setName(preferences.getName());
        battle.setInviterInfo(inviter);
        battle.setNewBattle(true);

        return battle;
    }

    public void setGameletId(int gameletId) {
        this.gameletId = gameletId;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Gamelet getGameletInfo() {
        return gameletInfo;
    }

    public void setGameletInfo(Gamelet gameletInfo) {
        this.gameletInfo = gameletInfo;
    }

    public void setInviterInfo(User inviterInfo) {
        this.inviterInfo = inviterInfo;
    }

    public User getInvitedInfo() {
        return invitedInfo;
    }

    public void setInvitedInfo(User invitedInfo) {
        this.invitedInfo = invitedInfo;
    }

    /**
     * If myToken equals the invited user's public token, the inviter is returned; otherwise the
     * invited user is. For example, with invited token "b", myToken "b" returns the inviter and
     * "a" returns the invited user. invitedInfo must be set.
     */
    public User getOtherUser(String myToken) {
        return (myToken.equals(this.getInvitedInfo().getPublicToken())) ? inviterInfo : invitedInfo;
    }

    public boolean isNewBattle() {
        return newBattle;
    }

    public void setNewBattle(boolean newBattle) {
        this.newBattle = newBattle;
    }

}
