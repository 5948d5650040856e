/*
 * Tests of Weibo and WeChat sign-in on LoginActivity, with the third-party openid set in the
 * system property umeng.signin.openid before the click. A Weibo sign-in with an openid the backend
 * doesn't know leads to BindPhoneActivity, and bindPhone fills in a phone and its SMS code. What
 * follows depends on the phone: an existing user is signed in, a new phone goes on to
 * registration, and a phone bound to another openid asks before overwriting. forgetIdentity clears
 * the property after every test.
 */
package com.evnotec.xiaomaiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evnotec.xiaomaiquan.bean.RegistInfoBean;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.login.BindPhoneActivity;
import com.evnotec.xiaomaiquan.moudle.login.LoginActivity;
import com.evnotec.xiaomaiquan.moudle.login.RegistInformationActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in with Weibo/WeChat/QQ through the sign-in stand-in, binding a phone when the identity is new. */
public class OtherLoginTest extends AppTestBase {

    /**
     * Runs after each test so an openid set in one test is never seen by the next.
     */
    @After
    public void forgetIdentity() {
        System.clearProperty("umeng.signin.openid");
    }

    /**
     * Launches a fresh login screen and clicks Weibo; the caller waits for whatever follows.
     */
    private Activity signInWithWeibo(String openid) {
        System.setProperty("umeng.signin.openid", openid);
        Activity login = launch(new Intent(app, LoginActivity.class));
        click(login.findViewById(R.id.weibo_login));
        return login;
    }

    /** On BindPhoneActivity: types the phone, asks for the code, types it. */
    private TextView bindPhone(Activity bind, String phone) {
        ((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
        click(bind.findViewById(R.id.btn_send));
        // The code is read only once the backend has recorded one for this phone.
        waitUntil("code sent", () -> backend.getLastSmsCode(phone) != null);
        ((EditText) bind.findViewById(R.id.et_auth_code)).setText(backend.getLastSmsCode(phone));
        TextView next = bind.findViewById(R.id.btn_next);
        // With phone and code filled in, next must be enabled. The button is returned without
        // being clicked.
        assertTrue(next.isEnabled());
        return next;
    }

    @Test
    public void newIdentityBindsPhoneThenSignsInDirectly() {
        long uid = createUser("13600000001", "微博用户", 1);
        Activity login = signInWithWeibo("wb-1001");
        waitUntil("bind screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity bind = next();
        assertTrue(bind instanceof BindPhoneActivity);
        click(bindPhone(bind, "13600000001"));
        waitUntil("session", () -> SessionManager.getInstance().isLogin());
        assertEquals(uid, SessionManager.getInstance().getSessionUserId());
        assertTrue(bind.isFinishing() && login.isFinishing());
        // The user ends up with exactly one identity, the Weibo openid under key 1.
        assertEquals(Collections.singletonMap(1, "wb-1001"), backend.getIdentities(uid));
        waitUntil("IM connected", () -> backend.isImOnline(uid));

        // Signing out and then in again with the same openid must skip the bind screen and finish
        // the login screen.
        SessionManager.getInstance().clearSession();
        idle(200);
        Activity again = signInWithWeibo("wb-1001");
        waitUntil("session", () -> SessionManager.getInstance().isLogin());
        assertEquals(uid, SessionManager.getInstance().getSessionUserId());
        assertTrue(again.isFinishing());
    }

    @Test
    public void newIdentityWithNewPhoneGoesOnToRegistration() {
        signInWithWeibo("wb-2002");
        waitUntil("bind screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity bind = next();
        click(bindPhone(bind, "13600000002"));
        waitUntil("information screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(RegistInformationActivity.class.getName(), info.getComponent().getClassName());
        // The registration screen gets a RegistInfoBean holding the phone, the openid and auth
        // type 1. No session exists yet.
        RegistInfoBean bean = (RegistInfoBean) info.getSerializableExtra("registinfo");
        assertEquals("13600000002", bean.getPhone());
        assertEquals("wb-2002", bean.getOpenid());
        assertEquals(1, bean.getAuth_type());
        assertFalse(SessionManager.getInstance().isLogin());
    }

    @Test
    public void phoneBoundToAnotherIdentityAsksBeforeOverwriting() {
        long uid = createUser("13600000003", "老用户", 2);
        backend.bindIdentity(uid, 1, "wb-old");
        signInWithWeibo("wb-new");
        waitUntil("bind screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity bind = next();
        click(bindPhone(bind, "13600000003"));
        // The dialog is read right after the click, with no wait.
        android.view.View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(RegisterTest.withText(decor, "该手机号码已绑定其他微信/微博/QQ号，请确认是否继续绑定?") != null);
        assertFalse(SessionManager.getInstance().isLogin());
        click(RegisterTest.withText(decor, "覆盖绑定"));
        waitUntil("session", () -> SessionManager.getInstance().isLogin());
        assertEquals(uid, SessionManager.getInstance().getSessionUserId());
        // Overwriting leaves only the new openid bound under key 1.
        assertEquals(Collections.singletonMap(1, "wb-new"), backend.getIdentities(uid));
    }

    @Test
    public void weChatNotInstalledSendsNothing() {
        System.setProperty("umeng.signin.openid", "wx-1");
        Activity login = launch(new Intent(app, LoginActivity.class));
        click(login.findViewById(R.id.weixin_login));
        idle(200);
        assertEquals("检测到你未安装微信", ShadowToast.getTextOfLatestToast());
        // No oauth2login call reaches the backend; forgetIdentity clears the property set here.
        assertEquals(0, backend.getCalls("Account/oauth2login"));
    }
}
