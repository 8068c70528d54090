/*
 * A RelativeLayout filled with the app's menu background colour at
 * ColorUtil.DEFAULT_SHADOW_TRANSPARENCY. It has no attribute to change the transparency. All three
 * constructors call init, and the layout editor gets the fixed transparent_black colour instead.
 */
package com.fennenor.app.ui.viewgroup;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class TransparentRelativeLayout extends RelativeLayout {

    public TransparentRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public TransparentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TransparentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Outside the editor the colour goes through a hex string from ColorUtil and back to an int
     * through Color.parseColor.
     */
    private void init(Context context) {
        if (isInEditMode()) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_black));
        } else {
            ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();
            String alphaColor = ColorUtil.getTransparencyHexString(colorUtil.getMenuBackgroundColor(), ColorUtil.DEFAULT_SHADOW_TRANSPARENCY);
            setBackgroundColor(Color.parseColor(alphaColor));
        }
    }
}
