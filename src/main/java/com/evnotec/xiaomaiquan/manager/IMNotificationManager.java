/*
 * Turns incoming chat messages into Android system notifications, and for some message types into
 * session changes or screen launches. showNotification may be called from any thread and hands off
 * to the UI thread, where showNotificationInternal chooses a branch by message type. Most branches
 * post only when ActivityHandler reports no foreground activity. They may find the other party
 * with findTargetUserId and look up that user's cached name to build the text. Each branch pairs
 * the text with a PendingIntent from one of the create helpers and hands both to
 * showNotificationInternalOnSystemNotification. The message type is used as both the PendingIntent
 * request code and the notification id, so a newer message of one type replaces the older
 * notification of that type.
 */
package com.evnotec.xiaomaiquan.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.idonans.lang.Singleton;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.ParseUtil;
import com.evnotec.xiaomaiquan.MainActivity;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.ActivityHandler;
import com.evnotec.xiaomaiquan.common.SafetyRunnable;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.im.IMConstant;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.moudle.SplashActivity;
import com.evnotec.xiaomaiquan.moudle.accountforbidden.AccountForbiddenActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Stateless apart from the shared singleton; all per-message data comes from the ChatMessage and
 * from SessionManager, UserCacheManager and ActivityHandler at the moment each posted task runs.
 */
public class IMNotificationManager {

    /**
     * Every notification built here goes to this one channel; the same id is passed both when the
     * channel is created and to the NotificationCompat builder, so the two must stay equal.
     */
    private static final String SYSTEM_NOTIFICATION_CHANNEL_ID = "xmq_im_system_notification";
    /**
     * User-visible channel label ("系统消息", system messages) shown in the system notification
     * settings on API 26 and above.
     */
    private static final String SYSTEM_NOTIFICATION_CHANNEL_NAME = "系统消息";
    /**
     * Paired with the message type as notification id in notify(), so an id can only collide with
     * a notification from this class.
     */
    private static final String SYSTEM_NOTIFICATION_TAG = "xmq_im_notification";

    /**
     * Lazily builds the single instance; the private constructor forces every caller through
     * getInstance.
     */
    private static Singleton<IMNotificationManager> sInstance = new Singleton<IMNotificationManager>() {
        @Override
        protected IMNotificationManager create() {
            return new IMNotificationManager();
        }
    };

    public static IMNotificationManager getInstance() {
        return sInstance.get();
    }

    private IMNotificationManager() {
    }

    // 喜欢了主人 50 次，快去看看
    private static final Pattern LIKE_TIMES_GUESS = Pattern.compile("(\\d+)(?=次)");

    /**
     * Entry point safe to call from any thread; the SafetyRunnable wrapper is the only handling
     * around the posted work, and all reads of foreground activity and session state happen later
     * on the UI thread.
     */
    @AnyThread
    public void showNotification(final ChatMessage chatMessage) {
        Threads.postUi(new SafetyRunnable(() -> showNotificationInternal(chatMessage)));
    }

