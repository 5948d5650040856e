/*
 * Keeps a registry of send tasks keyed by local message id and runs the tasks on one TaskQueue.
 * notifyCheckIDLEMessage scans the database for unsent messages and queues a SendTask for each id
 * not yet registered. Each task marks the row as sending, uploads missing media and sends the chat
 * frame. It then blocks until onSendResult, called from MessageReceivedProcessor, hands it the
 * matching Result, or until a timeout. The task map is shared by the queue, the receive path and
 * the abort and progress callers, so every access holds its lock, and a task removes itself when
 * done.
 */
package com.evnotec.xiaomaiquan.im.impl;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.idonans.lang.Singleton;
import com.idonans.lang.thread.TaskQueue;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;
import com.evnotec.xiaomaiquan.common.FileUploadHelper;
import com.evnotec.xiaomaiquan.common.SafetyRunnable;
import com.evnotec.xiaomaiquan.im.IMConstant;
import com.evnotec.xiaomaiquan.im.IMSession;
import com.evnotec.xiaomaiquan.im.core.db.IMMessageDatabaseProvider;
import com.evnotec.xiaomaiquan.im.core.db.entity.Message;
import com.evnotec.xiaomaiquan.localevent.LocalEventNoticeManager;
import com.evnotec.xiaomaiquan.utils.TimeGuessUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Sends the session user's unsent messages one after another: uploads their media (chat
 * directories of the upload sign), sends a ChatS (frame 1, sign = local message id, to_uid =
 * receiver, durations in s and sizes in kB) and waits for the Result echoing that sign:
 * code 0 = sent (now_time = server id and time), other codes = failed.
 */
public class MessageUploadManager {

    /**
     * Bounds both the wait for an authenticated connection and the wait for the Result, so each of
     * the two waits can take up to 15 s.
     */
    private static final long WAIT_TIMEOUT_MS = 15000L;
    // Result codes that also leave a local notice row in the chat
    private static final long CODE_TARGET_IN_MY_BLACK_LIST = 2012L;
    private static final long CODE_IN_TARGET_BLACK_LIST = 2013L;

    private static final Singleton<MessageUploadManager> sInstance = new Singleton<MessageUploadManager>() {
        @Override
        protected MessageUploadManager create() {
            return new MessageUploadManager();
        }
    };

    public static MessageUploadManager getInstance() {
        return sInstance.get();
    }

    /**
     * Volatile because setSession may run on a thread other than the queue's; the scan reads it
     * once into a local.
     */
    private volatile IMSession mSession;
    /**
     * The scan and every SendTask share this queue, so tasks found by a scan are queued behind the
     * scan that found them.
     */
    private final TaskQueue mSendQueue = new TaskQueue(1);
    // key: local message id; guarded by itself
    private final LongSparseArray<SendTask> mTasks = new LongSparseArray<>();

    private MessageUploadManager() {
    }

    public void setSession(IMSession session) {
        // A null session makes later scans do nothing; a scan is queued at once so that messages
        // left unsent are picked up.
        mSession = session == null ? null : new IMSession(session);
        notifyCheckIDLEMessage();
    }

    /**
     * Queues every unsent message of the session user that is not queued yet.
     */
    public void notifyCheckIDLEMessage() {
        // The scan runs on the queue rather than on the caller's thread, and it reads the session
        // at run time.
        mSendQueue.enqueue(new SafetyRunnable(() -> {
            IMSession session = mSession;
            if (session == null || !session.isValid()) {
                return;
            }
            List<Message> messages = IMMessageDatabaseProvider.getInstance().getUnsentMessages(session.sessionUserId);
            for (Message message : messages) {
                SendTask task;
                synchronized (mTasks) {
                    // While a task for an id is registered, waiting or running, later scans do not
                    // queue that id again.
                    if (mTasks.get(message.id) != null) {
                        continue;
                    }
                    task = new SendTask(session, message.id, message.conversationId);
                    mTasks.put(message.id, task);
                }
                mSendQueue.enqueue(new SafetyRunnable(task));
            }
        }));
    }

    public void abortMessageUpload(long sessionUserId, long localMessageId) {
        synchronized (mTasks) {
            SendTask task = mTasks.get(localMessageId);
            if (task != null && task.mSession.sessionUserId == sessionUserId) {
                // Only the flag and the latch change here; the task notices at its next check, or
                // at once if it is waiting for the Result.
                task.abort();
            }
        }
    }

    public void abortAllMessageUpload(long sessionUserId, long conversationId) {
        synchronized (mTasks) {
            for (int i = 0; i < mTasks.size(); i++) {
                SendTask task = mTasks.valueAt(i);
                if (task.mSession.sessionUserId == sessionUserId && task.mConversationId == conversationId) {
                    task.abort();
                }
            }
        }
    }

