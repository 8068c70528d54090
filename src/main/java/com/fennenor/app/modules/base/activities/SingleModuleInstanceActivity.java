/*
 * Keeps one module activity alive at a time. Each instance takes a fresh id from a process-wide
 * counter on creation and on every new intent, then broadcasts its class name and id. Each
 * instance that receives the broadcast finishes itself unless it is the sender. A home activity
 * survives unless the sender is another instance of its own class. onCreate also calls
 * NavigationManager.restart when the container token or the auth token is missing.
 */
package com.fennenor.app.modules.base.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fennenor.app.activities.HeaderActivity;
import com.fennenor.app.activities.ModuleInteractionListener;
import com.fennenor.app.manager.NavigationManager;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class SingleModuleInstanceActivity extends HeaderActivity
        implements ModuleInteractionListener {

    private static final String TAG = "SingleModuleInstance";

    private int mInstanceId = 0;
    private BroadcastReceiver moduleSwitchBroadCastReceiver;
    /**
     * This counter is static, so ids are unique across all subclasses in the process. It starts at
     * 0, so the first id is 1, and -1 in the receiver means that no id was sent.
     */
    private static AtomicInteger activityCounter = new AtomicInteger(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstanceId = activityCounter.addAndGet(1);

        // onCreate goes on after restart, so the receiver is still registered and the broadcast is
        // still sent.
        if (!mPreferences.hasContainerToken() ||
            !mPreferences.hasAuthToken()) {
                NavigationManager.restart(this);
        }

        moduleSwitchBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // For example, a home activity with id 3 finishes when it receives its own class
                // with id 5, but ignores any other class. Any other activity finishes on every
                // broadcast that is not its own.
                String activityClass = intent.getStringExtra("activityClass");
                int activityId = intent.getIntExtra("activityId", -1);

                String currentActivityName = SingleModuleInstanceActivity.this.getClass().getCanonicalName();
                if (currentActivityName.equals(activityClass) && activityId == mInstanceId) {
                    //skip -- it's me!
                    return;
                }

                if (isHomeActivity()) {
                    if (currentActivityName.equals(activityClass) && activityId != mInstanceId) { //same class, different instance
                        finish();
                    }
                    return;
                }

                //if it get here, means: this is not the Home Activity, then finish this activity!
                finish();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_MODULE_SWITCH");
        // The receiver must be registered before sendActionModuleSwitched runs; sendBroadcast
        // delivers asynchronously, so this instance also receives its own broadcast and skips it
        // by the id check.
        registerReceiver(moduleSwitchBroadCastReceiver, intentFilter);

        sendActionModuleSwitched();
    }

    private void sendActionModuleSwitched() {
        Intent intent = new Intent();
        intent.putExtra("activityClass", getClass().getCanonicalName());
        intent.putExtra("activityId", mInstanceId);
        intent.setAction("com.package.ACTION_MODULE_SWITCH");
        sendBroadcast(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new id makes the broadcast announce this instance again, so the other module
        // activities finish. The id is updated before sending, so this instance's own receiver
        // still matches it and skips it.
        mInstanceId = activityCounter.addAndGet(1);
        sendActionModuleSwitched();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy runs.
        if (moduleSwitchBroadCastReceiver != null) {
            unregisterReceiver(moduleSwitchBroadCastReceiver);
        }
        super.onDestroy();
    }

}
