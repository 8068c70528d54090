package com.fennenor.app.rest.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The battle push preference as stored on the server after the request.
 */
public class BattlePushPreferenceResponseDTO extends BaseObjectWrapper<BattlePushPreferenceResponseDTO.Results> {

    public static class Results {
        @SerializedName("receive_pushes")
        private boolean mReceivePushes;
    }

    public boolean receivePushes() {
        return getResults().mReceivePushes;
    }
}
