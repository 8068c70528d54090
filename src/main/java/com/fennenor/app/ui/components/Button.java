/*
 * Button that runs FontUtil.setFont on itself after each superclass constructor; the code-only
 * constructor passes null because it has no XML attribute set, while the others pass the inflated
 * attributes.
 */
package com.fennenor.app.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.fennenor.app.util.FontUtil;

public class Button extends AppCompatButton{

    public Button(Context context) {
        super(context);
        FontUtil.setFont(this, null);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtil.setFont(this, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontUtil.setFont(this, attrs);
    }
}
