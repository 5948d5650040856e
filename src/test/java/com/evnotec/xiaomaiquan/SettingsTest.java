/*
 * Drives the app's settings screens end to end against the test backend. Each test logs in, then
 * walks splash → main → own profile → settings through openSettings or openFromSettings. It acts
 * on one screen and checks both the UI and what the backend recorded. Process-wide state is reset
 * around every test: Glide is torn down before it, and the sign-in openid system property is
 * cleared after it. Waits come from AppTestBase's idle and waitUntil, so each assertion about
 * server-driven UI follows a wait that lets the answer reach the main looper.
 */
package com.evnotec.xiaomaiquan;

import static com.evnotec.xiaomaiquan.VersionUpdateTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnotec.xiaomaiquan.manager.BlackListManager;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.widget.refreshlayout.MyPullRecyclerView;
import com.evnotec.xiaomaiquan.widget.toolbar.TitleToolBar;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Own profile → settings: bound accounts, phone, feedback, blacklist, about page (and the login agreements), cache, log out. */
public class SettingsTest extends AppTestBase {

    /**
     * The logged-in user's number. changeBoundPhone enters it to hit the "same number" case, and
     * later checks that it no longer maps to any user once the account has moved to the new
     * number.
     */
    private static final String PHONE = "13800001234";

    @Before
    public void newGlide() {
        // Runs before every test, so the first Glide use in the test builds a new instance on this
        // test's application.
        Glide.tearDown(); // the process-wide Glide would still use the last test's app and its cache folder
    }

    @After
    public void clearIdentity() {
        // System properties live for the whole JVM, so the openid set in bindAndUnbindAccounts
        // would otherwise reach every later test.
        System.clearProperty("umeng.signin.openid");
    }

