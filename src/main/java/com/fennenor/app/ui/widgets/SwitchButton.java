/*
 * A kyleduo SwitchButton recoloured from ColorUtil: the thumb uses the menu text colour in every
 * state, and the track switches between two fixed colours by checked state. In the layout editor
 * the library's defaults stay.
 */
package com.fennenor.app.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class SwitchButton extends com.kyleduo.switchbutton.SwitchButton {

    private ColorUtil mColorUtil;

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode()) {
            return;
        }

        mColorUtil = SeiMaisApplication.getInstance().getColorUtil();

        // A ColorStateList uses the first state set that matches and pairs colours by index, so
        // checked gets the first colour and unchecked the second.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked }, // checked
                new int[] { -android.R.attr.state_checked } // not checked
        };

        int[] colors = new int[] {
                Color.parseColor("#00E600"),
                Color.parseColor("#DCDCDC")
        };

        setThumbColor(ColorStateList.valueOf(mColorUtil.getMenuTextColor()));

        setBackColor(new ColorStateList(states, colors));

    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }
}
