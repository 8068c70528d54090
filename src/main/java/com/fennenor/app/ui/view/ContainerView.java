package com.fennenor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.ColorUtil;

/**
 * Plain view (a line or a block of color) filled with a container color: the color of its tag, or
 * the app text color when untagged. Foreground tags color it through its background.
 */
public class ContainerView extends View implements ContainerAwareView {

    public ContainerView(Context context) {
        super(context);
        init();
    }

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (isInEditMode())
            return;

        onContainerUpdated();
    }

    @Override
    public void onContainerUpdated() {
        if (getTag() == null) {
            setBackgroundColor(SeiMaisApplication.getInstance().getColorUtil().getAppTextColor());
        } else {
            ColorUtil.replaceColorsByTag(this);
        }
    }
}
