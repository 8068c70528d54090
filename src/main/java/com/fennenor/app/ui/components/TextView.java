/*
 * TextView that calls FontUtil.setFont on itself after each superclass constructor, passing the
 * inflated XML attributes when it has them and null from the code-only constructor.
 */
package com.fennenor.app.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fennenor.app.util.FontUtil;

public class TextView extends AppCompatTextView{

    public TextView(Context context) {
        super(context);
        FontUtil.setFont(this, null);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtil.setFont(this, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontUtil.setFont(this, attrs);
    }
}
