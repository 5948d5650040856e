/*
 * Receives MiPush callbacks and turns pass-through messages into local notifications. The JSON
 * content of a pass-through message is flattened by flatPayload into a Bundle. If the Bundle names
 * an image thumbnail, downloadImage fetches it on an RxJava io thread and sendNotification posts
 * on the main thread with the picture as the large icon; otherwise sendNotification is called at
 * once. Tapping a posted notification, or a tap the push SDK reports through
 * onNotificationMessageClicked, opens MainActivity with the message type, data id and url as
 * extras. The static NOTIFICATION_ID is shared by every post and advances by one each time.
 */
package com.evnotec.xiaomaiquan.common.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.aliyun.common.utils.IOUtils;
import com.idonans.lang.util.ParseUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.evnotec.xiaomaiquan.MainActivity;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.utils.KQLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class PushBroadcastReceiver extends PushMessageReceiver {

    /** 日志tag */
    public static final String TAG = "XMQ_PUSH";
    /** 通知渠道id */
    public static final String channelId = "xmq";
    /** 通知渠道名 */
    public static final String channelName = "扩聊";

    /**
     * Id of the next notification to post; sendNotification uses it as both the PendingIntent
     * request code and the notify id, then increments it, so starting at 13 the first three posts
     * use 13, 14 and 15. Being a plain static, it starts again at 13 in each new process.
     */
    public static int NOTIFICATION_ID = 13;

    @SuppressLint("CheckResult")
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        KQLog.d(TAG, "onReceivePassThroughMessage message: " + message.toString());

        // The payload is parsed here only to decide whether a picture must be fetched first;
        // sendNotification parses the content again for its tap extras.
        Bundle payload = flatPayload(message.getContent());
        String payloadImage = payload.getString("image");
        if (TextUtils.isEmpty(payloadImage)) {
            sendNotification(context, null, message);
        } else {
            // downloadImage does blocking network reads, so it runs on an io thread; the result
            // comes back to the main thread, where both the success path and the error path post
            // the notification, so the message is shown whether or not the picture loads.
            Observable.just(payloadImage).map(new Function<String, Bitmap>() {
                @Override
                public Bitmap apply(String payloadImage) throws Exception {
                    return downloadImage(payloadImage);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) throws Exception {
                    sendNotification(context, bitmap, message);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // map refuses the null of a picture that can't be fetched: post without it
                    sendNotification(context, null, message);
                }
            });
        }
    }

    @Override
    public void onNotificationMessageClicked(final Context context, final MiPushMessage message) {
        KQLog.d(TAG, "onNotificationMessageClicked is called. " + message.toString());

        // data_id arrives as a string and is turned into a long by ParseUtil.getLong with 0 passed
        // as the fallback; msg_type and url may be null if the payload lacks them or failed to
        // parse.
        Bundle payload = flatPayload(message.getContent());
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because a receiver's Context is not an Activity; CLEAR_TOP brings an
        // existing MainActivity forward, closing activities above it, instead of stacking another
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("message_type", payload.getString("msg_type"));
        intent.putExtra("data_id", ParseUtil.getLong(payload.getString("data_id"), 0L));
        intent.putExtra("url", payload.getString("url"));
        context.startActivity(intent);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        KQLog.d(TAG, "接收到推送消息：\n" + message.getTitle() + "\n" + message.getContent());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        KQLog.e(TAG, "onCommandResult is called. " + message.toString());

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        KQLog.w(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Only the first command argument is read, and it is null when the SDK sends no arguments.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // A result code of 0 marks success; a failed registration leaves only the warning log
            // above.
            if (message.getResultCode() == 0L) {
                /** mipush 注册成功id */
                KQLog.e(TAG, "MIPUSH_REGISTER_ID---------------" + cmdArg1);
            }
        }
    }

    /**
     * 解析透传消息
     *
     * @param payload
     * @return
     */
    private Bundle flatPayload(String payload) {
        // Builds a Bundle with at most four string keys: msg_type, data_id, url, and image, which
        // is the media thumb when media.type is "image". Any JSON failure stops parsing at that
        // point and keeps the keys already put. Content that is not JSON, or that lacks msg_type,
        // yields an empty Bundle. A media object lacking type or thumb still keeps msg_type,
        // data_id and url. Callers must therefore treat every key as possibly null.
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(payload);
            String msgType = json.getString("msg_type");
            bundle.putString("msg_type", msgType);
            if (json.has("data_id")) {
                // getString also turns a numeric data_id such as 42 into "42".
                String data_id = json.getString("data_id");
                bundle.putString("data_id", data_id);
            }
            if (json.has("url")) {
                String url = json.getString("url");
                bundle.putString("url", url);
            }
            if (json.has("media")) {
                // media is read as a string and parsed again, so it may be a nested object or a
                // string holding JSON.
                String media = json.getString("media");
                if (!TextUtils.isEmpty(media)) {
                    JSONObject mediaJson = new JSONObject(media);
                    String type = mediaJson.getString("type");

                    if (TextUtils.equals("image", type)) {
                        String thumb = mediaJson.getString("thumb");

                        bundle.putString("image", thumb);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }


    /**
     * 下载图片并生成Bitmap
     *
     * @param url 图片url
     * @return
     */
    private Bitmap downloadImage(String url) {
        // Returns null for an empty url, a malformed url, a network error or data BitmapFactory
        // cannot decode. Every failure is caught and logged here rather than thrown, and the
        // finally block closes the stream whatever happened.
        KQLog.d(TAG, "downloadImage: " + url);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            InputStream inputStream = null;
            try {
                // A url whose scheme does not open an HttpURLConnection fails the cast and lands
                // in the Throwable branch, leaving bitmap null.
                inputStream = ((HttpURLConnection) new URL(url).openConnection()).getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (MalformedURLException e) {
                KQLog.d(TAG, "downloadImage MalformedURLException");
                e.printStackTrace();
            } catch (IOException e) {
                KQLog.d(TAG, "downloadImage IOException");
                e.printStackTrace();
            } catch (Throwable throwable) {
                KQLog.d(TAG, "downloadImage Throwable");
                throwable.printStackTrace();
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        }
        KQLog.d(TAG, "downloadImage bitmap:" + bitmap);
        return bitmap;
    }

    /**
     * 构建并发布消息
     *
     * @param context
     * @param largeBitmap
     * @param message
     */
    private void sendNotification(Context context, Bitmap largeBitmap, MiPushMessage message) {
        // largeBitmap may be null, which posts the notification without a large icon.
        KQLog.d(TAG, "sendNotification bitmap:" + largeBitmap);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //兼容8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 a notification shows only on an existing channel, so the "xmq"
            // channel is created on first use; later calls find it and leave its settings as they
            // are.
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        }
        String title = message.getTitle();
        String description = message.getDescription();
        // The content is parsed again rather than passed in, so these extras match those built by
        // onNotificationMessageClicked, except that data_id stays a string here.
        Bundle payload = flatPayload(message.getContent());

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("message_type", payload.getString("msg_type"));
        intent.putExtra("data_id", payload.getString("data_id"));
        intent.putExtra("url", payload.getString("url"));
        // The request code is the notification's id, so each notification keeps its own
        // PendingIntent and extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the notification when it is tapped, and setWhen stamps it with the
        // posting time rather than the time the message was sent.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(description)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher_1)
                .setLargeIcon(largeBitmap)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        // The post-increment notifies with the current id, the same value used above as the
        // request code, and leaves the next id ready.
        notificationManager.notify(NOTIFICATION_ID++, notification);
        KQLog.d(TAG, "sendNotification done(" + title + ")");
    }
}
