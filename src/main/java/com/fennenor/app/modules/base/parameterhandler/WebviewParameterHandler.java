package com.fennenor.app.modules.base.parameterhandler;

import android.content.Context;
import android.content.Intent;

/**
 * Lets a helper that serves a web page request use the hosting fragment's context, strings,
 * permission requests and activity results.
 */
public interface WebviewParameterHandler {

    String getString(int resId);

    void requestPermissions(String[] permissions, int requestCode);

    Context getContext();

    void startActivityForResult(Intent intent, int requestCode);
}
