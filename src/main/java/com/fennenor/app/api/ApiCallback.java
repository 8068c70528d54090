/*
 * Wraps a Retrofit callback so each API response is checked against an optional cache, routed to
 * success, error and completion hooks, and stored when it is new. The constructor starts an
 * asynchronous cache read that may pass a stored object to onFromCache before the network answer
 * arrives. onResponse compares the response hash on an IO thread, and every hook runs on the
 * Android main thread. onComplete follows every path that reaches onError or onSuccess.
 */
package com.fennenor.app.api;

import android.content.DialogInterface;

import com.fennenor.app.rest.BaseCallback;
import com.fennenor.app.rest.dto.DTO;
import com.fennenor.app.util.Optional;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<T> {

    private final InteractionListener mListener;
    /**
     * May be null, in which case nothing is read, compared or written.
     */
    private final ApiCache mApiCache;
    private BaseCallback.OnMilestonesDismissListener mMilestonesDismissListener;

    public interface InteractionListener {
        boolean isFinishing();
        void handleMilestonesAchieved(DTO dto,
                                      final DialogInterface.OnDismissListener onDismissListener);
    }

    public ApiCallback(final InteractionListener listener,
                       final ApiCache apiCache) {
        mListener = listener;
        mApiCache = apiCache;

        if (apiCache == null) {
            // no need to do anything else with the cache
            return;
        }

        // check if there is an object in the cache and retrieve it if possible
        Observable
                .fromCallable(() -> new Optional<T>((T) apiCache.get()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    // The value is wrapped in Optional because RxJava 2 does not allow a callable
                    // to emit null; an empty Optional means nothing is stored for this key, and no
                    // hook is called.
                    if (t.isEmpty()) return;
                    onFromCache(t.get());
                });
    }

    /**
     * Returns this so the call can be chained; the listener receives the successful DTO in its dto
     * field before it is passed on for milestone handling.
     */
    public ApiCallback<T> setOnDismissListener(final BaseCallback.OnMilestonesDismissListener milestonesDismissListener) {
        mMilestonesDismissListener = milestonesDismissListener;
        return this;
    }

    @Override
    public final void onResponse(final Call<T> call, final Response<T> response) {
        // Responses that arrive while the listener's screen is finishing are dropped, and no hook
        // runs, not even onComplete.
        if (mListener.isFinishing()) return;

        // A missing Hash header gives null, so exists reports a change and the response is not
        // saved.
        final String hash = response.headers().get("Hash");

        // check whether the response matches what is already cached
        Observable
                .fromCallable(() -> {
                    if (mApiCache == null) return false;

                    return mApiCache.exists(hash);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unchanged -> {
                    // For an unchanged response only onComplete runs; the data reaches the
                    // subclass only through onFromCache.
                    if (unchanged) {
                        // response is unchanged from the cached one
                        onComplete();
                        return;
                    }

                    DTO dto;
                    try {
                        dto = (DTO) response.body();
                    } catch (ClassCastException e) {
                        return;
                    }

                    if (dto == null) {  // error, but without information
                        onComplete();
                        return;
                    }

                    if (!dto.isSuccessful()) {  // error with information
                        // When handleError returns false, the header was not handled there, so
                        // onError(T) receives the raw body.
                        if (!BaseCallback.handleError(dto.getHeader())) {
                            onError(response.body());
                        }

                        onComplete();
                        return;
                    }

                    if (mMilestonesDismissListener == null) mListener.handleMilestonesAchieved(dto, null);
                    else {
                        mMilestonesDismissListener.dto = dto;
                        mListener.handleMilestonesAchieved(dto, mMilestonesDismissListener);
                    }

                    onSuccess(response.body());
                    onComplete();

                    // The write runs on the IO thread after onComplete, so the subclass does not
                    // wait for it.
                    if (hash != null && mApiCache != null) {
                        // save the response to db
                        Observable.fromCallable(() -> {
                            mApiCache.put(hash, response.body());
                            return true;
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(success -> {/* do nothing */});

                    }
                });

    }

    public abstract void onSuccess(T data) throws IllegalStateException;

    @Override
    public final void onFailure(final Call<T> call, final Throwable t) {
        // Failures that Retrofit reports go to the Throwable overload of onError, never to
        // onError(T).
        onError(t);
        onComplete();
    }

    public void onError(Throwable t) throws IllegalStateException {

    }

    public void onError(T t) throws IllegalStateException {

    }

    public void onFromCache(T t) throws IllegalStateException {

    }

    public abstract void onComplete();
}
