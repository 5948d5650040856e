/*
 * Tests of the login screens, driven from a cold start. openLogin reaches LoginActivity through
 * the chat tab, sendCode types a phone and moves on to the code screen, and openFeedback opens the
 * feedback screen from login. Each test checks what the screens enable and also what the backend
 * recorded: sent SMS codes, captcha codes and stored feedback rows. Waits use
 * peekNextStartedActivity, so the started intent stays queued for the following next() call.
 */
package com.evnotec.xiaomaiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.login.LoginActivity;
import com.evnotec.xiaomaiquan.moudle.login.LoginCodeActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in with phone and SMS code, the picture captcha, registering, third-party sign-in, "can't log in" feedback. */
public class LoginTest extends AppTestBase {

    /** From the app's start to the login screen: the chat tab needs a session. */
    private Activity openLogin() {
        Activity splash = startApp();
        click(splash.findViewById(R.id.btn_enter));
        Activity main = next();
        click(main.findViewById(R.id.tab_chat));
        Activity login = next();
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /**
     * Peeking leaves the started intent in place for next(), and the code screen is returned.
     */
    private Activity sendCode(Activity login, String phone) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        click(login.findViewById(R.id.btn_next));
        waitUntil("code screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        return next();
    }

    @Test
    public void phoneAndSmsCodeLogIn() {
        long uid = createUser("13800000001", "小麦", 2);
        Activity login = openLogin();
        TextView next = login.findViewById(R.id.btn_next);
        ((EditText) login.findViewById(R.id.et_phone)).setText("1380000000");
        // Ten digits keep the next button disabled.
        assertFalse(next.isEnabled());
        Activity code = sendCode(login, "13800000001");
        assertTrue(code instanceof LoginCodeActivity);
        TextView login2 = code.findViewById(R.id.btn_next);
        assertEquals(app.getString(R.string.login), login2.getText().toString());
        // For an existing phone, the code screen's button reads the login string; RegisterTest
        // sees the register string for a new phone.
        assertFalse("登录 is enabled with no code typed", login2.isEnabled());
        ((EditText) code.findViewById(R.id.et_auth_code)).setText("12345");
        // A five-digit code still leaves the button disabled; the code the backend sent then
        // enables it.
        assertFalse(login2.isEnabled());
        ((EditText) code.findViewById(R.id.et_auth_code)).setText(backend.getLastSmsCode("13800000001"));
        assertTrue(login2.isEnabled());
        click(login2);
        waitUntil("session", () -> SessionManager.getInstance().isLogin());
        assertEquals(uid, SessionManager.getInstance().getSessionUserId());
        // Both the code screen and the login screen finish once the session exists.
        assertTrue(code.isFinishing() && login.isFinishing());
        waitUntil("IM connected", () -> backend.isImOnline(uid));
    }

    @Test
    public void illegalPhoneSendsNothing() {
        Activity login = openLogin();
        ((EditText) login.findViewById(R.id.et_phone)).setText("12345678901");
        // An 11-digit number starting with 12 is refused on the device: a phone_error toast, no
        // SMS code for that number and no new screen.
        click(login.findViewById(R.id.btn_next));
        // The idle lets the toast appear before it is read.
        idle(300);
        assertEquals(app.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        assertNull(backend.getLastSmsCode("12345678901"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void throttledSmsAsksPictureCode_wrongRefreshes_rightResends() {
        Activity login = openLogin();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000002");
        // Each of three sends opens the code screen. getNextStartedActivity consumes each intent,
        // so the queue is empty before the fourth click.
        for (int i = 0; i < 3; i++) {
            click(login.findViewById(R.id.btn_next));
            waitUntil("code sent", () -> shadowOf(app).getNextStartedActivity() != null);
        }
        // The fourth send is answered with a picture captcha instead of the code screen.
        click(login.findViewById(R.id.btn_next));
        // The image view is looked up on every check because it may not exist until the captcha
        // appears.
        waitUntil("captcha image", () -> login.findViewById(R.id.image) != null
                && ((ImageView) login.findViewById(R.id.image)).getDrawable() != null);
        ImageView image = login.findViewById(R.id.image);
        EditText field = login.findViewById(R.id.mEditText);
        // The button is searched within the captcha field's parent because the login screen has
        // its own btn_next.
        View submit = ((View) field.getParent()).findViewById(R.id.btn_next);
        assertFalse(submit.isEnabled());
        String captcha = backend.getLastCaptchaCode();
        Drawable shown = image.getDrawable();
        // The x prefix makes the typed code wrong.
        field.setText("x" + captcha);
        click(submit);
        // A wrong code loads a new image, clears the field and starts no screen.
        waitUntil("new image", () -> image.getDrawable() != shown);
        assertEquals("", field.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The backend's latest code now belongs to the refreshed image.
        field.setText(backend.getLastCaptchaCode());
        click(submit);
        waitUntil("code screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(next() instanceof LoginCodeActivity);
        // Once the code screen opens, the captcha field is no longer shown.
        assertFalse(field.isShown());
    }

    @Test
    public void suspendedAccountIsRefusedWithDialog() {
        long uid = createUser("13800000003", "被封", 1);
        // The account is sealed for one day (86400000 ms) before any login attempt.
        backend.sealUser(uid, System.currentTimeMillis() + 86400000L);
        Activity code = sendCode(openLogin(), "13800000003");
        ((EditText) code.findViewById(R.id.et_auth_code)).setText(backend.getLastSmsCode("13800000003"));
        click(code.findViewById(R.id.btn_next));
        // The refusal is matched by its exact text in the dialog's view tree through
        // RegisterTest.withText.
        waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && RegisterTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "抱歉，该账号已被限制登录") != null);
        assertFalse(SessionManager.getInstance().isLogin());
        // No session exists, and the code screen stays open.
        assertFalse(code.isFinishing());
    }

    private Activity openFeedback() {
        Activity login = openLogin();
        click(login.findViewById(R.id.feed_click));
        Activity feedback = next();
        RecyclerView categories = feedback.findViewById(R.id.mRecyclerView);
        // Three category rows must be laid out before the screen is used.
        waitUntil("categories", () -> categories.getChildCount() == 3);
        return feedback;
    }

    @Test
    public void cantLogInFeedbackIsStored() {
        Activity feedback = openFeedback();
        RecyclerView categories = feedback.findViewById(R.id.mRecyclerView);
        assertEquals("收不到验证码", ((TextView) categories.getChildAt(0).findViewById(R.id.content)).getText().toString());
        // With the first category shown as the default, the free-text field is hidden.
        assertFalse(feedback.findViewById(R.id.mEditText).isShown());
        assertOnScreen("categories", categories);
        // The third row's bottom must lie within the list's height, so all three rows fit.
        assertTrue(categories.getChildAt(2).getBottom() <= categories.getHeight());
        ((EditText) feedback.findViewById(R.id.phoneEt)).setText("13800000004");
        click(feedback.findViewById(R.id.btn_next));
        // Submitting with a legal phone closes the screen and stores one feedback row.
        waitUntil("closed", feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = backend.getFeedback().get(0);
        // Stored numbers are compared through Number, so any numeric type from the map passes.
        assertEquals(11, ((Number) stored.get("category_id")).intValue());
        assertEquals("13800000004", stored.get("phone"));
        assertEquals(1, ((Number) stored.get("type")).intValue());
    }

    @Test
    public void feedbackRules_lastCategoryNeedsTenChars_phoneMustBeLegal() {
        Activity feedback = openFeedback();
        RecyclerView categories = feedback.findViewById(R.id.mRecyclerView);
        TextView submit = feedback.findViewById(R.id.btn_next);
        ((EditText) feedback.findViewById(R.id.phoneEt)).setText("12345678901");
        // An illegal phone does not disable submit; it is checked only on submitting.
        assertTrue(submit.isEnabled());
        // Choosing the third category shows the text field, which then gates submit: 3 characters
        // disable it and 13 enable it.
        click(categories.getChildAt(2));
        EditText text = feedback.findViewById(R.id.mEditText);
        assertTrue(text.isShown());
        text.setText("太短了");
        assertFalse(submit.isEnabled());
        text.setText("微博授权以后一直转圈进不去");
        assertTrue(submit.isEnabled());
        assertTrue(categories.getChildAt(2).getBottom() <= categories.getHeight());
        assertOnScreen("submit", submit);
        // The button's text layout must fit in its height minus the top and bottom compound
        // padding.
        assertTrue(submit.getLayout().getHeight() <= submit.getHeight() - submit.getCompoundPaddingTop() - submit.getCompoundPaddingBottom());
        click(submit);
        idle(300);
        // The illegal phone is refused with a toast, and nothing is stored.
        assertEquals(app.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.getFeedback().isEmpty());
        ((EditText) feedback.findViewById(R.id.phoneEt)).setText("13800000005");
        // With a legal phone, the same text is stored as the feedback content.
        click(submit);
        waitUntil("stored", () -> !backend.getFeedback().isEmpty());
        assertEquals("微博授权以后一直转圈进不去", backend.getFeedback().get(0).get("content"));
    }
}
