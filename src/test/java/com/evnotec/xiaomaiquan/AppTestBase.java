package com.evnotec.xiaomaiquan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.net.NetConfig;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app as its users do: the backend stand-in in-process on this machine, NetConfig
 * pointed at it, the app started from its launcher intent, activities followed as they start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        backend.start();
        NetConfig.HTTP_PROTOCAL = "http://";
        NetConfig.HTTP_HOST = "127.0.0.1";
        NetConfig.HTTP_PORT = backend.getHttpPort();
        NetConfig.TCP_HOST = "127.0.0.1";
        NetConfig.TCP_PORT = backend.getTcpPort();
        NetConfig.WEB_DEV_ENV = backend.baseUrl();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopBackend() {
        SessionManager.getInstance().clearSession();
        idle(100);
        backend.stop();
    }

    /** Runs the main looper for about {@code ms} of real and looper time. */
    protected static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            sleep(5);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until {@code condition} holds, failing after 15 s. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            sleep(5);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the app from the launcher intent that the manifest declares. */
    protected Activity startApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", launch);
        return launch(launch);
    }

    /** Creates, starts and resumes the activity that {@code intent} names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            idle(50);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows the next activity that the app started, or fails. */
    protected <T extends Activity> T next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return launch(intent);
    }

    /** Clicks a view as a person would: past the app's double-click guard. */
    protected static void click(View view) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
        idle(50);
    }
}
