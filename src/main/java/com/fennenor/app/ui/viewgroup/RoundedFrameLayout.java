/*
 * A FrameLayout whose background is the rounded-box drawable, recoloured at construction to a
 * translucent version of the app's menu background colour with a 3-pixel stroke in the full menu
 * colour. Every constructor ends in init, so the look is the same whether the view is built in
 * code or inflated from XML.
 */
package com.fennenor.app.ui.viewgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class RoundedFrameLayout extends FrameLayout {

    public RoundedFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.bg_rounded_box);
        // The cast requires bg_rounded_box to inflate to a GradientDrawable; any other drawable
        // type would throw ClassCastException during construction.
        GradientDrawable gradient = (GradientDrawable) getBackground();

        // In the layout editor the colour lookup through the application instance is skipped, so
        // the drawable keeps its resource colours.
        if (!isInEditMode()) {
            ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();
            String alphaColor = ColorUtil.getTransparencyHexString(colorUtil.getMenuBackgroundColor(), ColorUtil.DEFAULT_SHADOW_TRANSPARENCY);
            gradient.setColor(Color.parseColor(alphaColor));
            gradient.setStroke(3, colorUtil.getMenuBackgroundColor());
        }
    }
}
