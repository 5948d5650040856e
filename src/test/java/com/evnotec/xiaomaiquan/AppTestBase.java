package com.evnotec.xiaomaiquan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotec.xiaomaiquan.bean.UserInfoBean;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.login.RegisterConfirmPresenter;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.NetConfig;
import com.evnotec.xiaomaiquan.utils.finic.LoginFinic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import io.reactivex.schedulers.Schedulers;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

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
        DeviceMedia.rows.clear();
        // Native graphics (robolectric.properties) looks up its NIO buffer classes once, at the
        // first buffer copy; done first from a background decoder thread, the lookup fails and
        // aborts the JVM. One copy here makes it happen on the test thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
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
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18); // 1 GB free
    }

    /** Activities launched by this test; destroyed after it so none of them reacts to a later test's events. */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    @After
    public void stopBackend() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            ActivityController<?> c = launched.get(i);
            try {
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            } catch (Throwable e) {
                // an activity that can't pass through its end states is left as it is
            }
        }
        launched.clear();
        SessionManager.getInstance().clearSession();
        idle(100);
        backend.stop();
    }

    /** Fixture: another user's account, made in the backend (not through the app); returns its id. */
    protected long createUser(String phone, String nickname, int gender) {
        return backend.createUser(phone, nickname, gender);
    }

    /**
     * Logs the app in as the account of {@code phone} (made first if new) through the calls the
     * login screens make (Account/smscode, Account/checkcode, session stored as LoginCodeActivity
     * stores it) and waits until IM is connected; returns the user id.
     */
    protected long loginAs(String phone) {
        if (backend.getUserId(phone) == 0) {
            createUser(phone, "用户" + phone.substring(7), 1);
        }
        int type = CommonHttpApi.requestSmsCode(phone, 4, 0).subscribeOn(Schedulers.io()).blockingFirst().type;
        AtomicReference<Object> result = new AtomicReference<>();
        RegisterConfirmPresenter presenter = new RegisterConfirmPresenter(app);
        presenter.setOnRequestBackListener(new RegisterConfirmPresenter.OnRequestBackListener() {
            @Override
            public void onRequestSuccess(UserInfoBean userInfoBean) {
                result.set(userInfoBean);
            }

            @Override
            public void onRequestError(ApiException throwable) {
                result.set(throwable);
            }
        });
        presenter.checkcode(phone, backend.getLastSmsCode(phone), type, null, null, 0);
        waitUntil("Account/checkcode", () -> result.get() != null);
        if (!(result.get() instanceof UserInfoBean)) {
            throw new AssertionError("login failed: " + result.get());
        }
        LoginFinic.over();
        SessionManager.getInstance().setSession(UserInfo.valueOf((UserInfoBean) result.get()));
        long uid = SessionManager.getInstance().getSessionUserId();
        waitUntil("IM connected", () -> backend.isImOnline(uid));
        return uid;
    }

    /** Runs the main looper for about {@code ms} of real and looper time. */
    protected static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        long looperMs = 0;
        do {
            runLooper(10);
            looperMs += 10;
            sleep(5);
        } while (System.currentTimeMillis() < end || looperMs < ms); // both, also on a loaded machine
        runLooper(0);
    }

    /**
     * Runs the main looper's tasks due within {@code ms} of looper time one by one. As on a device,
     * the clock moves on (1 ms per 20 tasks due at once), so a task re-posting itself until some
     * time has passed ends, and so does this.
     */
    private static void runLooper(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        for (int n = 1; ; n++) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            long now = SystemClock.uptimeMillis();
            if (next == 0 || next > end || now > end) {
                break;
            }
            if (next > now) {
                SystemClock.setCurrentTimeMillis(next);
            } else if (n % 20 == 0) {
                ShadowSystemClock.advanceBy(1, TimeUnit.MILLISECONDS);
            }
            looper.runOneTask();
        }
        if (SystemClock.uptimeMillis() < end) {
            SystemClock.setCurrentTimeMillis(end);
        }
    }

    /** Runs the main looper until {@code condition} holds, failing after 15 s. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            runLooper(10);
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
            launched.add(controller);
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
        runLooper(1000);
        view.performClick();
        idle(50);
    }

    /** The device's media index (MediaStore) answers the rows added by addMedia, newest first. */
    public static class DeviceMedia extends ContentProvider {
        static final List<Map<String, Object>> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows) {
                if (!uri.getPath().contains("/images/") || String.valueOf(row.get("mime_type")).startsWith("image/")) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Puts a file in the device's DCIM folder and indexes it in MediaStore (with the size and length
     * given); returns the file. The first one of a test registers the index.
     */
    public static File addMedia(String name, byte[] data, String mime, int width, int height, long durationMs) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        Map<String, Object> row = new HashMap<>();
        row.put("_data", file.getPath());
        row.put("_size", file.length());
        row.put("width", width);
        row.put("height", height);
        row.put("mime_type", mime);
        row.put("title", name);
        row.put("date_added", 1000 - DeviceMedia.rows.size());
        row.put("_id", DeviceMedia.rows.size() + 1);
        row.put("duration", durationMs);
        row.put("bucket_display_name", "DCIM");
        row.put("bucket_id", 1);
        if (DeviceMedia.rows.isEmpty()) {
            Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        }
        DeviceMedia.rows.add(row);
        return file;
    }

    /** Fails unless {@code view} is shown, with a width and a height, wholly inside its window. */
    protected static void assertOnScreen(String what, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0 || at[0] < 0 || at[1] < 0
                || at[0] + view.getWidth() > root.getWidth() || at[1] + view.getHeight() > root.getHeight()) {
            fail(what + " is not shown whole in the window: " + (view.isShown() ? "" : "hidden, ") + view.getWidth() + "x"
                    + view.getHeight() + " at " + at[0] + "," + at[1] + " in " + root.getWidth() + "x" + root.getHeight());
        }
    }

    /** Fails unless {@code view} is on screen (assertOnScreen) with room for all its text beside its icons. */
    protected static void assertTextWhole(String what, TextView view) {
        assertOnScreen(what, view);
        android.text.Layout text = view.getLayout();
        int width = view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
        int height = view.getHeight() - view.getTotalPaddingTop() - view.getTotalPaddingBottom();
        if (text.getLineWidth(0) > width + 0.5f || text.getHeight() > height) {
            fail(what + " is cut: its text needs " + text.getLineWidth(0) + "x" + text.getHeight() + ", has " + width + "x" + height);
        }
    }

    private int shot;

    /** Saves the activity's window as drawn to target/screens/NN-name.png, with its view tree in NN-name.txt. */
    protected void save(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            tree(root, "", out);
        }
        System.out.println("[screen] saved " + new File(dir, name + ".png").getAbsolutePath());
    }

    private static void tree(View view, String indent, PrintWriter out) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tree(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
