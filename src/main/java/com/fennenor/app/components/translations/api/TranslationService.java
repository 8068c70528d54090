package com.fennenor.app.components.translations.api;

import com.fennenor.app.components.translations.model.TranslationsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface TranslationService {

    /**
     * The server answers 304 with no body when etag still matches, else 200 with an ETag header.
     * An empty etag always gets the full set.
     */
    @GET("api/translations")
    Call<TranslationsResponse> getTranslations(@Query("platform") String platform,
                                               @Header("If-None-Match") String etag);
}
