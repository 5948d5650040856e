/*
 * Robolectric tests that run the app against the backend and check what reaches the user through
 * notifications, forced logout and pushed messages. Notifications come from the shadow
 * NotificationManager. Their texts are joined so one wait can match several at once. A tap is
 * replayed by taking the intent saved inside a notification's PendingIntent and launching it.
 * Pushes arrive as broadcasts. PushControlService runs only when runPushService drains the
 * started-service queue, so alias changes show up only after that call.
 */
package com.evnotec.xiaomaiquan;

import static com.evnotec.xiaomaiquan.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.evnotec.xiaomaiquan.common.push.PushControlService;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.accountforbidden.AccountForbiddenActivity;
import com.evnotec.xiaomaiquan.moudle.setting.feedback.FeedbackActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Notifications while in the background, forced out by the IM server, push messages, a suspended account. */
public class ImNotifyTest extends AppTestBase {

    /**
     * Reads the shadow manager again on every call, so waits see notifications posted since the
     * last check.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Appends each notification's main text followed by '|'. A notification with no text adds
     * "null|", and with no notifications the result is an empty string.
     */
    private String notificationTexts() {
        StringBuilder s = new StringBuilder();
        for (Notification n : notifications()) {
            s.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('|');
        }
        return s.toString();
    }

    /**
     * Requires the activity to hold a fragment under the tag local_fragment_chat; the result is
     * that fragment's isVisible.
     */
    private static boolean chatTabShown(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("local_fragment_chat").isVisible();
    }

    @Test
    public void inBackground_messagesNotify_tapOpensChatTab() {
        long me = loginAs("13800000001");
        long other = createUser("13800000002", "小红", 2);
        long myPost = backend.createPost(me, 1, "我的扩聊");
        backend.createPost(other, 1, "她的扩聊");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and stopping puts the main screen in the background before the backend sends
        // anything, so the messages arrive while the app is not in front.
        main.pause().stop();
        backend.sendText(other, me, "在吗");
        // The nice_num of 2 is why the expected like notification carries the count 2.
        backend.callAs(other, "Friend/nice", "{\"ugc_id\":" + myPost + ",\"nice_num\":2}");
        // Both texts are checked in one condition, so the two notifications may be posted in
        // either order.
        waitUntil("notifications", () -> notificationTexts().contains("您有一条消息") && notificationTexts().contains("小红刚刚喜欢了你2次，快去看看"));

        // Only the first posted notification's tap is replayed. Its saved intent must name the
        // chat target and open the main screen on the chat tab.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals("chat", tap.getStringExtra("message_type"));
        assertTrue(chatTabShown(launch(tap)));
    }

    @Test
    public void signedInElsewhere_sessionClearedAndNoticeShown() {
        long me = loginAs("13800000001");
        Activity splash = startApp();
        click(splash.findViewById(R.id.btn_enter));
        next();
        // The backend repeats the SMS-code login for the same phone with type 4 while the app
        // holds the session, and the app must then drop that session.
        backend.callAs(me, "Account/smscode", "{\"phone\":\"13800000001\",\"type\":4}");
        backend.callAs(me, "Account/checkcode", "{\"phone\":\"13800000001\",\"type\":4,\"smscode\":\"" + backend.getLastSmsCode("13800000001") + "\"}");
        waitUntil("logged out", () -> !SessionManager.getInstance().isLogin());
        // The activity started after logout must carry the out_login extra, and the same notice
        // must be rendered in its content view.
        Activity main = next();
        assertTrue(main.getIntent().getStringExtra("out_login").contains("其他设备登录"));
        assertTrue(text(main.findViewById(android.R.id.content)).contains("其他设备登录"));
    }

    @Test
    public void suspended_forbiddenScreen_feedbackAndSignIn() {
        long me = loginAs("13800000001");
        Activity splash = startApp();
        click(splash.findViewById(R.id.btn_enter));
        next();
        // Seals the account until one day from now (86400000 ms is 24 hours) while the app is
        // running.
        backend.sealUser(me, System.currentTimeMillis() + 86400000L);
        waitUntil("logged out", () -> !SessionManager.getInstance().isLogin());
        Activity forbidden = next();
        assertEquals(AccountForbiddenActivity.class, forbidden.getClass());
        assertTrue(text(forbidden.findViewById(android.R.id.content)).contains("账号已被封禁"));
        click(forbidden.findViewById(R.id.action_feedback));
        // getNextStartedActivity consumes the intent, so the check after the sign-in click sees
        // the intent that click started, not this feedback intent.
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The user id is read under the key user_id_20190619. If the extra is absent, the default
        // 0 is compared instead.
        assertEquals(me, feedback.getLongExtra("user_id_20190619", 0));
        click(forbidden.findViewById(R.id.action_signin));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Drains every started-service intent and runs only those addressed to PushControlService,
     * each through create and one startCommand. Intents for other services are dropped. Call it
     * after a session change so the alias follows the session.
     */
    private void runPushService() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (PushControlService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(PushControlService.class, i).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Builds a pass-through broadcast limited to this app's package. Its description becomes the
     * notification text, and its content is the JSON payload carrying the target and the media
     * thumb.
     */
    private Intent push(String description, String content) {
        return new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("kind", "pass_through").putExtra("title", "扩聊").putExtra("description", description).putExtra("content", content);
    }

    /**
     * Returns the notification whose main text equals the argument exactly; String.valueOf turns a
     * missing text into "null". When nothing matches, it fails and lists all current texts instead
     * of returning null.
     */
    private Notification notification(String text) {
        for (Notification n : notifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        throw new AssertionError("no notification " + text + " in " + notificationTexts());
    }

    @Test
    public void push_aliasFollowsSession_passThroughNotifiesAndOpensTab() {
        long me = loginAs("13800000001");
        runPushService();
        // After login the push service leaves exactly one alias, built from "user_" and the user
        // id.
        assertEquals(Collections.singletonList("user_" + me), MiPushClient.getAllAlias(app));

        // the first one's picture answers 404: it is posted without it
        app.sendBroadcast(push("你有一条新消息", "{\"msg_type\":\"chat\",\"media\":{\"type\":\"image\",\"thumb\":\""
                + backend.baseUrl() + "/other/avatar/0.png\"}}"));
        waitUntil("first push notification", () -> notificationTexts().contains("你有一条新消息"));
        app.sendBroadcast(push("你有一条新通知", "{\"msg_type\":\"notice\",\"data_id\":\"32\",\"media\":{\"type\":\"image\",\"thumb\":\""
                + backend.baseUrl() + "/other/avatar/" + me + ".png\"}}"));
        waitUntil("second push notification", () -> notificationTexts().contains("你有一条新通知"));
        Notification first = notification("你有一条新消息");
        Notification second = notification("你有一条新通知");
        // Only the second thumb URL points at the logged-in user's avatar path, so only the second
        // notification carries a large icon.
        assertNull(first.getLargeIcon());
        assertNotNull(second.getLargeIcon());
        // each keeps its own target
        assertEquals("chat", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("message_type"));
        Intent tap = shadowOf(second.contentIntent).getSavedIntent();
        assertEquals("notice", tap.getStringExtra("message_type"));
        // data_id travels from the push payload into the tap intent as a string.
        assertEquals("32", tap.getStringExtra("data_id"));
        Activity main = launch(tap);
        // A short idle separates launching from checking the chat tab.
        idle(100);
        assertTrue(chatTabShown(main));

        // Clearing the session and running the service again must leave no alias at all.
        SessionManager.getInstance().clearSession();
        runPushService();
        assertTrue(MiPushClient.getAllAlias(app).isEmpty());
    }
}
