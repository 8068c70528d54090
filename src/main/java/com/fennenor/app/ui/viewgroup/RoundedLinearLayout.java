/*
 * Gives the layout a rounded background drawable and, outside the layout editor, colors it with
 * the current menu color from the application's ColorUtil.
 */
package com.fennenor.app.ui.viewgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

/**
 * LinearLayout counterpart of RoundedFrameLayout: a rounded box filled with the menu color at
 * transparency 40 and outlined with the full menu color.
 */
public class RoundedLinearLayout extends LinearLayout {

    public RoundedLinearLayout(Context context) {
        super(context);
        init();
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.bg_rounded_box);
        // The cast needs bg_rounded_box to inflate to a GradientDrawable; setColor and setStroke
        // then change that drawable in place.
        GradientDrawable gradient = (GradientDrawable) getBackground();

        // In the layout editor the drawable keeps the colors from its XML.
        if (!isInEditMode()) {
            ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();
            // Builds a hex string of the menu color at the default shadow transparency, which
            // Color.parseColor turns back into a color int.
            String alphaColor = ColorUtil.getTransparencyHexString(colorUtil.getMenuBackgroundColor(), ColorUtil.DEFAULT_SHADOW_TRANSPARENCY);
            gradient.setColor(Color.parseColor(alphaColor));
            // The stroke width is 3 raw pixels, not dips, so it looks thinner on denser screens.
            gradient.setStroke(3, colorUtil.getMenuBackgroundColor());
        }
    }
}