    /** WeChat needs its app; bind WeChat, QQ and Weibo through the sign-in stand-in, then unbind QQ. */
    @Test
    public void bindAndUnbindAccounts() {
        // loginAs returns the backend user id, which is used below to read the stored bind names
        // from the backend profile.
        long me = loginAs(PHONE);
        Activity safe = openFromSettings(R.id.safe_bt);
        // The expected bind names below (微信用户5678 and so on) end in the same 5678 as this openid.
        System.setProperty("umeng.signin.openid", "oid-5678");
        // Before any WeChat package is installed, tapping the row only toasts; the zero
        // Account/bind count proves no request went out.
        click(safe.findViewById(R.id.wx_bt).findViewById(R.id.typeText));
        idle(300);
        assertEquals("检测到你未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.getCalls("Account/bind"));

        // Registering a package named com.tencent.mm with the shadow package manager is what lets
        // the WeChat row go on to bind.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // Binds the three rows in turn. Each wait is for the row's action text to flip to 解绑,
        // which happens only once that bind's answer has come back.
        for (int row : new int[]{R.id.wx_bt, R.id.qq_bt, R.id.sina_bt}) {
            click(safe.findViewById(row).findViewById(R.id.typeText));
            waitUntil("bound", () -> text(safe.findViewById(row), R.id.typeText).equals("解绑"));
        }
        assertEquals("已绑定 微信用户5678", text(safe.findViewById(R.id.wx_bt), R.id.contentText));
        // The map's string form checks all three stored names in one assertion.
        assertEquals("{wb_name=微博用户5678, wx_name=微信用户5678, qq_name=QQ用户5678}", backend.getProfile(me).get("user_bind").toString());

        // Unbinding asks first, so the confirm text must be on screen before 确认解绑 is clicked.
        click(safe.findViewById(R.id.qq_bt).findViewById(R.id.typeText));
        assertTrue(find(safe.getWindow().getDecorView(), "确认要解绑吗？").isShown());
        click(find(safe.getWindow().getDecorView(), "确认解绑"));
        waitUntil("unbound", () -> text(safe.findViewById(R.id.qq_bt), R.id.typeText).equals("绑定"));
        // After unbinding, the row's content text is emptied and only the QQ key leaves user_bind;
        // the other two stay.
        assertEquals("", text(safe.findViewById(R.id.qq_bt), R.id.contentText));
        assertEquals("{wb_name=微博用户5678, wx_name=微信用户5678}", backend.getProfile(me).get("user_bind").toString());
    }

    /** The current number gets the "same number" tip and sends nothing; a new number is verified (type 3) and shown. */
    @Test
    public void changeBoundPhone() {
        long me = loginAs(PHONE);
        Activity safe = openFromSettings(R.id.safe_bt);
        // The phone row starts out showing the session's number.
        assertEquals(PHONE, text(safe.getWindow().getDecorView(), R.id.phone_text));
        click(safe.findViewById(R.id.changePhoneBt));
        Activity change = next();
        EditText phone = change.findViewById(R.id.phoneEt);
        EditText code = change.findViewById(R.id.et_auth_code);
        // The 完成 button is the toolbar's right button, so it is read from TitleToolBar rather than
        // by id.
        TextView done = ((TitleToolBar) change.findViewById(R.id.mTitleToolBar)).getRightBt();
        phone.setText(PHONE);
        code.setText("123456");
        // With the current number entered, the submit is refused on the device. Account/checkcode
        // stays at 1, the single call made by loginAs.
        click(done);
        assertEquals("该手机号与当前绑定手机号相同", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.getCalls("Account/checkcode")); // the login's

        phone.setText("13900005678");
        // Sending a code makes the backend record it for that number, and the test reads it back
        // from there.
        click(change.findViewById(R.id.btn_send));
        waitUntil("SMS code", () -> backend.getLastSmsCode("13900005678") != null);
        code.setText(backend.getLastSmsCode("13900005678"));
        assertTrue(done.isEnabled());
        click(done);
        // The change screen finishing is the sign that the backend accepted the code.
        waitUntil("verified", change::isFinishing);
        // The account moved: the new number maps to the same user id, and the old number maps to
        // 0.
        assertEquals(me, backend.getUserId("13900005678"));
        assertEquals(0, backend.getUserId(PHONE));
        // Robolectric does not hand results between activities by itself, so the change screen's
        // result is delivered to the safe screen by hand; only then does it show the new number.
        shadowOf(safe).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("13900005678", text(safe.getWindow().getDecorView(), R.id.phone_text));
        assertEquals("13900005678", SessionManager.getInstance().getSession().userInfo.phone);
    }

    /** A meet option the server could not store is not left shown as chosen. */
    @Test
    public void meetOptionNotStoredIsPutBack() {
        loginAs(PHONE);
        Activity settings = openSettings();
        View boy = settings.findViewById(R.id.boy_view);
        View girl = settings.findViewById(R.id.girl_view);
        // The starting choice comes from the account, so it is read rather than assumed; the click
        // then picks the other option.
        boolean boyChosen = boy.isSelected();
        // With the backend stopped, storing the new option fails.
        backend.stop();
        click(boyChosen ? girl : boy);
        // Passes once the selection has returned to its starting state; the other option must then
        // be unselected again.
        waitUntil("option put back", () -> boy.isSelected() == boyChosen);
        assertEquals(!boyChosen, girl.isSelected());
    }

    /** Category → sub-category → text (5 characters keep 完成 disabled) and two pictures, uploaded, then stored. */
    @Test
    public void sendFeedbackWithPictures() throws Exception {
        long me = loginAs(PHONE);
        // Puts two small images in the media store for the gallery grid. Their bytes are compared
        // later with what the server serves for the uploaded picture.
        addMedia("a.png", "picture one".getBytes(StandardCharsets.UTF_8), "image/png", 64, 64, 0);
        addMedia("b.png", "picture two".getBytes(StandardCharsets.UTF_8), "image/png", 64, 64, 0);

        Activity categories = openFromSettings(R.id.feedback_bt);
        // The category list comes from the backend, so the test waits for its row before clicking.
        waitUntil("categories", () -> find(categories.getWindow().getDecorView(), "问题反馈") != null);
        // The label is not the clickable view, so clickRow climbs to the row that handles the
        // click.
        clickRow(find(categories.getWindow().getDecorView(), "问题反馈"));
        Activity subs = next();
        clickRow(find(subs.getWindow().getDecorView(), "闪退/卡顿"));
        Activity submit = next();
        TextView done = ((TitleToolBar) submit.findViewById(R.id.mTitleToolBar)).getRightBt();
        EditText text = submit.findViewById(R.id.mEditText);
        idle(200); // the draft (none) is put in first
        // The enable threshold lies above 5 characters and at or below the 14 of the longer
        // sentence.
        text.setText("hello");
        assertFalse(done.isEnabled());
        text.setText("打开聊天页面时应用闪退了两次");
        assertTrue(done.isEnabled());

        RecyclerView added = submit.findViewById(R.id.mAddImageView).findViewById(R.id.mRecyclerView);
        // The first cell of the picture strip opens the gallery grid.
        click(added.getChildAt(0).findViewById(R.id.image));
        RecyclerView grid = submit.findViewById(R.id.grid_recycler_view);
        // The grid shows exactly the two media-store images added above.
        waitUntil("gallery", () -> grid.getChildCount() == 2);
        click(grid.getChildAt(0).findViewById(R.id.image_container));
        click(grid.getChildAt(1).findViewById(R.id.image_container));
        ImageView flag = grid.getChildAt(0).findViewById(R.id.flag_select);
        assertOnScreen("the selected picture's flag", flag);
        // The selected cell's flag must be drawn from the check icon, which proves the tap
        // registered as a selection.
        assertEquals(R.mipmap.icon_check, shadowOf(flag.getDrawable()).getCreatedFromResId());
        click(submit.findViewById(R.id.grid_top_bar_submit));
        // 3 items means the two chosen pictures plus the add cell that was clicked earlier.
        waitUntil("pictures added", () -> added.getAdapter().getItemCount() == 3);

        click(done);
        // The toast appears only after the pictures are uploaded and the feedback is posted, so
        // the backend checks below follow it.
        waitUntil("submitted", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> sent = backend.getFeedback().get(0);
        // The stored map holds this number as a Double, hence 41.0.
        assertEquals(41.0, sent.get("category_id"));
        assertEquals("打开聊天页面时应用闪退了两次", sent.get("content"));
        assertEquals(me, ((Number) sent.get("from_uid")).longValue());
        List<?> pictures = (List<?>) sent.get("pictures");
        assertEquals(2, pictures.size());
        // Only the first picture is fetched. Either file's content is accepted, so the check does
        // not depend on upload order.
        String url = (String) ((Map<?, ?>) pictures.get(0)).get("url");
        assertTrue(url, url.startsWith(backend.baseUrl()) && url.contains("/other/images/"));
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole stream a single token, so next() returns the full
            // body.
            String body = in.useDelimiter("\\A").next();
            assertTrue(body, body.equals("picture one") || body.equals("picture two"));
        }
    }

    /** The blacklist shows the blocked user from the stand-in; removing unblocks them there. */
    @Test
    public void removeFromBlacklist() {
        // The blocked user must exist in the backend before being put on the list.
        long other = createUser("13700000001", "小红", 2);
        long me = loginAs(PHONE);
        // The block is stored in the backend before the list opens, so the list's first page
        // brings it in.
        backend.addBlacklist(me, other);
        Activity list = openFromSettings(R.id.blacklist_bt);
        waitUntil("blocked user", () -> find(list.getWindow().getDecorView(), "小红") != null);
        // Loading the list also fills the local BlackListManager mirror.
        assertTrue(BlackListManager.getInstance().isInBlackList(other));
        // With one blocked user there is a single row, so this finds its remove button.
        click(list.findViewById(R.id.remove_bt));
        waitUntil("removed", () -> !backend.isBlacklisted(me, other));
        // The backend shows the removal first. The idle then lets the UI drop the row, clear the
        // mirror and show the empty view.
        idle(300);
        assertNull(find(list.getWindow().getDecorView(), "小红"));
        assertFalse(BlackListManager.getInstance().isInBlackList(other));
        assertTrue(list.findViewById(R.id.empty_view).isShown());
    }

    /** A page answered while a removal runs stays the page's: a removal that fails leaves the user listed and blocked. */
    @Test
    public void pageLoadDuringFailedRemoval() throws Exception {
        long other = createUser("13700000001", "小红", 2);
        long me = loginAs(PHONE);
        backend.addBlacklist(me, other);
        Activity list = openFromSettings(R.id.blacklist_bt);
        waitUntil("blocked user", () -> find(list.getWindow().getDecorView(), "小红") != null);
        ((MyPullRecyclerView) list.findViewById(R.id.mPullRecyclerView)).getRefreshLayout().autoRefresh();
        // Polls for up to 100 × 20 ms = 2 s until the backend has seen the refresh's
        // Member/blacklist request as well as the first page's.
        for (int i = 0; i < 100 && backend.getCalls("Member/blacklist") < 2; i++) {
            Thread.sleep(20); // the main looper is not run: the page's answer waits for it
        }
        // Gives the refresh's answer time to arrive and be queued before the backend is stopped.
        // The removal that follows then fails while that answer is still waiting on the looper.
        Thread.sleep(300);
        backend.stop();
        list.findViewById(R.id.remove_bt).performClick();
        // The progress dialog closing marks the removal's answer, which here is a failure.
        waitUntil("removal answered", () -> !ShadowDialog.getLatestDialog().isShowing());
        idle(300);
        // The failed removal must not clear the local mirror, and the refreshed page must still
        // list the user.
        assertTrue(BlackListManager.getInstance().isInBlackList(other));
        assertNotNull(find(list.getWindow().getDecorView(), "小红"));
    }

    /** The login screen's two agreement links and "about" in settings open WebActivity on the stand-in's intro pages. */
    @Test
    public void agreementAndAboutPages() throws Exception {
        // The agreement links are on the login screen, reached before logging in. "About" needs a
        // session, so it is checked after loginAs.
        Activity splash = startApp();
        click(splash.findViewById(R.id.btn_enter));
        click(next().findViewById(R.id.avatar));
        TextView agree = next().findViewById(R.id.agree_text);
        // The agreement text carries its two links as ClickableSpans. Calling onClick on them runs
        // each link's handler directly.
        ClickableSpan[] links = ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class);
        links[0].onClick(agree);
        assertPage(next(), 2, "使用协议");
        links[1].onClick(agree);
        assertPage(next(), 3, "隐私协议");
        loginAs(PHONE);
        assertPage(openFromSettings(R.id.about_bt), 1, "关于我们");
    }

