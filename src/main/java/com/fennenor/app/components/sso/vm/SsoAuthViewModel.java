/*
 * Runs a single-sign-on login through Retrofit and reports its progress and result through
 * LiveData holders, each created by its getter on first use. login() raises the completed and
 * loading flags and enqueues the call. On a response it either publishes the body as an error, or,
 * for a successful body, copies features, tokens, name and photo into AppPreferences and then
 * publishes it as the login response. Failures passed to onFailure go to getError() instead. The
 * fields start null, so observers and the callback must reach them through the getters.
 */
package com.fennenor.app.components.sso.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.components.sso.api.SsoService;
import com.fennenor.app.rest.dto.LoginResponseDTO;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.FeaturesPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SsoAuthViewModel extends ViewModel {

    private MutableLiveData<LoginResponseDTO> mLoginResponse;
    private MutableLiveData<Boolean> mLoading;
    private MutableLiveData<Throwable> mError;
    private MutableLiveData<Boolean> mCompleted;
    private MutableLiveData<LoginResponseDTO> mLoginErrorResponse;

    public MutableLiveData<Boolean> getLoading() {
        if (mLoading == null) {
            mLoading = new MutableLiveData<>();
        }
        return mLoading;
    }

    public void setLoading(boolean loading) {
        getLoading().setValue(loading);
    }

    public MutableLiveData<Throwable> getError() {
        if (mError == null) {
            mError = new MutableLiveData<>();
        }
        return mError;
    }

    /**
     * Must be called on the main thread, because setValue is used here and in the callbacks;
     * Retrofit on Android delivers enqueue callbacks on the main thread, which keeps those
     * setValue calls legal.
     */
    public void login(AppPreferences appPreferences, String publicToken) {
        // Completed is set to TRUE before the request is sent, and nothing in this class sets it
        // to another value.
        getCompleted().setValue(Boolean.TRUE);
        getLoading().setValue(Boolean.TRUE);

        Retrofit retrofit = SeiMaisApplication.getInstance().getRetrofit();
        SsoService ssoService = retrofit.create(SsoService.class);
        Call<LoginResponseDTO> call = ssoService.login(publicToken);
        call.enqueue(new Callback<LoginResponseDTO>() {
            @Override
            public void onResponse(Call<LoginResponseDTO> call, Response<LoginResponseDTO> response) {
                // Loading is cleared before branching so it ends false on both the error and the
                // success paths.
                getLoading().setValue(false);
                LoginResponseDTO loginResponseDTO = response.body();
                // An unsuccessful login, or an HTTP error status with no body, publishes only the
                // error response. Preferences are left untouched and getLoginResponse() is not
                // updated.
                if (loginResponseDTO == null || !loginResponseDTO.isSuccessful()) {
                    getLoginErrorResponse().setValue(loginResponseDTO);
                    return;
                }

                // Initialize feature preferences
                if (loginResponseDTO.hasFeatures()) {
                    // update() returning true means the stored features changed; the cached API
                    // and URL responses are then wiped with clear().
                    if (appPreferences.getFeatures().update(loginResponseDTO.getFeaturesResults())) {
                        //if the preferences have changed, we invalidate the cache
                        SeiMaisApplication.getInstance().getApiDbHelper().clear();
                    }
                }
                // Written on every successful login, whether or not the response carried features.
                appPreferences.getFeatures().setFeature(FeaturesPreferences.Feature.ReceiveBattleNotifications, loginResponseDTO.getPreferences().isReceive_battle_notifications());

                appPreferences.setPublicToken(loginResponseDTO.getPublicToken());
                appPreferences.setName(loginResponseDTO.getName());
                appPreferences.setAuthToken(loginResponseDTO.getToken());
                // A response without a photo leaves the previously stored URL in place.
                if (loginResponseDTO.getUserPhoto() != null) {
                    appPreferences.setPhotoUrl(loginResponseDTO.getUserPhoto());
                }

                getLoginResponse().setValue(response.body());
            }

            @Override
            public void onFailure(Call<LoginResponseDTO> call, Throwable t) {
                getError().setValue(t);
                getLoading().setValue(false);
            }
        });
    }

    public MutableLiveData<LoginResponseDTO> getLoginResponse() {
        if (mLoginResponse == null) {
            mLoginResponse = new MutableLiveData<>();
        }
        return mLoginResponse;
    }

    public MutableLiveData<Boolean> getCompleted() {
        if (mCompleted == null) {
            mCompleted = new MutableLiveData<>();
        }
        return mCompleted;
    }

    public MutableLiveData<LoginResponseDTO> getLoginErrorResponse() {
        if (mLoginErrorResponse == null) {
            mLoginErrorResponse = new MutableLiveData<>();
        }
        return mLoginErrorResponse;
    }
}
