package com.evnotec.xiaomaiquan.publish;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evnotec.xiaomaiquan.AppTestBase;
import com.evnotec.xiaomaiquan.R;

/** Publishing as a logged-in user: from the feed's publish button to PublishMainActivity. */
public abstract class PublishTestBase extends AppTestBase {

    protected long uid;
    protected Activity main;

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
