/*
 * A TouchableLinearLayout filled with the app's menu background colour at a transparency read from
 * the shadowTransparency attribute. The superclass constructor sets its own background first, and
 * this class's init then replaces it. Because setBackgroundColor(int) resolves to the
 * TouchableLinearLayout override, the translucent colour gets a pressed state lightened by 0.2
 * rather than a flat fill.
 */
package com.fennenor.app.ui.viewgroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class TransparentTouchableLinearLayout extends TouchableLinearLayout {

    /**
     * The initializer runs after the superclass constructor finishes, so the default is in place
     * before init reads attributes. Its value is always set before the background is built.
     */
    private float mShadowTransparency = ColorUtil.DEFAULT_SHADOW_TRANSPARENCY;

    public TransparentTouchableLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public TransparentTouchableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TransparentTouchableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    /**
     * Null attrs from the code-only constructor, or a missing attribute, keep
     * DEFAULT_SHADOW_TRANSPARENCY.
     */
    private void applyAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs,
                    R.styleable.Transparency, 0, 0);

            mShadowTransparency = styledAttrs.getFloat(R.styleable.Transparency_shadowTransparency, ColorUtil.DEFAULT_SHADOW_TRANSPARENCY);

            styledAttrs.recycle();
        }
    }

    /**
     * The edit-mode colour also goes through the touchable override, so even transparent_black
     * gets a lightened pressed state. applyAttrs has to come first for the XML value to take
     * effect.
     */
    private void init(Context context, AttributeSet attrs) {
        applyAttrs(attrs);

        if (isInEditMode()) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_black));
        } else {
            ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();
            String alphaColor = ColorUtil.getTransparencyHexString(colorUtil.getMenuBackgroundColor(), mShadowTransparency);
            setBackgroundColor(Color.parseColor(alphaColor));
        }
    }
}
