/*
 * Routes an outgoing chat message through an ordered chain of sub-processors, stopping at the
 * first that claims it. By default a message that already has a local id is treated as a resend,
 * and a task resets its stored send status to IDLE. A message without a local id goes to a task
 * that validates it, looks up the chat conversation, inserts the message into the database and
 * then asks the upload manager to check IDLE messages. Both tasks are handed to
 * IMManager.postSendMessageAction, so doProcess returning true only means a task was posted.
 */
package com.evnotec.xiaomaiquan.im.impl;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evnotec.xiaomaiquan.im.IMConstant;
import com.evnotec.xiaomaiquan.im.IMManager;
import com.evnotec.xiaomaiquan.im.IMSession;
import com.evnotec.xiaomaiquan.im.core.db.entity.Conversation;
import com.evnotec.xiaomaiquan.im.core.db.entity.Message;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 发送聊天消息的处理器
 */
public class ChatMessageSendProcessor {

    /**
     * Contract for one link: false passes the message on and true stops the chain; a thrown
     * Throwable also stops it, is logged by doProcess and yields false.
     */
    interface SubProcessor {
        /**
         * 处理消息, 该消息可以由该处理器处理, 返回消息已被当前处理器处理.
         * 处理出现异常时会抛出 {@link Throwable}
         *
         * @return true 当前处理器已处理消息{@param message}
         */
        boolean doSubProcess(ChatMessage message) throws Throwable;
    }

    /**
     * Tried from index 0 upward; the constructor puts the resend handler before the new-message
     * handler.
     */
    private final List<SubProcessor> mSubProcessors = new ArrayList<>();

    @NonNull
    private final IMSession mSession;

    public ChatMessageSendProcessor(IMSession session) {
        // Wraps the given session in a new IMSession instance; every later validity check and
        // sessionUserId read uses this instance.
        mSession = new IMSession(session);
        addLastSubProcessor(new MessageResendSubProcessor());
        addLastSubProcessor(new NormalChatSSubProcessor());
    }

    /**
     * Index 0 means a processor added here is asked before the defaults and before processors
     * added first earlier.
     */
    public void addFirstSubProcessor(SubProcessor processor) {
        mSubProcessors.add(0, processor);
    }

    public void addLastSubProcessor(SubProcessor processor) {
        mSubProcessors.add(processor);
    }

    /**
     * Returns true only when some link claimed the message; false when the session became invalid,
     * no link claimed it, or a link threw.
     */
    public boolean doProcess(ChatMessage message) {
        try {
            for (SubProcessor processor : mSubProcessors) {
                // The session is checked again before every link, so one that turns invalid
                // mid-chain stops processing with false.
                if (!mSession.isValid()) {
                    return false;
                }

                if (processor.doSubProcess(message)) {
                    // processed
                    return true;
                }
            }

            Timber.v("all sub processors can not process onSuccess. message:%s", message.toShortString());
        } catch (Throwable e) {
            Timber.e(e);
        }
        return false;
    }

    /**
     * 处理消息重新发送
     */
    private class MessageResendSubProcessor implements SubProcessor {

        @Override
        public boolean doSubProcess(ChatMessage message) throws Throwable {
            // A zero or negative id means there is no local row yet, so the message is left for
            // the new-message handler; e.g. id 0 returns false here.
            if (message.id <= 0) {
                // not full message, ignore.
                return false;
            }

            Timber.v("doSubProcess chatMessage:%s", message);
            // message full message, update message sendStatus to idle.

            IMManager.getInstance().postSendMessageAction(() -> {
                // local message to send.
                Message localMessage = new Message();
                // A fresh Message carrying just the row id, conversation and IDLE status is the
                // update payload for the existing row.
                localMessage.id = message.id;
                localMessage.conversationId = message.conversationId;
                localMessage.sendStatus = IMConstant.MessageSendStatus.IDLE;
                MessageManager.getInstance().update(mSession.sessionUserId, localMessage);
                // Called after update, so the scan triggered here runs once the row has already
                // been reset to IDLE.
                MessageUploadManager.getInstance().notifyCheckIDLEMessage();
            });

            // True means the resend was posted, not sent; the update runs later inside the posted
            // action.
            return true;
        }
    }

    private class NormalChatSSubProcessor implements SubProcessor {
        @Override
        public boolean doSubProcess(ChatMessage message) throws Throwable {
            // A positive id means a stored message, which belongs to the resend path.
            if (message.id > 0) {
                // exists local message
                return false;
            }

            Timber.v("doSubProcess fromUserId:%s, toUserId:%s, msgType:%s, msgText:%s", message.fromUserId, message.toUserId, message.msgType, message.msgText);

            // Validation and insertion happen in the posted task, so errors there are only logged
            // and never change doProcess's result.
            IMManager.getInstance().postSendMessageAction(new SendChatMessageDispatchTask(message));

            return true;
        }
    }