    /** The page loaded is the stand-in's intro page of the class; the title it declares shows in the bar. */
    private void assertPage(Activity web, int classId, String title) throws Exception {
        // The URL must be exactly the backend's intro page with the given class_id.
        WebView view = web.findViewById(R.id.web_view);
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals(backend.baseUrl() + "/kq-backend/static/intro.html?class_id=" + classId, url);
        String page;
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            page = in.useDelimiter("\\A").next();
        }
        // 7 is the length of "<title>", so the substring is the text between the tags.
        assertEquals(title, page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>")));
        // Robolectric's WebView renders nothing. The chrome client's title callback is therefore
        // called by hand with the page's title, and the bar must then show it.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title); // as the renderer reports it
        assertEquals(title, text(web.getWindow().getDecorView(), R.id.title_name));
    }

    /** The image cache's size is shown, clearing empties it and shows 0B. */
    @Test
    public void clearImageCache() throws Exception {
        loginAs(PHONE);
        // A 3 KB file is written to Glide's photo cache before settings opens, so the size shown
        // counts it.
        File cached = new File(Glide.getPhotoCacheDir(app), "cached.0");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024]);
        }
        Activity settings = openSettings();
        View row = settings.findViewById(R.id.clear_bt);
        // Accepts 3.0KB up to 9.9KB; the written file alone gives the lower end.
        assertTrue(text(row, R.id.right_text), text(row, R.id.right_text).matches("[3-9]\\.\\dKB")); // ours and any avatar Glide kept
        click(row);
        // Clearing runs off the main thread, so the test waits for the label to read 0B.
        waitUntil("cache cleared", () -> text(row, R.id.right_text).equals("0B"));
        assertFalse(cached.exists());
    }

    /** Log out: Account/logout sent, session and local blacklist erased, IM closed, MainActivity relaunched logged out. */
    @Test
    public void logOut() {
        long other = createUser("13700000001", "小红", 2);
        long me = loginAs(PHONE);
        backend.addBlacklist(me, other);
        Activity settings = openSettings();
        // Opening the blacklist fills the local mirror, so the test can check that logging out
        // erases it.
        click(settings.findViewById(R.id.blacklist_bt));
        Activity list = next();
        waitUntil("blacklist mirrored", () -> BlackListManager.getInstance().isInBlackList(other));
        list.finish();
        click(settings.findViewById(R.id.outLogin_bt));
        // Logging out asks first; the dialog's title is its question.
        assertEquals("确认要退出登录吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.sure));
        // The relaunch intent is read right after confirming, without waiting, so the restart is
        // started on the main thread.
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // CLEAR_TOP must be set so the relaunched MainActivity clears the activities above it.
        assertNotEquals(0, relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertFalse(SessionManager.getInstance().isLogin());
        assertFalse(BlackListManager.getInstance().isInBlackList(other));
        // The logout request and the IM disconnect finish in the background, so they are waited
        // for after the checks on the main thread.
        waitUntil("Account/logout", () -> backend.getCalls("Account/logout") == 1);
        waitUntil("IM closed", () -> !backend.isImOnline(me));
        // Launching the relaunch intent must find no session user.
        launch(relaunch);
        assertEquals(0, SessionManager.getInstance().getSessionUserId());
    }

    private Activity openSettings() {
        Activity splash = startApp();
        click(splash.findViewById(R.id.btn_enter));
        Activity main = next();
        click(main.findViewById(R.id.avatar));
        Activity profile = next();
        // The settings button is shown only once the profile has loaded as the user's own, so the
        // click waits for it.
        waitUntil("own profile", () -> profile.findViewById(R.id.action_setting).isShown());
        click(profile.findViewById(R.id.action_setting));
        return next();
    }

    /**
     * Every call starts the app again and opens a new settings screen before clicking the row.
     */
    private Activity openFromSettings(int row) {
        click(openSettings().findViewById(row));
        return next();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the row (the nearest clickable parent) holding the view. */
    private static void clickRow(View view) {
        // Walks up parent by parent until a view with a click listener is found; a cast fails if
        // the walk leaves the view tree.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }
}
