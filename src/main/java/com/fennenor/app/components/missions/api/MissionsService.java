/*
 * Retrofit endpoint fetching the mission list as a MissionsResponse.
 */
package com.fennenor.app.components.missions.api;

import com.fennenor.app.components.missions.rest.dto.MissionsResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MissionsService {

    @GET("api/missions")
    Call<MissionsResponse> getMissions();
}
