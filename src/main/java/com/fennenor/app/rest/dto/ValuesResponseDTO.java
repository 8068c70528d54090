package com.fennenor.app.rest.dto;

import com.fennenor.app.model.AppColor;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Container theme: colours, the assets version and the theme image URLs. The payload sits under
 * "result".
 */
public class ValuesResponseDTO extends DTO {

    @SerializedName("result")
    private Result mResult;

    public Result getResult() {
        return mResult;
    }

    public static class Value {
        public String value;
    }

    public static class Result {
        public AppColor app_text_color;
        public AppColor button_color;
        public AppColor button_text_color;
        public AppColor header_color;
        public AppColor header_text_color;
        public AppColor menu_color;
        public AppColor menu_text_color;
        public AppColor spinner_color;
        public ArrayList<AppColor> list_colors;
        public String assets_version;

        @SerializedName("images")
        private ArrayList<String> mImageUrls;

        /**
         * Never returns null; a missing list reads as empty.
         */
        public ArrayList<String> getImageUrls() {
            if (mImageUrls == null) {
                return new ArrayList<>();
            }
            return mImageUrls;
        }
    }
}
