/*
 * Transparent image button whose image is tinted with ColorUtil's highlight colour. init runs in
 * every constructor and again from onContainerUpdated. The background is a normal/pressed drawable
 * built by ColorUtil. A view tagged with the touch-highlight tag presses to the highlight
 * lightened by 20%; others press to a fixed semi-transparent white.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class ContainerImageButton extends AppCompatImageButton implements ContainerAwareView {

    private static final String TAG = "ContainerImageButton";

    public ContainerImageButton(Context context) {
        super(context);
        init();
    }

    public ContainerImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainerImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        int buttonTextColor = SeiMaisApplication.getInstance().getColorUtil().getHighlightColor();

        // Only the image drawable is tinted, and only if one has been set.
        if (getDrawable() != null) {
            ColorUtil.setTint(getDrawable(), buttonTextColor);
        }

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
        // Lightening transparent would stay invisible, so a fixed pressed colour is used.
        if (normalColor == Color.TRANSPARENT) {
            this.setBackgroundColor(normalColor, Color.parseColor("#33FFFFFF"));
            return;
        }
        // Any other normal colour presses to 20% lighter.
        this.setBackgroundColor(normalColor, ColorUtil.lighter(normalColor, 0.20f));
    }
}
