/*
 * A LinearLayout filled with the app's menu background colour at a given transparency. The
 * transparency comes from the shadowTransparency XML attribute, or
 * ColorUtil.DEFAULT_SHADOW_TRANSPARENCY when the attribute or the whole attribute set is absent.
 * Each constructor calls init, which reads the attributes first and then sets the background. The
 * layout editor gets the fixed transparent_black colour instead.
 */
package com.fennenor.app.ui.viewgroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class TransparentLinearLayout extends LinearLayout {

    /**
     * Holds the default until applyAttrs replaces it; init reads it only after that call.
     */
    private float mShadowTransparency = ColorUtil.DEFAULT_SHADOW_TRANSPARENCY;

    public TransparentLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public TransparentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TransparentLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    /**
     * Code-built instances pass null attrs and keep the default, as does XML that omits the
     * attribute.
     */
    private void applyAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs,
                    R.styleable.Transparency, 0, 0);

            mShadowTransparency = styledAttrs.getFloat(R.styleable.Transparency_shadowTransparency, ColorUtil.DEFAULT_SHADOW_TRANSPARENCY);

            styledAttrs.recycle();
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Has to run before the colour is built, or the XML transparency would be ignored.
        applyAttrs(attrs);

        if (isInEditMode()) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_black));
        } else {
            ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();
            // ColorUtil produces a hex colour string from the menu colour and the transparency,
            // and Color.parseColor turns it back into the int that setBackgroundColor takes.
            String alphaColor = ColorUtil.getTransparencyHexString(colorUtil.getMenuBackgroundColor(), mShadowTransparency);
            setBackgroundColor(Color.parseColor(alphaColor));
        }
    }
}
