/*
 * A RelativeLayout badge whose layered background takes its fill and border colours from ColorUtil
 * at construction, and whose child text view shows the unread notification count, hidden at zero.
 */
package com.fennenor.app.ui.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class NotificationsIndicatorLayout extends RelativeLayout {

    public NotificationsIndicatorLayout(Context context) {
        this(context, null);
    }

    public NotificationsIndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationsIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (isInEditMode()) {
            return;
        }
        ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();

        // The background set in the layout has to be a LayerDrawable holding GradientDrawable
        // layers with ids background and border, or these casts fail.
        final LayerDrawable background = (LayerDrawable)getBackground();

        final GradientDrawable backgroundDrawable = (GradientDrawable)background
                .findDrawableByLayerId(R.id.background);
        backgroundDrawable.setColor(colorUtil.getHighlightColor());

        GradientDrawable borderDrawable = (GradientDrawable)background
                .findDrawableByLayerId(R.id.border);
        borderDrawable.setColor(colorUtil.getHeaderColor());
    }

    public void setUnread(int unreadCount) {
        // Only exactly zero hides the badge; for 3 it shows "3", and a negative count is shown as
        // well. The text is set even when the badge is hidden.
        setVisibility(unreadCount == 0 ? View.GONE:View.VISIBLE);
        ((TextView) findViewById(R.id.notifications_unread)).setText(""+unreadCount);
    }
}
