/*
 * Gson model of the container picker's appearance, each value read from its own snake_case JSON
 * key.
 */
package com.fennenor.app.api.model;

import com.fennenor.app.util.Optional;
import com.google.gson.annotations.SerializedName;

/**
 * Look of the container picker. Colours are "#rrggbb" strings; the image URL may be relative.
 */
public class ClientSettings {

    @SerializedName("holder_loading_color")
    private String mHolderLoadingColor;

    @SerializedName("holder_welcome_message")
    private String mHolderWelcomeMessage;

    @SerializedName("holder_text_color")
    private String mHolderTextColor;

    @SerializedName("holder_background_color")
    private String mHolderBackgroundColor;

    @SerializedName("holder_image_url")
    private String mHolderImageUrl;

    /**
     * Every getter wraps its field in Optional, because Gson leaves a field null when its key is
     * missing; callers test isEmpty instead of null.
     */
    public Optional<String> getHolderLoadingColor() {
        return new Optional<>(mHolderLoadingColor);
    }

    public Optional<String> getHolderWelcomeMessage() {
        return new Optional<>(mHolderWelcomeMessage);
    }

    public Optional<String> getHolderTextColor() {
        return new Optional<>(mHolderTextColor);
    }

    public Optional<String> getHolderBackgroundColor() {
        return new Optional<>(mHolderBackgroundColor);
    }

    public Optional<String> getHolderImageUrl() {
        return new Optional<>(mHolderImageUrl);
    }
}