    /**
     * Each branch posts one more task to the UI queue, so its checks see the foreground activity
     * and session as they are when that task runs, not when the message arrived.
     */
    @UiThread
    private void showNotificationInternal(final ChatMessage chatMessage) {
        // The six direct-chat types (text, image, video, voice, heart, location) are handled
        // identically: a fixed title, the generic "您有一条消息" (you have a message) text, and a tap
        // that opens the chat with the other party.
        if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_TEXT) {
            Threads.postUi(new SafetyRunnable(() -> {
                long targetUserId = findTargetUserId(chatMessage);
                // Non-positive means there is no logged-in session, or the message is not between
                // the session user and exactly one other user, so nothing is shown.
                if (targetUserId <= 0) {
                    return;
                }

                Activity foregroundActivity = ActivityHandler.getInstance().getForegroundActivity();
                // While any activity of the app is in the foreground, no system notification is
                // posted for chat messages.
                if (foregroundActivity == null) {
                    showNotificationInternalOnSystemNotification(chatMessage.msgType, "扩聊", "您有一条消息", createMessageSingleChatPendingIntent(chatMessage.msgType, targetUserId));
                }
            }));
        } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_IMAGE) {
            Threads.postUi(new SafetyRunnable(() -> {
                long targetUserId = findTargetUserId(chatMessage);
                if (targetUserId <= 0) {
                    return;
                }

                Activity foregroundActivity = ActivityHandler.getInstance().getForegroundActivity();
                if (foregroundActivity == null) {
                    showNotificationInternalOnSystemNotification(chatMessage.msgType, "扩聊", "您有一条消息", createMessageSingleChatPendingIntent(chatMessage.msgType, targetUserId));
                }
            }));
        } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_VIDEO) {
            Threads.postUi(new SafetyRunnable(() -> {
                long targetUserId = findTargetUserId(chatMessage);
                if (targetUserId <= 0) {
                    return;
                }

                Activity foregroundActivity = ActivityHandler.getInstance().getForegroundActivity();
                if (foregroundActivity == null) {
                    showNotificationInternalOnSystemNotification(chatMessage.msgType, "扩聊", "您有一条消息", createMessageSingleChatPendingIntent(chatMessage.msgType, targetUserId));
                }
            }));
        } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_VOICE) {
            Threads.postUi(new SafetyRunnable(() -> {
                long targetUserId = findTargetUserId(chatMessage);
                if (targetUserId <= 0) {
                    return;
                }

                Activity foregroundActivity = ActivityHandler.getInstance().getForegroundActivity();
                if (foregroundActivity == null) {
                    showNotificationInternalOnSystemNotification(chatMessage.msgType, "扩聊", "您有一条消息", createMessageSingleChatPendingIntent(chatMessage.msgType, targetUserId));
                }
            }));
        } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_HEART) {
            Threads.postUi(new SafetyRunnable(() -> {
                long targetUserId = findTargetUserId(chatMessage);
                if (targetUserId <= 0) {
                    return;
                }

                Activity foregroundActivity = ActivityHandler.getInstance().getForegroundActivity();
                if (foregroundActivity == null) {
                    showNotificationInternalOnSystemNotification(chatMessage.msgType, "扩聊", "您有一条消息", createMessageSingleChatPendingIntent(chatMessage.msgType, targetUserId));
                }
            }));
        } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_LOCATION) {
            Threads.postUi(new SafetyRunnable(() -> {
                long targetUserId = findTargetUserId(chatMessage);
                if (targetUserId <= 0) {
                    return;
                }

                Activity foregroundActivity = ActivityHandler.getInstance().getForegroundActivity();
                if (foregroundActivity == null) {
                    showNotificationInternalOnSystemNotification(chatMessage.msgType, "扩聊", "您有一条消息", createMessageSingleChatPendingIntent(chatMessage.msgType, targetUserId));
                }
            }));
        } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_SYSTEM_LIKE) {
            Threads.postUi(new SafetyRunnable(() -> {
                // The foreground check comes first here, so the user lookups and their error logs
                // are skipped entirely while the app is visible.
                if (ActivityHandler.getInstance().getForegroundActivity() == null) {

                    long userId = findTargetUserId(chatMessage);
                    if (userId <= 0) {
                        Timber.e("invalid targetUserId");
                        return;
                    }
                    // A missing cache entry logs and drops the notification, because the text
                    // needs the sender's username.
                    CacheUserInfo cacheUserInfo = UserCacheManager.getInstance().getByUserId(userId, false);
                    if (cacheUserInfo == null) {
                        Timber.e("userInfo is null for targetUserId:%s", userId);
                        return;
                    }

                    String content;
                    int likeTimes = 0;
                    // LIKE_TIMES_GUESS takes the first run of digits immediately followed by 次
                    // (times); for "喜欢了主人50次" it yields 50. With null text or no such digits,
                    // likeTimes stays 0.
                    if (chatMessage.msgText != null) {
                        Matcher likeTimesGuessMatcher = LIKE_TIMES_GUESS.matcher(chatMessage.msgText);
                        if (likeTimesGuessMatcher.find()) {
                            if (likeTimesGuessMatcher.groupCount() >= 1) {
                                likeTimes = ParseUtil.getInt(likeTimesGuessMatcher.group(1), 0);
                            }
                        }
                    }

                    // Example: username "A" and 50 gives "A刚刚喜欢了你50次，快去看看" (A just liked you 50
                    // times); a count of 0 falls back to a message without a name, and the tap
                    // opens MainActivity with message_type "nice".
                    if (likeTimes > 0) {
                        content = cacheUserInfo.username + "刚刚喜欢了你" + likeTimes + "次，快去看看";
                    } else {
                        content = "你又被人喜欢啦~看看是谁";
                    }
                    showNotificationInternalOnSystemNotification(chatMessage.msgType, "扩聊", content, createMessageLikePendingIntent(chatMessage.msgType));
                }

            }));
        } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_SYSTEM_COMMENTS) {
            // Comment notices also require a cached user; the text is the username followed by
            // "给你留言了" (left you a message), and the tap opens MainActivity with message_type
            // "message".
            Threads.postUi(new SafetyRunnable(() -> {
                if (ActivityHandler.getInstance().getForegroundActivity() == null) {
                    long userId = findTargetUserId(chatMessage);
                    if (userId <= 0) {
                        Timber.e("invalid targetUserId");
                        return;
                    }
                    CacheUserInfo cacheUserInfo = UserCacheManager.getInstance().getByUserId(userId, false);

                    if (cacheUserInfo == null) {
                        Timber.e("userInfo is null for targetUserId:%s", userId);
                        return;
                    }

                    showNotificationInternalOnSystemNotification(chatMessage.msgType, "扩聊", cacheUserInfo.username + "给你留言了", createMessageCommentsPendingIntent(chatMessage.msgType));
                }
            }));

        } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_MATCH_SUCCESS) {
            Threads.postUi(new SafetyRunnable(() -> {
                // Unlike the other branches, the foreground activity is read first but the user
                // lookups run regardless, so a missing cache entry is logged even when nothing
                // would be shown.
                Activity foregroundActivity = ActivityHandler.getInstance().getForegroundActivity();
                long targetUserId = findTargetUserId(chatMessage);
                if (targetUserId <= 0) {
                    return;
                }
                CacheUserInfo cacheUserInfo = UserCacheManager.getInstance().getByUserId(targetUserId, false);
                if (cacheUserInfo == null) {
                    Timber.e("userInfo is null for targetUserId:%s", targetUserId);
                    return;
                }

                if (foregroundActivity == null) {
                    // The text is the username followed by "与你相互喜欢" (mutual like); the tap opens
                    // MainActivity with message_type "niceme" and the other user's id as data_id.
                    showNotificationInternalOnSystemNotification(chatMessage.msgType, "扩聊", cacheUserInfo.username + "与你相互喜欢", createMessageMatchSuccessPendingIntent(chatMessage.msgType, targetUserId));
                }
            }));
        } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_ACCOUNT_SIGNIN_AT_ANOTHER_ADDRESS) {
            // Sign-in-elsewhere clears the session on every run and posts no system notification;
            // it restarts MainActivity only when a session existed and SplashActivity is not in
            // front.
            Threads.postUi(new SafetyRunnable(() -> {
                // Login state must be read before clearSession, which is what makes isLogin
                // change.
                boolean previousLogin = SessionManager.getInstance().isLogin();
                SessionManager.getInstance().clearSession();
                // A null foreground activity is not an instance of SplashActivity, so the restart
                // also happens while the app is in the background.
                if (previousLogin && !(ActivityHandler.getInstance().getForegroundActivity() instanceof SplashActivity)) {
                    Intent intent = new Intent(ContextUtil.getContext(), MainActivity.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The message text rides along under "out_login" so MainActivity can show why
                    // the user was logged out.
                    intent.putExtra("out_login", chatMessage.msgText);
                    ContextUtil.getContext().startActivity(intent);
                }
            }));
        } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_USER_INFO_UPDATE) {
            // Runs on a background thread because blockingFirst blocks until the profile request
            // emits its first item.
            Threads.postBackground(new SafetyRunnable(() -> {
                long sessionId = SessionManager.getInstance().getSessionUserId();
                if (sessionId <= 0) {
                    return;
                }
                // A failing request makes blockingFirst throw, which ends this task inside its
                // SafetyRunnable without touching the session.
                UserInfo userInfoNew = CommonHttpApi.getUserProfile(sessionId).blockingFirst();

                if (userInfoNew == null) {
                    return;
                }

                Threads.postUi(new SafetyRunnable(() -> {
                    // The session may have changed or ended while the request was in flight; a
                    // profile fetched for another user is discarded rather than stored.
                    if (sessionId != SessionManager.getInstance().getSessionUserId()) {
                        return;
                    }
                    SessionManager.getInstance().setSession(userInfoNew);

                    // sealupTime is compared with wall-clock milliseconds, so a value later than
                    // now marks the account as banned ("封号") and ends the session.
                    if (userInfoNew.sealupTime > System.currentTimeMillis()) {
                        // 封号
                        String token = SessionManager.getInstance().getToken();
                        // The token is captured just before clearing so it can still be handed to
                        // AccountForbiddenActivity along with the old user id.
                        SessionManager.getInstance().clearSession();

                        Activity foregroundActivity = ActivityHandler.getInstance().getForegroundActivity();
                        if (foregroundActivity == null) {
                            // With no foreground activity the ban is announced through a
                            // notification using the message's own title and text, and the tap
                            // opens MainActivity with no extra.
                            showNotificationInternalOnSystemNotification(chatMessage.msgType, chatMessage.msgTitle, chatMessage.msgText, createMainPendingIntent(chatMessage.msgType));
                        } else {
                            AccountForbiddenActivity.start(foregroundActivity, chatMessage.msgTitle, chatMessage.msgText, sessionId, token);
                        }
                    } else {
                        // 仅公告
                        if (ActivityHandler.getInstance().getForegroundActivity() == null) {
                            // A profile update without a ban is treated as a notice ("仅公告",
                            // announcement only); it uses the message's own title and text and
                            // opens the notice screen.
                            showNotificationInternalOnSystemNotification(chatMessage.msgType, chatMessage.msgTitle, chatMessage.msgText, createMessageNoticePendingIntent(chatMessage.msgType));
                        }
                    }
                }));
            }));
        } else if (chatMessage.msgType > 99) {
            // Types above 99 that no earlier branch matched are all shown as notices with the
            // message's own title and text.
            Threads.postUi(new SafetyRunnable(() -> {
                if (ActivityHandler.getInstance().getForegroundActivity() == null) {
                    showNotificationInternalOnSystemNotification(chatMessage.msgType, chatMessage.msgTitle, chatMessage.msgText, createMessageNoticePendingIntent(chatMessage.msgType));
                }
            }));
        } else {
            // Any other type is logged with a Throwable so the stack trace shows where it came
            // from; a generic notification still goes out and opens the app's launcher activity.
            Timber.e(new Throwable("unknown message type:" + chatMessage.msgType), "chat message:%s", chatMessage);
            Threads.postUi(new SafetyRunnable(() -> {
                if (ActivityHandler.getInstance().getForegroundActivity() == null) {
                    showNotificationInternalOnSystemNotification(chatMessage.msgType, "扩聊", "您有一条消息", createLaunchPendingIntent(chatMessage.msgType));
                }
            }));
        }
    }

    /**
     * Returns the other party of a one-to-one message. Example with session user 7: from 7 to 12
     * gives 12, from 12 to 7 gives 12, and from 7 to 7 or from 3 to 12 gives 0. With no session it
     * also returns 0.
     */
    private long findTargetUserId(ChatMessage chatMessage) {
        long targetUserId = 0;
        long userId = SessionManager.getInstance().getSessionUserId();
        if (userId <= 0) {
            return targetUserId;
        }
        if (chatMessage.fromUserId == userId && chatMessage.toUserId != userId) {
            targetUserId = chatMessage.toUserId;
        } else if (chatMessage.fromUserId != userId && chatMessage.toUserId == userId) {
            targetUserId = chatMessage.fromUserId;
        }
        return targetUserId;
    }

    /**
     * Resolves the package's own launcher activity. Returns null when the package has none, in
     * which case the notification is posted without a tap action.
     */
    @Nullable
    private PendingIntent createLaunchPendingIntent(int requestCode) {
        PackageManager packageManager = ContextUtil.getContext().getPackageManager();
        String targetPackage = ContextUtil.getContext().getPackageName();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(targetPackage);
        if (launchIntent == null) {
            Timber.e(new IllegalArgumentException("launch intent is null for package " + targetPackage));
            return null;
        }
        // NEW_TASK lets the activity start from the application context that the PendingIntent is
        // created with.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With FLAG_UPDATE_CURRENT, a PendingIntent with the same request code and a matching
        // intent replaces its extras rather than keeping the old ones.
        return PendingIntent.getActivity(ContextUtil.getContext(), requestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Plain MainActivity launch with no message_type extra, used for the banned-account
     * notification.
     */
    @NonNull
    private PendingIntent createMainPendingIntent(int requestCode) {
        Intent intent = new Intent(ContextUtil.getContext(), MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the top instead of stacking another copy
        // over the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(ContextUtil.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens MainActivity with message_type "nice"; the request code is the message type, so each
     * type keeps its own PendingIntent.
     */
    private PendingIntent createMessageLikePendingIntent(int requestCode) {
        Intent intent = new Intent(ContextUtil.getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("message_type", "nice");
        return PendingIntent.getActivity(ContextUtil.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens MainActivity with message_type "message" for comment notifications.
     */
    private PendingIntent createMessageCommentsPendingIntent(int requestCode) {
        Intent intent = new Intent(ContextUtil.getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("message_type", "message");
        return PendingIntent.getActivity(ContextUtil.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens MainActivity with message_type "notice"; it is shared by profile-update notices and
     * every type above 99.
     */
    private PendingIntent createMessageNoticePendingIntent(int requestCode) {
        Intent intent = new Intent(ContextUtil.getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("message_type", "notice");
        return PendingIntent.getActivity(ContextUtil.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens MainActivity with message_type "chat" and the other user's id as a long data_id. All
     * six chat types share this target but keep separate PendingIntents because each uses its own
     * request code.
     */
    private PendingIntent createMessageSingleChatPendingIntent(int requestCode, long targetUserId) {
        Intent intent = new Intent(ContextUtil.getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("message_type", "chat");
        intent.putExtra("data_id", targetUserId);
        return PendingIntent.getActivity(ContextUtil.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Same shape as the chat intent but with message_type "niceme", so MainActivity receives the
     * matched user's id as data_id.
     */
    private PendingIntent createMessageMatchSuccessPendingIntent(int requestCode, long targetUserId) {
        Intent intent = new Intent(ContextUtil.getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("message_type", "niceme");
        intent.putExtra("data_id", targetUserId);
        return PendingIntent.getActivity(ContextUtil.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns silently when the user has disabled notifications for the app. Otherwise it makes
     * sure the channel exists and posts a notification that dismisses itself on tap.
     */
    @UiThread
    private void showNotificationInternalOnSystemNotification(int notificationId, String title, String text, PendingIntent pendingIntent) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(ContextUtil.getContext());
        if (!notificationManagerCompat.areNotificationsEnabled()) {
            Timber.e("system notification is not enable");
            return;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel whose id already exists does not change that channel's
            // importance, so repeating this on every call is harmless, but a later change to
            // importance here will not reach existing installs.
            NotificationChannel channel = new NotificationChannel(SYSTEM_NOTIFICATION_CHANNEL_ID, SYSTEM_NOTIFICATION_CHANNEL_NAME, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) ContextUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        // The builder's channel id must match the channel registered above, or the notification is
        // not shown on API 26 and above.
        Notification notification = new NotificationCompat.Builder(ContextUtil.getContext(), SYSTEM_NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher_1)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // Reusing the same tag and id replaces the earlier notification, so only the latest
        // message of each type stays visible.
        notificationManagerCompat.notify(SYSTEM_NOTIFICATION_TAG, notificationId, notification);
    }

    public void onActivityForeground() {
    }
}
