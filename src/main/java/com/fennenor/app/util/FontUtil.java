/*
 * Picks one of three Roboto Condensed font resources for a text view or button, either from a
 * style number or from the fontType attribute in a view's XML attributes, falling back to the
 * regular face.
 */
package com.fennenor.app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fennenor.app.R;

public class FontUtil {

    public static final class FontStyle {
        public static final int Normal = 0;
        public static final int Bold = 1;
        public static final int Light = 2;
    }

    /**
     * Without attributes, as for a view built in code, the regular face is used. The TypedArray is
     * recycled before the font lookup.
     */
    public static Typeface getTypeface(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return getTypeface(context, FontStyle.Normal);
        }

        // A missing value gives Normal.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);
        int style = a.getInteger(R.styleable.FontTextView_fontType, FontStyle.Normal);
        a.recycle();

        return getTypeface(context, style);
    }

    /**
     * Any number other than Bold or Light gives the regular face.
     */
    public static Typeface getTypeface(Context context, int fontStyle) {
        switch (fontStyle) {
            case FontStyle.Bold: {
                return ResourcesCompat.getFont(context, R.font.roboto_condensed_bold);
            }

            case FontStyle.Light: {
                return ResourcesCompat.getFont(context, R.font.roboto_condensed_light);
            }

            default: {
                return ResourcesCompat.getFont(context, R.font.roboto_condensed_regular);
            }
        }
    }

    /**
     * Returns the same view so calls can be chained.
     */
    public static TextView setFont(TextView textView, AttributeSet attrs) {
        textView.setTypeface(getTypeface(textView.getContext(), attrs));
        return textView;
    }

    public static Button setFont(Button button, AttributeSet attrs) {
        button.setTypeface(getTypeface(button.getContext(), attrs));
        return button;
    }
}
