package com.fennenor.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Base of the app's tests: the backend stand-in runs on a free local port, and the app's base URL
 * setting points at it before the application is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected static Backend sBackend;

    @BeforeClass
    public static void startBackend() throws IOException {
        sBackend = Backend.start(0);
        System.setProperty("fennenor.api.url", "http://127.0.0.1:" + sBackend.port() + "/");
    }

    @AfterClass
    public static void stopBackend() {
        sBackend.stop();
    }

    /**
     * Runs the main looper until the condition holds, so that io-thread and HTTP work can finish.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
