/*
 * A LinearLayout whose background is a pressed-state drawable from ColorUtil.getBackgroundColor.
 * Any single-colour background request is turned into a normal and pressed colour pair. The view
 * starts transparent, and its pressed colour is the app highlight colour lightened by 0.2 when the
 * view's tag equals the tag_touch_highlight_color string.
 */
package com.fennenor.app.ui.viewgroup;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class TouchableLinearLayout extends LinearLayout {
    public TouchableLinearLayout(Context context) {
        super(context);
        init();
    }

    public TouchableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // getTag here holds the tag set from the layout attributes, because init runs after the
        // View constructor has applied them.
        if (getResources().getString(R.string.tag_touch_highlight_color).equals(getTag()))
            setBackgroundColor(Color.TRANSPARENT, ColorUtil.lighter(SeiMaisApplication.getInstance().getColorUtil().getHighlightColor(), 0.2f));
        else
            setBackgroundColor(Color.TRANSPARENT);
    }

    @SuppressWarnings("deprecation")
    public void setBackgroundColor(int color, int colorPressed) {
        // setBackground exists from API 16; older versions fall back to the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(ColorUtil.getBackgroundColor(color, colorPressed));
        else
            setBackgroundDrawable(ColorUtil.getBackgroundColor(color, colorPressed));
    }

    /**
     * Every single-colour call, including those from subclasses, gets a pressed colour.
     * Transparent pairs with #33FFFFFF, white at alpha 0x33, about 20% opacity, since lightening
     * transparent would not show; any other colour pairs with itself lightened by 0.2.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (color == Color.TRANSPARENT)
            setBackgroundColor(color, Color.parseColor("#33FFFFFF"));
        else
            setBackgroundColor(color, ColorUtil.lighter(color, 0.2f));
    }
}
