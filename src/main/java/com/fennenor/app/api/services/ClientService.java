package com.fennenor.app.api.services;

import com.fennenor.app.api.response.ClientSettingsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ClientService {

    /**
     * Look of the container picker. Callers pass "1" as mobile.
     */
    @GET("api/client/settings")
    Call<ClientSettingsResponse> getClientSettings(@Query("mobile") String mobile);
}
