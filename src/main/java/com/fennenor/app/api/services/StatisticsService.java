/*
 * Retrofit endpoint that reports a viewed screen and its platform as a form-encoded POST, ignoring
 * any response body.
 */
package com.fennenor.app.api.services;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface StatisticsService {

    @FormUrlEncoded
    @POST("api/statistics/screens")
    Call<Void> trackScreen(@Field("screen") String screenName, @Field("platform") String platform);
}
