/*
 * Carries a deep-link request and receives the result through the abstract onSuccess and onError
 * callbacks. The request is either a raw link string or a parameter map with an optional anchor.
 * Each constructor fills one form and leaves the other null, so getLink or getParameters wraps
 * null for the form not used, which DeepLinkFactory uses to choose its parsing path.
 */
package com.fennenor.app.components.deepLinks.model;

import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.util.Optional;

import java.util.Map;

public abstract class DeepLinkObservable<T>
{
    private BaseActivity mContext;
    private String mLink;
    private Map<String, String> mParameters;

    private String mAnchor;

    public DeepLinkObservable(BaseActivity context, String link)
    {
        mContext = context;
        mLink = link;
    }

    public DeepLinkObservable(BaseActivity context, Map<String, String> parameters, String anchor)
    {
        mContext = context;
        mParameters = parameters;
        mAnchor = anchor;
    }

    public String getAnchor()
    {
        return mAnchor;
    }

    public Optional<String> getLink()
    {
        return new Optional<>(mLink);
    }

    public Optional<Map<String, String>> getParameters()
    {
        return new Optional<>(mParameters);
    }

    public BaseActivity getContext()
    {
        return mContext;
    }

    public abstract void onSuccess(T deepLink);

    public abstract void onError(Throwable e);
}
