package com.evnotec.xiaomaiquan.publish;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.AppTestBase;
import com.evnotec.xiaomaiquan.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import standin.media.SilentAudio;

/** Publishing as a logged-in user: from the feed's publish button to PublishMainActivity. */
public abstract class PublishTestBase extends AppTestBase {

    protected long uid;
    protected Activity main;

    /** MediaPlayer reads a local file's length as the device's decoder would. */
    @Before
    public void mediaLengths() {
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