    /**
     * Upload progress 0..100 of a message being sent, 0 otherwise.
     */
    public int getMessageUploadProgress(long sessionUserId, long localMessageId) {
        synchronized (mTasks) {
            SendTask task = mTasks.get(localMessageId);
            // A task for another session user reads as 0, as does a message whose task has
            // finished.
            return task != null && task.mSession.sessionUserId == sessionUserId ? task.mProgress : 0;
        }
    }

    /**
     * Called with each received Result; true when it answers a message being sent.
     */
    boolean onSendResult(long sessionUserId, ProtoMessages.Result result) {
        synchronized (mTasks) {
            // The sign carries the local message id, so it maps straight to the task key.
            SendTask task = mTasks.get(result.getSign());
            if (task == null || task.mSession.sessionUserId != sessionUserId) {
                return false;
            }
            // The result is stored before the latch opens, so the waiting task can read it once
            // await returns.
            task.mResult = result;
            task.mResultLatch.countDown();
            return true;
        }
    }

    private static long toThousands(long value) {
        // Rounds up to whole thousands and clamps unset or negative values to 0: 1500 gives 2,
        // 1000 gives 1, 1 gives 1 and -1 gives 0.
        return value <= 0 ? 0 : (value + 999) / 1000;
    }

    private static String nonNull(@Nullable String value) {
        // Protobuf builder setters reject null, so absent text goes out as an empty string.
        return value == null ? "" : value;
    }

    private class SendTask implements Runnable {
        private final IMSession mSession;
        private final long mMessageId;
        private final long mConversationId;
        /**
         * Count of one: the first countDown, from the matching Result or from abort, releases the
         * waiter, and later ones have no effect.
         */
        private final CountDownLatch mResultLatch = new CountDownLatch(1);
        private volatile boolean mAborted;
        private volatile int mProgress;
        private volatile ProtoMessages.Result mResult;

        private SendTask(IMSession session, long messageId, long conversationId) {
            mSession = session;
            mMessageId = messageId;
            mConversationId = conversationId;
        }

        private void abort() {
            mAborted = true;
            // Opening the latch wakes a send blocked on the Result, so it can throw instead of
            // waiting out the timeout.
            mResultLatch.countDown();
        }

        private void throwIfAborted() {
            // A session that has become invalid is treated like an abort.
            if (mAborted || !mSession.isValid()) {
                throw new IllegalStateException("message send aborted, local id:" + mMessageId);
            }
        }

        @Override
        public void run() {
            try {
                send();
            } catch (Throwable e) {
                Timber.e(e);
                // FAIL is written only when the task was not aborted and its session is still
                // valid; otherwise the row's status is left as it was.
                if (!mAborted && mSession.isValid()) {
                    updateSendStatus(IMConstant.MessageSendStatus.FAIL);
                }
            } finally {
                synchronized (mTasks) {
                    // The identity check keeps the removal from touching any other task stored
                    // under this id.
                    if (mTasks.get(mMessageId) == this) {
                        mTasks.remove(mMessageId);
                    }
                }
            }
        }

