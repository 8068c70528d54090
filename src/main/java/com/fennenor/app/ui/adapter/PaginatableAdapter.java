package com.fennenor.app.ui.adapter;

import android.widget.BaseAdapter;

/**
 * List adapter for results that arrive in pages: getCount() is what is loaded, getTotalResults()
 * what the server reported.
 */
public abstract class PaginatableAdapter extends BaseAdapter {

    public abstract int getTotalResults();
}
