/*
 * Backs a container-selection screen. It looks up the containers available to an email, then
 * either selects one automatically or publishes the list. On selection it wipes local API data and
 * preferences before storing the chosen container's token, name and slogan. Results, loading
 * state, errors and client settings reach the UI through LiveData fields that the getters create
 * lazily. searchForContainers, updateContainerToken and the selection callback use those fields
 * directly, so getUxData, getError, getResponse, getSelectedContainer and getContainerToken must
 * be called first. init should run before a search, since both network callbacks are built with
 * the listener it stores.
 */
package com.fennenor.app.components.containerSelect.vm;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.api.model.ClientSettings;
import com.fennenor.app.api.model.Container;
import com.fennenor.app.api.model.LoadingData;
import com.fennenor.app.api.response.AvailableContainersResponse;
import com.fennenor.app.api.response.ClientSettingsResponse;
import com.fennenor.app.api.services.ClientService;
import com.fennenor.app.api.services.ContainerService;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.storage.FeaturesPreferences;
import com.fennenor.app.util.Optional;
import com.google.android.gms.common.util.ArrayUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SelectContainerViewModel extends ViewModel
{
    private MutableLiveData<AvailableContainersResponse> mResponse;
    private MutableLiveData<ClientSettings> mClientSettings;
    private MutableLiveData<Container> mContainer;
    private MutableLiveData<LoadingData> mUxData;
    private MutableLiveData<String> mContainerToken;
    /**
     * Wraps the email last passed to searchForContainers; init sets it back to null so the next
     * getSelectedEmail call builds a fresh Optional holding null.
     */
    private Optional<String> mSelectedEmail;
    private MutableLiveData<Throwable> mError;
    /**
     * Passed to both ApiCallback instances this class builds and set only by init, so a search
     * before init hands the callback a null listener.
     */
    private ApiCallback.InteractionListener mListener;

    public SelectContainerViewModel()
    {
    }

    public MutableLiveData<Throwable> getError()
    {
        if (mError == null)
        {
            mError = new MutableLiveData<>();
        }
        return mError;
    }

    public MutableLiveData<Container> getSelectedContainer()
    {
        if (mContainer == null)
        {
            mContainer = new MutableLiveData<>();
        }
        return mContainer;
    }

    public Optional<String> getSelectedEmail()
    {
        if (mSelectedEmail == null)
        {
            mSelectedEmail = new Optional<>(null);
        }
        return mSelectedEmail;
    }

    public void setContainer(Container container)
    {
        // The wipe-and-store work runs on an IO thread and the container is published on the main
        // thread, because MutableLiveData.setValue must be called from the main thread.
        Observable.fromCallable(() -> {
            SeiMaisApplication.getInstance().getApiDbHelper().clear();

            AppPreferences appPreferences = SeiMaisApplication.getInstance().getAppPreferences();
            appPreferences.resetContainer();
            appPreferences.reset();
            // The container must be non-null, since each of its getters is called here; its values
            // are written only after both preference resets have run.
            appPreferences.setContainerToken(container.getSessionToken());
            appPreferences.setContainerName(container.getName());
            appPreferences.setContainerSlogan(container.getSlogan());
            // After the new token is stored, so the topics are re-subscribed for the new container.
            SeiMaisApplication.getInstance().getPushNotificationsUtil().clear();
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(b -> mContainer.setValue(container));


    }

    public MutableLiveData<LoadingData> getUxData()
    {
        if (mUxData == null)
        {
            mUxData = new MutableLiveData<>();
            // Seeded with an empty LoadingData so searchForContainers can call
            // getValue().setLoading without a null check.
            mUxData.setValue(new LoadingData());
        }
        return mUxData;
    }

    public MutableLiveData<AvailableContainersResponse> getResponse()
    {
        if (mResponse == null)
        {
            mResponse = new MutableLiveData<>();
        }
        return mResponse;
    }

    public void init(ApiCallback.InteractionListener listener, String[] features)
    {
        mListener = listener;
        mSelectedEmail = null;
        // The Lean constant's name is lowercased to match entries in features; when that entry is
        // present, init returns without requesting client settings and getClientSettings gets no
        // new value.
        if (ArrayUtils.contains(features, FeaturesPreferences.Feature.Lean.name().toLowerCase()))
        {
            return;
        }
        ApiCallback<ClientSettingsResponse> callback = new ApiCallback<ClientSettingsResponse>(mListener, null)
        {
            @Override
            public void onError(Throwable error) throws IllegalStateException
            {
                super.onError(error);
                // Goes through getError, so it works even when mError has not been created yet,
                // unlike the search callback, which uses mError directly.
                getError().setValue(error);
            }

            @Override
            public void onSuccess(ClientSettingsResponse dto) throws IllegalStateException
            {
                getClientSettings().setValue(dto.getResults());
            }

            @Override
            public void onComplete()
            {

            }
        };
        // The request is asynchronous, so init returns before either callback runs.
        SeiMaisApplication.getInstance().getRetrofit().create(ClientService.class).getClientSettings("1").enqueue(callback);
    }

    public MutableLiveData<String> getContainerToken()
    {
        if (mContainerToken == null)
        {
            mContainerToken = new MutableLiveData<>();
        }
        return mContainerToken;
    }

    public void updateContainerToken(String containerToken)
    {
        // Requires getContainerToken to have created mContainerToken beforehand.
        mContainerToken.setValue(containerToken);
    }

    public void searchForContainers(String email, String[] features)
    {
        mSelectedEmail = new Optional<>(email);
        // Raises the loading flag before the request; both the error and success callbacks lower
        // it again.
        mUxData.setValue(mUxData.getValue().setLoading(true));
        ApiCallback<AvailableContainersResponse> callback = new ApiCallback<AvailableContainersResponse>(mListener, null)
        {
            @Override
            public void onError(Throwable error) throws IllegalStateException
            {
                super.onError(error);
                mError.setValue(error);
                mUxData.setValue(mUxData.getValue().setLoading(false));
            }

            @Override
            public void onSuccess(AvailableContainersResponse dto) throws IllegalStateException
            {
                mUxData.setValue(mUxData.getValue().setLoading(false));
                // Exactly one result is selected straight away through setContainer, and mResponse
                // is not updated. Zero or several results are published for the user to choose
                // from, so an empty list still reaches mResponse.
                if (dto.getResults().size() == 1)
                {
                    setContainer(dto.getResults().get(0));
                }
                else
                {
                    mResponse.setValue(dto);
                }
            }

            @Override
            public void onComplete()
            {

            }
        };
        // Features are sent as one comma-joined string: {"lean", "learn"} becomes "lean,learn",
        // and an empty array gives an empty string.
        SeiMaisApplication.getInstance().getRetrofit().create(ContainerService.class).getAvailableContainers(email, TextUtils.join(",", features), "1").enqueue(callback);
    }

    public MutableLiveData<ClientSettings> getClientSettings()
    {
        if (mClientSettings == null)
        {
            mClientSettings = new MutableLiveData<>();
        }
        return mClientSettings;
    }
}
