/*
 * Uncached callback whose final success() checks abort first, then milestone handling, then uses
 * the DTO's success flag to choose onSuccess or the error path, each followed by onComplete.
 * Responses that are not DTOs are ignored once mResponse is stored.
 */
package com.fennenor.app.rest;

import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.rest.dto.DTO;

import retrofit.client.Response;

public abstract class Callback<T> extends BaseCallback<T>
{

    private static final String TAG = "CachedCallback";


    public Callback(BaseActivity activity)
    {
        super(activity);
    }

    public Callback(BaseFragment fragment)
    {
        super(fragment);
    }

    public Callback<T> setOnDismissListener(OnMilestonesDismissListener listener)
    {
        super.setOnDismissListener(listener);
        return this;
    }

    @Override
    final public void success(T dto, Response response)
    {
        mResponse = response;
        if (!(dto instanceof DTO)) return;
        try
        {
            if (abort()) return;

            handleMilestonesAchieved((DTO) dto);

            if (!((DTO) dto).isSuccessful())
            {
                // A globally handled header code ends here, skipping onError and onComplete.
                if(handleError(((DTO) dto).getHeader())) return;
                onError(dto);
                onComplete();
                return;
            }
            onSuccess(dto);
            onComplete();

        }
        catch (IllegalStateException ignore)
        {
            // An IllegalStateException from any hook is swallowed, which also skips the calls
            // after it, such as onComplete.
            ;
        }
    }
}
