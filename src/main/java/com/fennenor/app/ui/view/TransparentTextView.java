/*
 * Text view whose background is the menu background colour with the default shadow transparency
 * and whose text uses the menu text colour, both from the application's colour helper. In the
 * layout editor it uses a colour resource instead. The two shorter constructors delegate to the
 * full one.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

public class TransparentTextView extends ContainerTextView {

    public TransparentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout editor has no application instance, so the preview cannot reach the colour
        // helper.
        if (isInEditMode()) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_black));
        } else {
            setBackgroundColor(Color.parseColor(ColorUtil.getTransparencyHexString(SeiMaisApplication.getInstance().getColorUtil().getMenuBackgroundColor(), ColorUtil.DEFAULT_SHADOW_TRANSPARENCY)));
            setTextColor(SeiMaisApplication.getInstance().getColorUtil().getMenuTextColor());
        }
    }

    public TransparentTextView(Context context, AttributeSet attrs) {
        // A defStyle of 0 applies no default style attribute.
        this(context, attrs, 0);
    }

    public TransparentTextView(Context context) {
        this(context, null);
    }

}