        private void send() throws Exception {
            throwIfAborted();
            final long sessionUserId = mSession.sessionUserId;
            Message message = MessageManager.getInstance().getByLocalMessageId(sessionUserId, mMessageId);
            // If the row was deleted before the task ran, the task ends without writing any
            // status.
            if (message == null) {
                return;
            }
            // Written before any upload, so the row shows as sending during the upload as well.
            updateSendStatus(IMConstant.MessageSendStatus.SENDING);

            // Holds only the ids and the server URLs obtained below, leaving every other field
            // unset.
            Message uploaded = new Message();
            uploaded.id = mMessageId;
            uploaded.conversationId = mConversationId;
            // An upload is skipped when a server URL is already stored. That happens on a retry
            // after an earlier upload succeeded but the send failed, because the URLs are written
            // to the row before the frame is sent.
            if (message.msgType == IMConstant.MessageType.MESSAGE_TYPE_IMAGE && TextUtils.isEmpty(message.msgImageServerUrl)) {
                message.msgImageServerUrl = upload(message.msgImageLocalUrl, sign -> sign.fileDirs.chat.images);
                // The image's own URL doubles as its thumbnail.
                message.msgImageServerThumb = message.msgImageServerUrl;
                uploaded.msgImageServerUrl = message.msgImageServerUrl;
                uploaded.msgImageServerThumb = message.msgImageServerThumb;
            } else if (message.msgType == IMConstant.MessageType.MESSAGE_TYPE_VOICE && TextUtils.isEmpty(message.msgVoiceServerUrl)) {
                message.msgVoiceServerUrl = upload(message.msgVoiceLocalUrl, sign -> sign.fileDirs.chat.audio);
                uploaded.msgVoiceServerUrl = message.msgVoiceServerUrl;
            } else if (message.msgType == IMConstant.MessageType.MESSAGE_TYPE_VIDEO && TextUtils.isEmpty(message.msgVideoServerUrl)) {
                File thumb = createVideoThumb(message.msgVideoLocalUrl);
                // A video whose first frame cannot be read is sent without a thumbnail; the video
                // upload itself must still succeed.
                if (thumb != null) {
                    message.msgVideoServerThumb = upload(thumb.getAbsolutePath(), sign -> sign.fileDirs.chat.images);
                    uploaded.msgVideoServerThumb = message.msgVideoServerThumb;
                }
                message.msgVideoServerUrl = upload(message.msgVideoLocalUrl, sign -> sign.fileDirs.chat.video);
                uploaded.msgVideoServerUrl = message.msgVideoServerUrl;
            }
            MessageManager.getInstance().update(sessionUserId, uploaded);
            throwIfAborted();

            // sign is the local id that onSendResult later matches against the Result.
            ProtoMessages.ChatS chatS = ProtoMessages.ChatS.newBuilder()
                    .setType(message.msgType)
                    .setSign(mMessageId)
                    .setToUid(message.toUserId)
                    .setData(buildMsgData(message))
                    .build();
            // wait for the connection to be authenticated
            long waitEnd = System.currentTimeMillis() + WAIT_TIMEOUT_MS;
            // Polls every 200 ms for up to WAIT_TIMEOUT_MS; if the connection is still not
            // authenticated after that, the send is tried anyway and its return value decides the
            // outcome.
            while (MessageClientManager.getInstance().getAuthState() != IMConstant.AuthState.AUTH_STATE_SUCCESS
                    && System.currentTimeMillis() < waitEnd) {
                throwIfAborted();
                Threads.sleepQuietly(200);
            }
            if (!MessageClientManager.getInstance().sendMessage(new com.evnotec.xiaomaiquan.im.core.Message()
                    .setType(com.evnotec.xiaomaiquan.im.core.Message.TYPE_CHAT_S)
                    .setData(chatS.toByteArray()))) {
                throw new IllegalStateException("fail to send message, local id:" + mMessageId);
            }
            // await is false only on timeout; an abort also opens the latch, and the check that
            // follows catches it.
            if (!mResultLatch.await(WAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                throw new IllegalStateException("no result for message, local id:" + mMessageId);
            }
            throwIfAborted();

            ProtoMessages.Result result = mResult;
            Message sent = new Message();
            sent.id = mMessageId;
            sent.conversationId = mConversationId;
            // On success the server's now_time becomes the server id, and TimeGuessUtil turns it
            // into the millisecond server time.
            if (result.getCode() == IMConstant.CODE_SUCCESS) {
                sent.sendStatus = IMConstant.MessageSendStatus.SUCCESS;
                sent.msgId = result.getNowTime();
                sent.msgServerTime = TimeGuessUtil.guessTimeAsMs(result.getNowTime());
            } else {
                Timber.v("message send fail, code:%s, msg:%s, local id:%s", result.getCode(), result.getMsg(), mMessageId);
                sent.sendStatus = IMConstant.MessageSendStatus.FAIL;
            }
            MessageManager.getInstance().update(sessionUserId, sent);
            // Besides marking the message failed, these two codes add a local notice row to the
            // same conversation, carrying the server's message text and already marked read.
            if (result.getCode() == CODE_TARGET_IN_MY_BLACK_LIST || result.getCode() == CODE_IN_TARGET_BLACK_LIST) {
                Message notice = new Message();
                notice.conversationId = mConversationId;
                notice.fromUserId = sessionUserId;
                notice.toUserId = message.toUserId;
                notice.msgType = result.getCode() == CODE_TARGET_IN_MY_BLACK_LIST
                        ? IMConstant.MessageType.MESSAGE_TYPE_LOCAL_IN_MY_BLACK_LIST
                        : IMConstant.MessageType.MESSAGE_TYPE_LOCAL_IN_OTHER_BLACK_LIST;
                notice.msgText = result.getMsg();
                notice.msgLocalTime = System.currentTimeMillis();
                notice.sendStatus = IMConstant.MessageSendStatus.SUCCESS;
                notice.readStatus = IMConstant.MessageReadStatus.READ;
                notice.revertStatus = IMConstant.MessageRevertStatus.NORMAL;
                MessageManager.getInstance().insert(sessionUserId, notice);
            }
        }

        private void updateSendStatus(int sendStatus) {
            Message message = new Message();
            message.id = mMessageId;
            message.conversationId = mConversationId;
            message.sendStatus = sendStatus;
            MessageManager.getInstance().update(mSession.sessionUserId, message);
        }

        /**
         * Blocks until the upload finishes; the listeners write into one-element arrays so their
         * results can be read afterwards. Each progress update is stored in mProgress and
         * broadcast for this message.
         */
        private String upload(String localPath, FileUploadHelper.PathSelector pathSelector) {
            final String[] serverUrl = new String[1];
            final Throwable[] error = new Throwable[1];
            FileUploadHelper helper = new FileUploadHelper(pathSelector);
            helper.setOnFileUploadProgressListener((id, localFilePath, progress) -> {
                mProgress = progress.getPercent();
                LocalEventNoticeManager.getInstance().notifyMessageProgressChanged(mSession.sessionUserId, mConversationId, mMessageId, mProgress);
            });
            helper.setOnFileUploadListener(new FileUploadHelper.OnFileUploadListener() {
                @Override
                public void onUploadSuccess(String id, String localFilePath, String url) {
                    serverUrl[0] = url;
                }

                @Override
                public void onUploadFail(String id, String localFilePath, Throwable t) {
                    error[0] = t;
                }
            });
            // The local message id is the upload id, so every file of one message reports under
            // the same id.
            helper.blockingFileUpload(String.valueOf(mMessageId), localPath);
            // An empty URL counts as failure, and the listener's error, if there is one, becomes
            // the cause.
            if (TextUtils.isEmpty(serverUrl[0])) {
                throw new IllegalStateException("upload fail " + localPath, error[0]);
            }
            return serverUrl[0];
        }

        /**
         * The first frame of the video as a jpeg in the cache dir, null when none can be read.
         */
        @Nullable
        private File createVideoThumb(String videoPath) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                Bitmap frame = retriever.getFrameAtTime();
                if (frame == null) {
                    return null;
                }
                // The file is named by local id, so a retry overwrites the same cache file; JPEG
                // quality is 80.
                File file = new File(ContextUtil.getContext().getCacheDir(), "im_video_thumb_" + mMessageId + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                return file;
            } catch (Throwable e) {
                Timber.e(e);
                return null;
            } finally {
                try {
                    // Released on every path; a failure to release is only logged.
                    retriever.release();
                } catch (Throwable e) {
                    Timber.e(e);
                }
            }
        }
    }

