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

import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.login.LoginActivity;
import com.evnotec.xiaomaiquan.moudle.login.LoginCodeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J3–J7: logging in with phone and SMS code, the picture captcha, registering, third-party sign-in, "can't log in" feedback. */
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

    private Activity sendCode(Activity login, String phone) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        click(login.findViewById(R.id.btn_next));
        waitUntil("code screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        return next();
    }

    @Test
    public void j3_phoneAndSmsCodeLogIn() {
        long uid = createUser("13800000001", "小麦", 2);
        Activity login = openLogin();
        TextView next = login.findViewById(R.id.btn_next);
        ((EditText) login.findViewById(R.id.et_phone)).setText("1380000000");
        assertFalse(next.isEnabled());
        Activity code = sendCode(login, "13800000001");
        assertTrue(code instanceof LoginCodeActivity);
        TextView login2 = code.findViewById(R.id.btn_next);
        assertEquals(app.getString(R.string.login), login2.getText().toString());
        ((EditText) code.findViewById(R.id.et_auth_code)).setText(backend.getLastSmsCode("13800000001"));
        assertTrue(login2.isEnabled());
        click(login2);
        waitUntil("session", () -> SessionManager.getInstance().isLogin());
        assertEquals(uid, SessionManager.getInstance().getSessionUserId());
        assertTrue(code.isFinishing() && login.isFinishing());
        waitUntil("IM connected", () -> backend.isImOnline(uid));
    }

    @Test
    public void j3_illegalPhoneSendsNothing() {
        Activity login = openLogin();
        ((EditText) login.findViewById(R.id.et_phone)).setText("12345678901");
        click(login.findViewById(R.id.btn_next));
        idle(300);
        assertEquals(app.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        assertNull(backend.getLastSmsCode("12345678901"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void j4_throttledSmsAsksPictureCode_wrongRefreshes_rightResends() {
        Activity login = openLogin();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000002");
        for (int i = 0; i < 3; i++) {
            click(login.findViewById(R.id.btn_next));
            waitUntil("code sent", () -> shadowOf(app).getNextStartedActivity() != null);
        }
        click(login.findViewById(R.id.btn_next));
        waitUntil("captcha image", () -> login.findViewById(R.id.image) != null
                && ((ImageView) login.findViewById(R.id.image)).getDrawable() != null);
        ImageView image = login.findViewById(R.id.image);
        EditText field = login.findViewById(R.id.mEditText);
        View submit = ((View) field.getParent()).findViewById(R.id.btn_next);
        assertFalse(submit.isEnabled());
        String captcha = backend.getLastCaptchaCode();
        Drawable shown = image.getDrawable();
        field.setText("x" + captcha);
        click(submit);
        waitUntil("new image", () -> image.getDrawable() != shown);
        assertEquals("", field.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        field.setText(backend.getLastCaptchaCode());
        click(submit);
        waitUntil("code screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(next() instanceof LoginCodeActivity);
        assertFalse(field.isShown());
    }
}
