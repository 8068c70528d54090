/*
 * Base for Retrofit callbacks tied to a screen: it keeps the activity and, optionally, the
 * fragment, so results can be dropped once that screen is gone. Static handleError overloads turn
 * certain header codes and HTTP failures into EventBus events for app-wide handling. failure()
 * runs global handling, then the abort check, then onError and onComplete, while subclasses drive
 * success through abort(), handleMilestonesAchieved and the abstract hooks.
 */
package com.fennenor.app.rest;

import android.content.DialogInterface;

import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.events.ContainerDisabledEvent;
import com.fennenor.app.events.ErrorAuthEvent;
import com.fennenor.app.events.ExtraRegisterRequiedEvent;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.rest.dto.DTO;
import com.fennenor.app.rest.dto.EmptyResponse;
import com.fennenor.app.rest.dto.HeaderDTO;

import org.greenrobot.eventbus.EventBus;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseCallback<T> implements retrofit.Callback<T> {

    BaseActivity activity;
    BaseFragment fragment;

    OnMilestonesDismissListener onMilestonesDismissListener;
    protected Response mResponse;

    /**
     * Returns true only when one of the three matched codes posted an event; callers then skip
     * their own error hooks.
     */
    public static boolean handleError(HeaderDTO dto){
        if(dto.getCode() == 1){
            EventBus.getDefault().post(new ErrorAuthEvent(dto.getDescription()));
            return true;
        }else if(dto.getCode() == 5004){
            EventBus.getDefault().post(new ExtraRegisterRequiedEvent(dto.getDescription()));
            return true;
        }else if(dto.getCode() == 423 ){
            EventBus.getDefault().post(new ContainerDisabledEvent(dto.getDescription()));
            return true;
        }
        return false;
    }
    public static boolean handleError(RetrofitError re ){
        // With no response the raw error is posted, yet false is returned, so the caller's onError
        // still runs.
        if(re.getResponse() == null){
            EventBus.getDefault().post(re);
        }else if(re.getResponse().getStatus() == 423){
            // Expects the 423 body to parse as EmptyResponse with a header, whose description goes
            // into the event.
            EmptyResponse responseError = (EmptyResponse)re.getBodyAs(EmptyResponse.class);
            EventBus.getDefault().post(new ContainerDisabledEvent(responseError.getHeader().getDescription()));
            return true;
        }

        return false;

    }
    public abstract void onSuccess(T dto) throws IllegalStateException;

    public abstract void onError(T dto) throws IllegalStateException;

    public abstract void onError(RetrofitError re) throws IllegalStateException;

    public void onComplete(){

    }
    public BaseCallback(BaseActivity activity) {
        this.activity = activity;
    }

    public BaseCallback(BaseFragment fragment) {
        this.fragment = fragment;
        // The activity is read once at construction; if the fragment is not attached then, it is
        // null and abort() always reports true.
        this.activity = (BaseActivity) fragment.getActivity();
    }

    public BaseCallback<T> setOnDismissListener(OnMilestonesDismissListener listener) {
        this.onMilestonesDismissListener = listener;
        return this;
    }

    /**
     * True when there is no activity, the fragment is no longer added, or the activity is
     * finishing.
     */
    boolean abort() {
        if (fragment != null) {
            if (activity == null) {
                return true;
            } else {
                return !fragment.isAdded() || activity.isFinishing();
            }
        } else if (activity != null) {
            return activity.isFinishing();
        } else {
            return true;
        }
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        // Global handling runs before abort(), so its events are posted even after the screen has
        // gone. When it handled the error, onError and onComplete are skipped.
        if (handleError(retrofitError) || abort()) return;

        onError(retrofitError);
        onComplete();
    }

    final void handleMilestonesAchieved(DTO dto) {
        if (abort()) return;

        if(!dto.isSuccessful()) return;


        if (onMilestonesDismissListener == null) {
            activity.handleMilestonesAchieved(dto,null);
        } else {
            // The dto is stored on the listener first, so its onDismiss can hand it back to the
            // subclass.
            onMilestonesDismissListener.dto = dto;
            activity.handleMilestonesAchieved(dto, onMilestonesDismissListener);
        }
    }

    public abstract static class OnMilestonesDismissListener implements DialogInterface.OnDismissListener {
        public DTO dto;

        @Override
        public void onDismiss(DialogInterface dialog) {
            onDismiss(dialog, dto);
        }


        public abstract void onDismiss(DialogInterface dialog, DTO dto);
    }
}
