/*
 * Wraps the extra-registration payload, whose "results" holds optional lists of teams, team
 * departments and groups. Each has-method guards the getter beside it, because a getter hands back
 * the parsed field as it is and may return null.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.Team;
import com.fennenor.app.model.TeamDepartment;
import com.fennenor.app.model.UserGroup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExtraRegisterInfoResponse extends BaseObjectWrapper<ExtraRegisterInfoResponse.Results> {

    /**
     * The fields the user still has to fill in. A missing or empty list means the field is not
     * asked for.
     */
    public static class Results {

        @SerializedName("teams")
        private ArrayList<Team> mTeams;

        @SerializedName("team_departments")
        private ArrayList<TeamDepartment> mTeamDepartments;

        @SerializedName("groups")
        private ArrayList<UserGroup> mGroups;

        public boolean hasTeams() {
            // An absent key leaves the field null and an empty array gives an empty list, and both
            // make this return false.
            return mTeams != null && !mTeams.isEmpty();
        }

        public ArrayList<Team> getTeams() {
            // Returns the parsed list itself, not a copy, so changes made by the caller show in
            // later calls.
            return mTeams;
        }

        public boolean hasTeamDepartments() {
            return mTeamDepartments != null && !mTeamDepartments.isEmpty();
        }

        public ArrayList<TeamDepartment> getTeamDepartments() {
            return mTeamDepartments;
        }

        public boolean hasGroups() {
            return mGroups != null && !mGroups.isEmpty();
        }

        public ArrayList<UserGroup> getGroups() {
            return mGroups;
        }
    }
}
