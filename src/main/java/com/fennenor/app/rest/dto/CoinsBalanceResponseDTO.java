/*
 * Reads the remaining coin count from the "results" payload of the coins balance response
 * envelope.
 */
package com.fennenor.app.rest.dto;

import com.google.gson.annotations.SerializedName;

public class CoinsBalanceResponseDTO extends BaseObjectWrapper<CoinsBalanceResponseDTO.Results> {

    public static class Results {
        @SerializedName("remaining_coins")
        private int mRemainingCoins;
    }

    public int getRemainingCoints() {
        return getResults().mRemainingCoins;
    }
}
