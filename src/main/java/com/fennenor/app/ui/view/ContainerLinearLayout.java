package com.fennenor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fennenor.app.util.ColorUtil;

/**
 * LinearLayout that repaints itself with the container color of its tag (a foreground tag colors
 * the background). Untagged layouts keep their XML background.
 */
public class ContainerLinearLayout extends LinearLayout implements ContainerAwareView {

    public ContainerLinearLayout(Context context) {
        super(context);
        init();
    }

    public ContainerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainerLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (isInEditMode())
            return;

        onContainerUpdated();
    }

    @Override
    public void onContainerUpdated() {
        ColorUtil.replaceColorsByTag(this);
    }
}
