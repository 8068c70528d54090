/*
 * EditText that calls FontUtil.setFont on itself after each superclass constructor, passing the
 * inflated XML attributes when it has them and null from the code-only constructor.
 */
package com.fennenor.app.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.fennenor.app.util.FontUtil;

public class EditText extends AppCompatEditText{

    public EditText(Context context) {
        super(context);
        FontUtil.setFont(this, null);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtil.setFont(this, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontUtil.setFont(this, attrs);
    }
}
