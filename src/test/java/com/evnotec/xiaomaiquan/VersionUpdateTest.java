/*
 * Checks MainActivity's version check. offer sets two system properties that the test backend
 * answers Common/initial with. openMain starts the app through the splash, and the tests wait for
 * the resulting dialog before acting on its buttons. An offer of 3.0.0 with a minimum of 2.9.2
 * gives the optional NotifyVersionUpdateDialog, and 3.1.0 with a minimum of 3.0.0 gives the forced
 * ForceVersionUpdateDialog. clearVersions removes the properties after every test, so later tests
 * get no offer.
 */
package com.evnotec.xiaomaiquan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotec.xiaomaiquan.common.FileDirManager;
import com.evnotec.xiaomaiquan.versionupdate.ForceVersionUpdateDialog;
import com.evnotec.xiaomaiquan.versionupdate.NotifyVersionUpdateDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's version check against the stand-in's Common/initial, its dialogs and the APK download. */
public class VersionUpdateTest extends AppTestBase {

    @After
    public void clearVersions() {
        System.clearProperty("backend.androidVersion");
        System.clearProperty("backend.androidMinVersion");
    }

    @Test
    public void optionalUpdateDownloadsApkAndOpensInstaller() throws Exception {
        offer("3.0.0", "2.9.2");
        openMain();
        Dialog dialog = waitForDialog(NotifyVersionUpdateDialog.class);
        View root = dialog.getWindow().getDecorView();
        assertNotNull(find(root, "V3.0.0"));
        TextView title = find(root, "发现新版本");
        assertOnScreen("发现新版本", title);
        // Draws the dialog into a bitmap and reads the pixel at the title's top-right corner. It
        // must be white, the background behind the title.
        Bitmap drawn = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(drawn));
        int[] at = new int[2];
        title.getLocationInWindow(at);
        assertEquals("behind the title's top right", Color.WHITE, drawn.getPixel(at[0] + title.getWidth() - 1, at[1]));
        // The label's parent handles the click, so the parent is clicked rather than the text.
        click((View) find(dialog.getWindow().getDecorView(), "立即更新").getParent());
        assertFalse(dialog.isShowing());

        // The installer intent must carry the APK MIME type and a content URI from the app's
        // FileProvider authority.
        Intent install = waitForInstaller();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".idonans.fileprovider", install.getData().getAuthority());
        File apk = new File(FileDirManager.getInstance().getApkCacheDir(), "3.0.0.apk");
        // The saved file must match, byte for byte, what the backend serves for that version.
        try (InputStream served = new URL(backend.baseUrl() + "/static/xiaomaiquan-3.0.0.apk").openStream()) {
            assertArrayEquals(readAll(served), Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndRefusesDownloadOnFullDisk() {
        offer("3.1.0", "3.0.0");
        // Only 1 << 10 of the 1 << 20 blocks are free and available, so the download's space check
        // fails.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 10, 1 << 10); // 4 MB free
        openMain();
        Dialog dialog = waitForDialog(ForceVersionUpdateDialog.class);
        assertNull(find(dialog.getWindow().getDecorView(), "不再提示"));
        // A back key press must leave the forced dialog showing.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        click((View) find(dialog.getWindow().getDecorView(), "立即更新").getParent());
        waitUntil("full-disk toast", () -> "剩余磁盘空间不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        idle(300);
        // No installer was started and no APK file was written.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(FileDirManager.getInstance().getApkCacheDir(), "3.1.0.apk").exists());
    }

    @Test
    public void ignoredVersionIsNotOfferedAgain() {
        offer("3.0.0", "2.9.2");
        openMain();
        Dialog dialog = waitForDialog(NotifyVersionUpdateDialog.class);
        click((View) find(dialog.getWindow().getDecorView(), "不再提示").getParent());
        assertFalse(dialog.isShowing());

        // Clearing the log makes the wait match only the second launch's VERSION_UPDATE entry,
        // which shows the version answer has arrived.
        ShadowLog.clear();
        openMain();
        waitUntil("version answer", () -> ShadowLog.getLogsForTag("VERSION_UPDATE").stream()
                .anyMatch(l -> l.msg.contains("updated_version:2 and_version:3.0.0")));
        idle(200);
        // The latest dialog is either the earlier one or some dialog other than a notify dialog,
        // so the ignored version was not offered again.
        assertFalse(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof NotifyVersionUpdateDialog);
    }

    /** Without the storage permission yet, 立即更新 asks for it (not the go-to-settings notice). */
    @Test
    public void firstUpdateWithoutStoragePermissionAsksForIt() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        offer("3.0.0", "2.9.2");
        MainActivity main = openMain();
        Dialog dialog = waitForDialog(NotifyVersionUpdateDialog.class);
        click((View) find(dialog.getWindow().getDecorView(), "立即更新").getParent());
        // The last permission request must ask for exactly WRITE_EXTERNAL_STORAGE.
        assertNotNull("permission asked", shadowOf(main).getLastRequestedPermission());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    private static void offer(String version, String minVersion) {
        System.setProperty("backend.androidVersion", version);
        System.setProperty("backend.androidMinVersion", minVersion);
    }

    private MainActivity openMain() {
        Activity splash = startApp();
        // When the splash shows its nav container, the enter button is clicked. Otherwise the test
        // idles 1200 ms for the splash to move on by itself.
        if (splash.findViewById(R.id.nav_container).getVisibility() == View.VISIBLE) {
            click(splash.findViewById(R.id.btn_enter));
        } else {
            idle(1200);
        }
        return next();
    }

    private static Dialog waitForDialog(Class<? extends Dialog> type) {
        // The dialog must be both of the type asked for and showing.
        waitUntil(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private Intent waitForInstaller() {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] found = new Intent[1];
        waitUntil("installer intent", () -> {
            // getNextStartedActivity removes each intent it returns, so intents that are not
            // ACTION_VIEW are dropped while polling.
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the string, or null.
     * contentEquals also works when the text is a Spanned.
     */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