    /**
     * Runnable that turns a new ChatMessage into a stored Message: it validates the message and
     * attaches the conversation, inserts it, then triggers the upload check, changing the passed
     * ChatMessage in place.
     */
    private class SendChatMessageDispatchTask implements Runnable {

        @NonNull
        private final ChatMessage mSendChatMessage;

        private SendChatMessageDispatchTask(@NonNull ChatMessage mSendChatMessage) {
            this.mSendChatMessage = mSendChatMessage;
        }

        /**
         * Returns false with an error log on the first failed rule; on success it has also filled
         * sendStatus, readStatus, msgLocalTime and conversationId on the message.
         */
        @WorkerThread
        private boolean checkAndFixConversation() {
            // Both the local id and the server msgId must still be zero or negative for a new
            // send.
            if (mSendChatMessage.id > 0) {
                Timber.e("already has local msg id:%s, %s", mSendChatMessage.id, mSendChatMessage.toShortString());
                return false;
            }

            if (mSendChatMessage.msgId > 0) {
                Timber.e("already has server msg id:%s, %s", mSendChatMessage.msgId, mSendChatMessage.toShortString());
                return false;
            }

            // Negative user ids are rejected, but 0 passes these two checks.
            if (mSendChatMessage.fromUserId < 0) {
                Timber.e("invalid fromUserId:%s, %s", mSendChatMessage.fromUserId, mSendChatMessage);
                return false;
            }

            if (mSendChatMessage.toUserId < 0) {
                Timber.e("invalid toUserId:%s, %s", mSendChatMessage.toUserId, mSendChatMessage);
                return false;
            }

            // The sender must be the session's own user, and the next rule forbids messages to
            // oneself; e.g. in session 7, sending from 7 to 9 passes and from 7 to 7 fails.
            if (mSendChatMessage.fromUserId != mSession.sessionUserId) {
                Timber.e("invalid fromUserId:%s, session user id:%s, %s", mSendChatMessage.fromUserId, mSession.sessionUserId, mSendChatMessage);
                return false;
            }

            if (mSendChatMessage.fromUserId == mSendChatMessage.toUserId) {
                Timber.e("invalid fromUserId:%s, toUserId:%s, session user id:%s, %s", mSendChatMessage.fromUserId, mSendChatMessage.toUserId, mSession.sessionUserId, mSendChatMessage);
                return false;
            }

            // Fields are set only after every check has passed, so a rejected message is left
            // unchanged; the sender's own message is marked READ and stamped with the local clock
            // in milliseconds.
            mSendChatMessage.sendStatus = IMConstant.MessageSendStatus.IDLE;
            mSendChatMessage.readStatus = IMConstant.MessageReadStatus.READ;
            mSendChatMessage.msgLocalTime = System.currentTimeMillis();
            long targetUserId = mSendChatMessage.toUserId;

            // Looks up the one-to-one conversation with the recipient; a null result ends
            // validation with false.
            Conversation conversation = ConversationManager.getInstance().getChatConversationByTargetUserId(mSession.sessionUserId, targetUserId, true);
            if (conversation == null) {
                Timber.e(new IllegalAccessError("chat conversation not found or create fail, session user id:" + mSession.sessionUserId + ", target user id:" + targetUserId));
                return false;
            }

            // The conversation id is filled in before run converts the message for insertion.
            mSendChatMessage.conversationId = conversation.id;
            return true;
        }

        /**
         * Turns the boolean check into an exception so that the single catch in run handles it.
         */
        private void throwIfChatMessageInvalid() {
            if (!checkAndFixConversation()) {
                throw new IllegalArgumentException("invalid message");
            }
        }

        @Override
        public void run() {
            try {

                // Checked again on the worker side, since the session may have become invalid
                // after doProcess posted the task.
                mSession.throwIfInvalid();

                throwIfChatMessageInvalid();
                Message localMessage = mSendChatMessage.toDatabaseObject();
                MessageManager.getInstance().insert(mSession.sessionUserId, localMessage);
                // insert is relied on to write the new row id back into localMessage; an id of 0
                // or less afterwards counts as a failed insert.
                if (localMessage.id <= 0) {
                    throw new IllegalAccessError("fail to insert message to database");
                }

                Timber.v("onSuccess to insert message:%s", localMessage.toShortString());

                // Reached only after a successful insert; any failure above skips it and is just
                // logged.
                MessageUploadManager.getInstance().notifyCheckIDLEMessage();
            } catch (Throwable e) {
                Timber.e(e);
            }
        }
    }

}
