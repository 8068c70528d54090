/*
 * Retrofit endpoint requesting one module's tutorial, with the module identifier in the path and
 * the platform as a query parameter.
 */
package com.fennenor.app.components.tutorials.api;

import com.fennenor.app.components.tutorials.model.TutorialsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TutorialsService {

    @GET("api/tutorials/{module}")
    Call<TutorialsResponse> getTutorial(@Path("module") String moduleIdentifier,
                                        @Query("platform") String platform);
}
