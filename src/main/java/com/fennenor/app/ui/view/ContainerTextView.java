/*
 * Text view that colours itself by tag through ColorUtil and can render its text as HTML. init
 * reads parseHtml, sets the XML text again through updateText, and then, outside the layout
 * editor, repaints through onContainerUpdated. An untagged view is given the app-text-colour tag.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;

import com.fennenor.app.R;
import com.fennenor.app.ui.components.TextView;
import com.fennenor.app.util.ColorUtil;
import com.fennenor.app.util.Optional;

/**
 * Container-aware text view
 */
public class ContainerTextView extends TextView implements ContainerAwareView {

    private boolean mParseHtml;

    public ContainerTextView(Context context) {
        super(context, null);
        // An empty Optional means there are no attributes, so parseHtml stays false.
        init(new Optional<>(null));
    }

    public ContainerTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(new Optional<>(attrs));
    }

    public ContainerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(new Optional<>(attrs));
    }

    private void init(Optional<AttributeSet> attrs) {

        if(!attrs.isEmpty()) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs.get(), R.styleable.ContainerTextView, 0, 0);
            mParseHtml = attributes.getBoolean(R.styleable.ContainerTextView_parseHtml, false);
            // Sets the XML text again now that mParseHtml is known; with parseHtml, "<b>Hi</b>"
            // then shows as bold "Hi".
            updateText(getText());
            attributes.recycle();
        }

        if(isInEditMode())
            return;

        onContainerUpdated();
    }

    public void updateText(CharSequence text){
        // text must not be null, since toString is called on it.
        CharSequence charSequence = mParseHtml? Html.fromHtml(text.toString()) : text;
        setText(charSequence);
    }

    public void repaintColorsByTag(Object tag){
        // The fallback tag is stored on the view, so later repaints reuse it.
        if(tag == null){
            setTag(getResources().getString(R.string.tag_app_text_color));
        }
        else{
            setTag(tag);
        }
        ColorUtil.replaceColorsByTag(this);
    }

    @Override
    public void onContainerUpdated() {
        repaintColorsByTag(getTag());
    }
}
