/*
 * Text view that works as a spinner. A click opens PopupMessage's spinner dialog over mAdapter,
 * and the chosen position becomes the displayed text and selectedIndex before the listener is
 * told. setList must be called before a click so that mAdapter is not null. The hint gives the
 * dialog its title, so a hint must be set.
 */
package com.fennenor.app.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.util.PopupMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Spinner-like text view that picks its value from a dialog
 */
public class ContainerSpinner extends AppCompatTextView {

    private ArrayAdapter mAdapter;

    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;

    /**
     * -1 means nothing is selected, and getSelectedItem then returns null.
     */
    private int selectedIndex = -1;

    public ContainerSpinner(Context context) {
        super(context);
        setDefaults(null);
    }

    public ContainerSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDefaults(attrs);
    }

    public ContainerSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setDefaults(attrs);
    }

    /**
     * A new adapter clears the displayed text and the selection.
     */
    private void setAdapter(ArrayAdapter adapter) {
        // Clearing the text and index keeps a choice from the old list from showing against the
        // new one.
        setText(null);
        selectedIndex = -1;
        mAdapter = adapter;
    }

    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    /**
     * Creates an adapter for list view
     *
     * @param objects items to show
     */
    public void setList(List objects) {

        //Update the list with container text color
        final int rowItemColor = SeiMaisApplication.getInstance().getColorUtil().getMenuTextColor();

        // simple_list_item_1 holds a single TextView with id text1, which getView looks up.
        setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, objects) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows may be recycled through convertView, so the colour is set on every call.
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                tv.setTextColor(rowItemColor);
                return view;
            }
        });
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    protected void setDefaults(AttributeSet attrs) {

        if (this.isInEditMode()) {
            return;
        }

        setFocusable(false);
        // The dialog is subscribed on the io scheduler, and results come back on the main thread
        // so setText runs on the UI thread.
        setOnClickListener(view -> PopupMessage.showSpinnerDialog(getContext(), getHint().toString(), mAdapter)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(position -> {
                    // The displayed text is the item's toString.
                    setText(mAdapter.getItem(position).toString());
                    selectedIndex = position;
                    if (mOnItemSelectedListener != null) {
                        // No AdapterView exists, so the parent and view are passed as null;
                        // ArrayAdapter's getItemId returns the position.
                        mOnItemSelectedListener.onItemSelected(null, null, position, mAdapter.getItemId(position));
                    }
                }));

        Typeface robotoCondensedRegular = ResourcesCompat.getFont(getContext(), R.font.roboto_condensed_regular);
        this.setTypeface(robotoCondensedRegular);
    }

    public Object getSelectedItem() {
        // Returns null when nothing is selected; otherwise needs mAdapter to be set.
        return selectedIndex == -1 ? null : mAdapter.getItem(selectedIndex);
    }
}