    /**
     * Every type carries the text. Image, voice, video, location and heart messages add a typed
     * part, and other types go out with the text alone. Math.max turns the -1 unset value into 0.
     */
    private static ProtoMessages.MsgData buildMsgData(Message message) {
        ProtoMessages.MsgData.Builder data = ProtoMessages.MsgData.newBuilder()
                .setMsg(nonNull(message.msgText));
        switch (message.msgType) {
            case IMConstant.MessageType.MESSAGE_TYPE_IMAGE:
                data.setImage(ProtoMessages.Image.newBuilder()
                        .setUrl(nonNull(message.msgImageServerUrl))
                        .setThumb(nonNull(message.msgImageServerThumb))
                        .setWidth(Math.max(message.msgImageWidth, 0))
                        .setHeight(Math.max(message.msgImageHeight, 0))
                        .setFileSize(toThousands(message.msgImageFileSize)));
                break;
            case IMConstant.MessageType.MESSAGE_TYPE_VOICE:
                // Duration and size go through toThousands, so a 2500 ms clip is sent as 3 and a
                // 10240-byte file as 11.
                data.setVoice(ProtoMessages.Voice.newBuilder()
                        .setUrl(nonNull(message.msgVoiceServerUrl))
                        .setDuration(toThousands(message.msgVoiceDuration))
                        .setFileSize(toThousands(message.msgVoiceFileSize)));
                break;
            case IMConstant.MessageType.MESSAGE_TYPE_VIDEO:
                data.setVideo(ProtoMessages.Video.newBuilder()
                        .setUrl(nonNull(message.msgVideoServerUrl))
                        .setThumb(nonNull(message.msgVideoServerThumb))
                        .setWidth(Math.max(message.msgVideoWidth, 0))
                        .setHeight(Math.max(message.msgVideoHeight, 0))
                        .setDuration(toThousands(message.msgVideoDuration))
                        .setFileSize(toThousands(message.msgVideoFileSize)));
                break;
            case IMConstant.MessageType.MESSAGE_TYPE_LOCATION:
                data.setLocation(ProtoMessages.Location.newBuilder()
                        .setTitle(nonNull(message.msgLocationTitle))
                        .setLat(nonNull(message.msgLocationLat))
                        .setLng(nonNull(message.msgLocationLng))
                        .setZoom(Math.max(message.msgLocationZoom, 0))
                        .setAddress(nonNull(message.msgLocationAddress)));
                break;
            case IMConstant.MessageType.MESSAGE_TYPE_HEART:
                data.setNumber(Math.max(message.msgNumber, 0));
                break;
        }
        return data.build();
    }
}
