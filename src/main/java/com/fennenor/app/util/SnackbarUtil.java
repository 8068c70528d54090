/*
 * Shows Material snackbars for task toggles, lost connections and plain messages. Every entry
 * point funnels into the five-argument showSnackbarWithAction, which adds an optional action, lets
 * the message wrap unless truncation is asked for, and colours the action with the app highlight
 * colour. The Activity overloads first pick the view the snackbar attaches to.
 */
package com.fennenor.app.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtil {

    public static void showTaskChecked(Activity activity, boolean checked, View.OnClickListener onActionClickListener) {
        // Picks the checked or unchecked message and offers undo, so this snackbar stays until it
        // is dismissed.
        showSnackbarWithAction(activity, activity.getString(checked ? R.string.user_task_checked : R.string.user_task_unchecked), activity.getString(R.string.undo), onActionClickListener);
    }

    public static void showConnectionNotAvailableWithRetry(Activity activity, View.OnClickListener onRetryClickListener) {
        showSnackbarWithAction(
                activity,
                activity.getString(R.string.connection_not_available),
                activity.getString(R.string.retry),
                onRetryClickListener
        );
    }

    public static void showConnectionNotAvailableWithRetry(View view, View.OnClickListener onRetryClickListener) {
        showSnackbarWithAction(
                view,
                view.getContext().getString(R.string.connection_not_available),
                view.getContext().getString(R.string.retry),
                onRetryClickListener,
                false
        );
    }

    public static void showSnackbarWithAction(View view, String message) {
        showSnackbarWithAction(view, message, null, null, false);
    }

    public static void showSnackbarWithAction(Activity activity, String message, String actionName, View.OnClickListener onActionClickListener) {
        // Prefers a view with id coordinator so the snackbar sits in that layout; without one it
        // falls back to the window's content view.
        final int targetId = (activity.findViewById(R.id.coordinator) == null) ? android.R.id.content : R.id.coordinator;

        showSnackbarWithAction(
                activity.findViewById(targetId),
                message,
                actionName,
                onActionClickListener,
                false
        );
    }

    /**
     * Every overload here passes truncateText false, so messages always wrap in full when shown
     * through them.
     */
    public static void showSnackbarWithAction(View view, String message, String actionName, View.OnClickListener onActionClickListener, boolean truncateText) {
        final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);

        // Without an action name no action is added and the duration stays LENGTH_LONG.
        if (actionName != null) {
            snackbar.setAction(actionName, onActionClickListener);
        }

        if (!truncateText) {
            // Let the message wrap over as many lines as needed
            final TextView tv = (TextView) snackbar.getView().findViewById(
                    com.google.android.material.R.id.snackbar_text);
            tv.setMaxLines(Integer.MAX_VALUE);
        }

        // With an action, the indefinite duration replaces the LENGTH_LONG passed to make(), so the
        // snackbar stays until it is dismissed or replaced.
        snackbar
            .setDuration(actionName != null ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG)
            .setActionTextColor(SeiMaisApplication.getInstance().getColorUtil().getHighlightColor())
            .show();
    }

}
