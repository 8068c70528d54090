/*
 * Transparent flat button whose text and compound drawables use ColorUtil's highlight colour. init
 * runs in every constructor and again from onContainerUpdated, so a container change repaints it.
 * The background is a normal/pressed drawable built by ColorUtil. A view tagged with the
 * touch-highlight tag presses to the highlight colour lightened by 20%; any other view goes
 * through the one-argument setBackgroundColor.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.ui.components.Button;
import com.fennenor.app.util.ColorUtil;

public class ContainerFlatButton extends Button implements ContainerAwareView {

    private static final String TAG = "ContainerFlatButton";

    public ContainerFlatButton(Context context) {
        super(context);
        init();
    }

    public ContainerFlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainerFlatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        int buttonTextColor = SeiMaisApplication.getInstance().getColorUtil().getHighlightColor();
        setTextColor(buttonTextColor);

        Drawable[] drawables = getCompoundDrawables();
        for (Drawable d : drawables) {
            if (d != null) {
                ColorUtil.setTint(d, buttonTextColor);
            }
        }

        // The tag is compared as a string with the resource value, so an untagged view takes the
        // else branch.
        if (getResources().getString(R.string.tag_touch_highlight_color).equals(getTag())) {
            setBackgroundColor(Color.TRANSPARENT, ColorUtil.lighter(buttonTextColor, 0.20f));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onContainerUpdated() {
        init();
    }

    /**
     * Both overloads end here; setBackground needs API 16, and older versions use
     * setBackgroundDrawable.
     */
    public void setBackgroundColor(int normalColor, int pressedColor) {
        // androidAPI level higher than 15
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(ColorUtil.getBackgroundColor(normalColor, pressedColor));
        } else {
            this.setBackgroundDrawable(ColorUtil.getBackgroundColor(normalColor, pressedColor));
        }
    }

    @Override
    public void setBackgroundColor(int normalColor) {
        // A lightened transparent colour would still be invisible, so transparent presses to a
        // fixed semi-transparent white.
        if (normalColor == Color.TRANSPARENT) {
            this.setBackgroundColor(normalColor, Color.parseColor("#33FFFFFF"));
            return;
        }
        // Other colours press to 20% lighter.
        this.setBackgroundColor(normalColor, ColorUtil.lighter(normalColor, 0.20f));
    }
}
