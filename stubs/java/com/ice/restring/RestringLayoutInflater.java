// Part of the Restring stand-in (the real com.ice.restring library is not served here): an
// inflater that gives inflated TextViews the strings set for the current language.
package com.ice.restring;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;

class RestringLayoutInflater extends LayoutInflater {

    private static final String[] WIDGET_PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    RestringLayoutInflater(LayoutInflater original, Context newContext) {
        super(original, newContext);
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new RestringLayoutInflater(this, newContext);
    }

    /**
     * Short tags name framework widgets; they are looked for in the widget packages before
     * android.view.
     */
    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : WIDGET_PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return super.onCreateView(name, attrs);
    }

    /**
     * Layout texts are resolved before any view code runs, so a text (or hint) equal to a bundled
     * string whose name has a set string is swapped afterwards.
     */
    @Override
    public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
        View view = super.inflate(parser, root, attachToRoot);
        Resources resources = getContext().getResources();
        if (resources instanceof RestringResources) {
            Map<String, String> replacements =
                    ((RestringResources) resources).getReplacements(getContext().getPackageName());
            if (!replacements.isEmpty()) {
                replaceTexts(view, replacements);
            }
        }
        return view;
    }

    private static void replaceTexts(View view, Map<String, String> replacements) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText() == null ? null : replacements.get(textView.getText().toString());
            if (text != null) {
                textView.setText(text);
            }
            String hint = textView.getHint() == null ? null : replacements.get(textView.getHint().toString());
            if (hint != null) {
                textView.setHint(hint);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                replaceTexts(group.getChildAt(i), replacements);
            }
        }
    }
}
