package com.fennenor.app.rest;

import com.fennenor.app.rest.dto.BattlePushPreferenceResponseDTO;
import com.fennenor.app.rest.dto.BattleStatusResponse;
import com.fennenor.app.rest.dto.CoinsBalanceResponseDTO;
import com.fennenor.app.rest.dto.EmptyResponse;
import com.fennenor.app.rest.dto.ExtraRegisterInfoResponse;
import com.fennenor.app.rest.dto.LoginResponseDTO;
import com.fennenor.app.rest.dto.NotificationsFeedResponse;
import com.fennenor.app.rest.dto.ResetPasswordResponseDTO;
import com.fennenor.app.rest.dto.ValuesResponseDTO;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Retrofit 1 backend API. Null query and field values are left out of the request.
 */
public interface SeiMaisApi {

    @FormUrlEncoded
    @POST("/api/login")
    void login(@Field("email") String email, @Field("password") String password,
               Callback<LoginResponseDTO> callback);

    @FormUrlEncoded
    @POST("/api/password/reset")
    void resetPassword(@Field("email") String email, Callback<ResetPasswordResponseDTO> callback);

    /**
     * Logs in with the token from a password-recovery link.
     */
    @FormUrlEncoded
    @POST("/api/password/recover")
    void recoverPassword(@Field("token") String token, Callback<LoginResponseDTO> callback);

    @GET("/api/users/extra-register")
    void getExtraRegisterInfo(Callback<ExtraRegisterInfoResponse> callback);

    @FormUrlEncoded
    @POST("/api/users/extra-register")
    void submitExtraRegisterInfo(@Field("team_id") String teamId, @Field("group_id") String groupId,
                                 @Field("accepted") Boolean accepted,
                                 Callback<EmptyResponse> callback);

    /**
     * Theme colours and images for the given screen density.
     */
    @GET("/api/colors")
    void listColors(@Query("density") String density, Callback<ValuesResponseDTO> callback);

    @GET("/api/battles/status")
    void getBattleStatus(@Query("battle") String encodedBattleId,
                         Callback<BattleStatusResponse> callback);

    /**
     * Switches the battle push preference on the server and answers with the new value. It is a
     * GET because the request has no body, which the HTTP client refuses for POST.
     */
    @GET("/api/preferences/battle-push/toggle")
    void battlePushPreference(Callback<BattlePushPreferenceResponseDTO> callback);

    @GET("/api/notifications/unread")
    void getUnreadNotificationsCount(Callback<NotificationsFeedResponse> callback);

    /**
     * Marks every notification as read; the response carries the new unread count.
     */
    @DELETE("/api/notifications/unread")
    void resetUnreadNotifications(Callback<NotificationsFeedResponse> callback);

    @GET("/api/coins/balance")
    void getCoinsBalance(Callback<CoinsBalanceResponseDTO> callback);
}
