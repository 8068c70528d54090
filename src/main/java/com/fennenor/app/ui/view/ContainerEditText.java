/*
 * Makes sure the field has a color tag, both when it is built and whenever the container colors
 * change, then has ColorUtil recolor it by that tag.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fennenor.app.R;
import com.fennenor.app.ui.components.EditText;
import com.fennenor.app.util.ColorUtil;

/**
 * Container-aware edit text: its text takes the color of its tag, the app text color when
 * untagged.
 */
public class ContainerEditText extends EditText implements ContainerAwareView {

    public ContainerEditText(Context context) {
        super(context);
        init();
    }

    public ContainerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In the layout editor preview the field keeps its XML colors.
        if (isInEditMode())
            return;

        onContainerUpdated();
    }

    @Override
    public void onContainerUpdated() {
        // The default tag is set only when no tag exists, so a tag from XML or from an earlier
        // call is kept.
        if (getTag() == null) {
            setTag(getResources().getString(R.string.tag_app_text_color));
        }
        ColorUtil.replaceColorsByTag(this);
    }
}
