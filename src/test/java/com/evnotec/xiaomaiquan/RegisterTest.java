/*
 * Walks one new phone number from the splash screen through the SMS code, profile details, avatar
 * choice and crop. It then checks the resulting session, the uploaded files and the screens that
 * follow. The crop runs as a real UCropActivity on the intent the avatar screen started, and its
 * result is fed back through the shadow activity, as is the picked photo. withText is shared with
 * LoginTest and OtherLoginTest for finding dialog buttons and messages by exact text.
 */
package com.evnotec.xiaomaiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.login.LoginActivity;
import com.evnotec.xiaomaiquan.moudle.login.RegistHeadChoiceActivity;
import com.evnotec.xiaomaiquan.moudle.login.RegistInformationActivity;
import com.evnotec.xiaomaiquan.moudle.login.view.NextTextBtView;
import com.evnotec.xiaomaiquan.moudle.publish.PublishEntryAcyivity;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A new phone registers: nickname, gender, birthday, avatar through the crop stand-in, declaration; then the first post and the publish entry. */
public class RegisterTest extends AppTestBase {

    /**
     * Depth-first search: checks the view itself, then its children in order, and returns the
     * first TextView whose text equals the argument exactly, or null when none does. For a view
     * that is not a ViewGroup, the loop condition fails at once, so its children are never read.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void newPhoneRegistersWithAvatarAndFirstPost() throws Exception {
        Activity splash = startApp();
        click(splash.findViewById(R.id.btn_enter));
        click(next().findViewById(R.id.tab_chat));
        Activity login = next();
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13700000001");
        click(login.findViewById(R.id.btn_next));
        waitUntil("code screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity code = next();
        TextView codeNext = code.findViewById(R.id.btn_next);
        // A phone with no account gets the register string on the code screen.
        assertEquals(app.getString(R.string.regist), codeNext.getText().toString());
        ((EditText) code.findViewById(R.id.et_auth_code)).setText(backend.getLastSmsCode("13700000001"));
        click(codeNext);
        waitUntil("information screen", () -> shadowOf(app).peekNextStartedActivity() != null);

        Activity info = next();
        assertTrue(info instanceof RegistInformationActivity);
        NextTextBtView infoNext = info.findViewById(R.id.btn_next);
        ((EditText) info.findViewById(R.id.et_nickname)).setText("a");
        // Gender and birthday are set before the nickname is corrected, so only the one-character
        // nickname holds the button back.
        click(info.findViewById(R.id.boy_view));
        click(info.findViewById(R.id.birth_layout));
        Dialog picker = ShadowDialog.getLatestDialog();
        // The date picker is confirmed with the date it opens on.
        click(withText(picker.getWindow().getDecorView(), "确定"));
        assertFalse(infoNext.getCanNext());
        // Clicking while getCanNext is false still produces the nickname-length toast.
        click(infoNext);
        assertEquals("昵称不能少于2个字符", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.et_nickname)).setText("麦田");
        // A two-character nickname enables the button, shown by its white text.
        assertTrue(infoNext.getCanNext());
        assertEquals(Color.WHITE, infoNext.getCurrentTextColor());
        click(infoNext);
        waitUntil("avatar screen", () -> shadowOf(app).peekNextStartedActivity() != null);

        // Exactly one nickname check was made, so the one-character attempt never reached the
        // backend.
        assertEquals(1, backend.getCalls("Account/chknickname"));
        Activity head = next();
        assertTrue(head instanceof RegistHeadChoiceActivity);
        EditText declaration = head.findViewById(R.id.mEditText);
        // The declaration is prefilled, and the longer text must fit within the field's padding.
        assertFalse(declaration.getText().toString().isEmpty());
        declaration.setText("生气归生气，大哥永远不可能不爱你，我们一起去看海吧");
        idle(50);
        assertTrue(declaration.getLayout().getHeight() <= declaration.getHeight() - declaration.getCompoundPaddingTop()
                - declaration.getCompoundPaddingBottom());
        click(head.findViewById(R.id.head_layout));
        // The chooser is a DialogFragment tagged choice, and its album button starts ACTION_PICK
        // for a result.
        DialogFragment chooser = (DialogFragment) ((FragmentActivity) head).getSupportFragmentManager().findFragmentByTag("choice");
        click(chooser.getDialog().findViewById(R.id.albumBt));
        ShadowActivity shadowHead = shadowOf(head);
        ShadowActivity.IntentForResult pick = shadowHead.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // An 800x600 green JPEG at quality 90 is written to the cache dir and returned as the
        // picked photo.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowHead.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowHead.getNextStartedActivityForResult();
        // A real UCropActivity runs the crop intent the avatar screen started. Its result code and
        // intent are handed back once it finishes.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        waitUntil("cropped", cropper::isFinishing);
        shadowHead.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle(100);
        NextTextBtView headNext = head.findViewById(R.id.btn_next);
        // After the crop, next is enabled, drawn in white and on screen.
        assertTrue(headNext.getCanNext());
        assertEquals(Color.WHITE, headNext.getCurrentTextColor());
        assertOnScreen("下一步", headNext);
        click(headNext);

        waitUntil("registered", () -> SessionManager.getInstance().isLogin());
        long uid = backend.getUserId("13700000001");
        assertEquals(uid, SessionManager.getInstance().getSessionUserId());
        assertEquals("麦田", SessionManager.getInstance().getSession().userInfo.username);
        // The avatar URL contains /other/images/, and at least one uploaded file key starts with
        // ugc/images/.
        assertTrue(SessionManager.getInstance().getSession().userInfo.avatar.contains("/other/images/"));
        assertTrue(backend.getStoredFileKeys().stream().anyMatch(k -> k.startsWith("ugc/images/")));
        // Registration leads to exactly one post being created.
        waitUntil("first post", () -> backend.getCalls("Ugc/create") == 1);
        Activity main = next();
        assertTrue(main instanceof MainActivity);
        // The main screen then starts the publish entry screen, and the IM connection for the new
        // user comes up.
        waitUntil("publish entry", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PublishEntryAcyivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        waitUntil("IM connected", () -> backend.isImOnline(uid));
    }
}
