package com.fennenor.app.modules.innovation.model;

import com.google.gson.annotations.SerializedName;

public class InnovationHome {

    /**
     * A kind of innovation idea the user can pick.
     */
    public static class Type {

        @SerializedName("name")
        private String mName;

        /**
         * Relative icon path.
         */
        @SerializedName("icon_url")
        private String mIconUrl;

        public String getName() {
            return mName;
        }

        public String getIconUrl() {
            return mIconUrl;
        }
    }
}
