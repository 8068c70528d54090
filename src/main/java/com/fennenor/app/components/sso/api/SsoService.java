package com.fennenor.app.components.sso.api;

import com.fennenor.app.rest.dto.LoginResponseDTO;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SsoService {

    /**
     * Exchanges the public token handed back by the SSO flow for a session.
     */
    @FormUrlEncoded
    @POST("api/sso/login")
    Call<LoginResponseDTO> login(@Field("public_token") String publicToken);
}
