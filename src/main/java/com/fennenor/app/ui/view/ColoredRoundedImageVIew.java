/*
 * Rounded image view that recolours itself with ColorUtil.replaceColorsByTag after each
 * setImageResource call, unless setIgnoreColors(true) was called first.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fennenor.app.util.ColorUtil;
import com.makeramen.RoundedImageView;

public class ColoredRoundedImageVIew extends RoundedImageView {
    /**
     * Defaults to false, so recolouring is on until it is turned off.
     */
    private boolean mIgnoreColors;

    public ColoredRoundedImageVIew(Context context) {
        super(context);
    }

    public ColoredRoundedImageVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredRoundedImageVIew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIgnoreColors(boolean ignoreColors){
        mIgnoreColors = ignoreColors;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Only this setter triggers recolouring; images set by other means keep their colours.
        if(!mIgnoreColors)
            ColorUtil.replaceColorsByTag(this);
    }
}
