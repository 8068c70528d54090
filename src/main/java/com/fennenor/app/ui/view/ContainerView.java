package com.fennenor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain view (a line or a block of color) that ColorUtil fills with the container color of its
 * foreground tag, through its background.
 */
public class ContainerView extends View {

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
