/*
 * Image view that recolours itself once, at construction, with ColorUtil.replaceColorsByTag. The
 * shorter constructors chain to the three-argument one, and the layout editor skips recolouring.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.fennenor.app.util.ColorUtil;

public class ContainerImageView extends AppCompatImageView {

    public ContainerImageView(Context context) {
        this(context, null);
    }

    public ContainerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContainerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (this.isInEditMode()) {
            return;
        }

        ColorUtil.replaceColorsByTag(this);
    }
}
