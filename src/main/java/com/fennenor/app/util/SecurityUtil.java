package com.fennenor.app.util;

import android.content.Context;

/**
 * Created by BaseFragment for every fragment; no fragment calls anything on it yet.
 */
public class SecurityUtil {

    public SecurityUtil(Context context) {
    }
}
