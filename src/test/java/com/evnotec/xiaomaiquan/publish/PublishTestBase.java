package com.evnotec.xiaomaiquan.publish;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.AppTestBase;
import com.evnotec.xiaomaiquan.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import standin.media.SilentAudio;

/** Publishing as a logged-in user: from the feed's publish button to PublishMainActivity. */
@Config(shadows = PublishTestBase.DeviceDecoder.class)
public abstract class PublishTestBase extends AppTestBase {

    protected long uid;
    protected Activity main;

    /** The device's decoder: MediaMetadataRetriever reads an MP4 file's length (mvhd) and picture size (tkhd). */
    @Implements(MediaMetadataRetriever.class)
    public static class DeviceDecoder extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            try {
                readBoxes(Files.readAllBytes(Paths.get(path)), 0, (int) new File(path).length(), path);
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
            super.setDataSource(path);
        }

        private static void readBoxes(byte[] b, int from, int to, String path) {
            ByteBuffer buf = ByteBuffer.wrap(b);
            for (int i = from, size; i + 8 <= to && (size = buf.getInt(i)) >= 8; i += size) {
                String type = new String(b, i + 4, 4, StandardCharsets.US_ASCII);
                if (type.equals("moov") || type.equals("trak")) {
                    readBoxes(b, i + 8, i + size, path);
                } else if (type.equals("mvhd")) {
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(buf.getInt(i + 24) * 1000L / buf.getInt(i + 20)));
                } else if (type.equals("tkhd") && buf.getInt(i + 84) != 0) {
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(buf.getInt(i + 84) >> 16));
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(buf.getInt(i + 88) >> 16));
                }
            }
        }
    }

    /** MediaPlayer reads a local file's length as the device's decoder would. */
    @Before
    public void mediaLengths() {
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                byte[] data = SilentAudio.readAll(new FileInputStream((String) ReflectionHelpers.getField(source, "dataSource")));
                return new ShadowMediaPlayer.MediaInfo((int) SilentAudio.durationMs(data), 0);
            } catch (IOException e) {
                return null;
            }
        });
    }

    /** Like waitUntil, but moves the looper clock 250 ms a step (for the app's own progress timers). */
    protected static void waitTicking(String what, BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 400) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            idle(10);
        }
    }

    /** Logs in, starts the app and taps publish; returns PublishMainActivity (on its shoot tab). */
    protected Activity openPublish() {
        uid = loginAs("13900000001");
        Activity splash = startApp();
        click(splash.findViewById(R.id.btn_enter));
        main = next();
        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        click(main.findViewById(R.id.publish_view));
        next();
        return next();
    }

    /** Waits until MainActivity's upload bar shows the title (上传成功 / 上传失败). */
    protected void waitForUpload(String title) {
        View bar = main.findViewById(R.id.publish_load_view);
        waitUntil(title, () -> bar.isShown() && text(bar).contains(title));
    }

    protected static View fragmentView(Activity activity, Class<?> cls) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Opens the music dialog from its label; checks that its search field, 关闭 and tabs are on screen. */
    protected static View openMusic(View label) {
        View root = label.getRootView();
        click(label);
        waitUntil("Music/index", () -> row(root, "夏夜") != null);
        View close = root.findViewById(R.id.btn_close);
        assertOnScreen("搜索音乐", ((View) close.getParent()).findViewById(R.id.mEditText));
        assertOnScreen("关闭", close);
        assertOnScreen("发现音乐 / 我的收藏", root.findViewById(R.id.mMyTabLaypoutView));
        return root;
    }

    /** Once a tap on a track has slid in its 使用 button: 使用 is on screen; taps it. */
    protected static void tapUse(View track) {
        idle(600);
        View use = track.findViewById(R.id.use_bt);
        assertOnScreen("使用", use);
        click(use);
    }

    /** Chooses 夏夜 in the music dialog opened from the label: scrolls to it, taps it and its 使用. */
    protected static void useTrackFrom(View label) {
        View track = row(openMusic(label), "夏夜");
        track.requestRectangleOnScreen(new Rect(0, 0, track.getWidth(), track.getHeight()), true);
        click(track);
        tapUse(track);
        waitUntil("夏夜 used", () -> text(label).contains("夏夜"));
    }

    /** The list row (the RecyclerView's child) that shows the text, or null. */
    protected static View row(View root, String shown) {
        if (root instanceof TextView && shown.contentEquals(((TextView) root).getText()) && root.isShown()) {
            View v = root;
            while (v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) {
                v = (View) v.getParent();
            }
            return v.getParent() instanceof RecyclerView ? v : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view around the text shown. */
    protected static void clickText(View root, String shown) {
        View v = find(root, shown);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("nothing to click at " + shown);
        }
        click(v);
    }

    private static View find(View root, String shown) {
        if (root instanceof TextView && shown.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Fails unless the view ends above the publish tab bar. */
    protected static void assertAboveTabs(String what, View v) {
        int[] at = new int[2], bar = new int[2];
        v.getLocationInWindow(at);
        v.getRootView().findViewById(R.id.publish_view).getLocationInWindow(bar);
        assertTrue(what + " ends at " + (at[1] + v.getHeight()) + ", the tabs start at " + bar[1], at[1] + v.getHeight() <= bar[1]);
    }

    /** All text shown in the view and its children. */
    protected static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(text(((ViewGroup) v).getChildAt(i))).append(' ');
            }
        }
        return sb.toString();
    }
}
