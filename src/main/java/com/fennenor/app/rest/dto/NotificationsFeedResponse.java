/*
 * Reads the unread notification count from "results", which both the unread count query and the
 * reset answer with.
 */
package com.fennenor.app.rest.dto;

import com.google.gson.annotations.SerializedName;

public class NotificationsFeedResponse extends BaseObjectWrapper<NotificationsFeedResponse.Results> {

    public static class Results {
        @SerializedName("unread")
        private int mUnread;
    }

    public int getUnread() {
        return getResults().mUnread;
    }
}
