package com.fennenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fennenor.app.api.model.Packages;
import com.fennenor.app.util.FileUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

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

    /**
     * Signs ana in to acme as the app stores it, and unzips the given packages from the stand-in.
     * The response cache is emptied first: its database outlives each test's application.
     */
    protected static void signIn(Packages.Package... packages) {
        SeiMaisApplication app = SeiMaisApplication.getInstance();
        app.getApiDbHelper().clear();
        app.getAppPreferences().setContainerToken("acme-session-5f1c").setAuthToken("auth-ana-acme")
                .setPublicToken("pub-ana-acme");
        for (Packages.Package p : packages) {
            assertTrue(app.getAppAssetsManager().updatePackageSync(p,
                    System.getProperty("fennenor.api.url") + "packages/" + p.name + "-0.zip",
                    new FileUtil.ProgressUpdate() {
                        @Override
                        public void progress(long bytesCopied) {
                        }
                    }));
        }
    }

    /** From now on, the app's requests to the stand-in path (such as "api/sso/login") answer with the HTTP status. */
    protected static void answerWithStatus(String path, int status) {
        SeiMaisApplication app = SeiMaisApplication.getInstance();
        Retrofit retrofit = app.getRetrofit();
        OkHttpClient client = ((OkHttpClient) retrofit.callFactory()).newBuilder().addInterceptor(chain ->
                !chain.request().url().encodedPath().endsWith("/" + path) ? chain.proceed(chain.request())
                        : new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                                .code(status).message("Error").body(ResponseBody.create(null, "")).build()).build();
        ReflectionHelpers.setField(app, "mRetrofit", retrofit.newBuilder().client(client).build());
    }

    /** The next started activity's class, or the URL a browser intent opens. */
    protected static String next() {
        Intent intent = shadowOf(SeiMaisApplication.getInstance()).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    /** Waits for the next started activity and checks that it is of the given class. */
    protected static Intent nextStarted(Class<?> activity) {
        waitUntil(() -> shadowOf(SeiMaisApplication.getInstance()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(SeiMaisApplication.getInstance()).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
