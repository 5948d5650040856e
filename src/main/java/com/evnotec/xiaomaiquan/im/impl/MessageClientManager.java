/*
 * Keeps one Netty-based IM connection for the current session, and builds a new one when the
 * session changes or becomes invalid, or when the connection closes. setSession stores the session
 * and enqueues a rebuild on an action queue. The rebuild creates a MessageClient and connects it
 * to the configured TCP host. Once connected, that client sends an auth message, records the auth
 * reply and notifies a listener. Outgoing messages go through the manager to the client and are
 * refused until auth succeeds. Received chat data can be turned into UserUpdateTask runs that
 * refresh the local user cache.
 */
package com.evnotec.xiaomaiquan.im.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.idonans.lang.Singleton;
import com.idonans.lang.manager.StorageManager;
import com.idonans.lang.thread.TaskQueue;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.NetUtil;
import com.idonans.lang.util.ParseUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.common.SafetyRunnable;
import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;
import com.evnotec.xiaomaiquan.im.IMConstant;
import com.evnotec.xiaomaiquan.im.IMManager;
import com.evnotec.xiaomaiquan.im.IMSession;
import com.evnotec.xiaomaiquan.im.core.Message;
import com.evnotec.xiaomaiquan.im.core.NettyClient;
import com.evnotec.xiaomaiquan.im.entity.ResultMessage;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.manager.UserCacheManager;
import com.evnotec.xiaomaiquan.net.NetConfig;
import com.evnotec.xiaomaiquan.utils.TimeGuessUtil;

import io.netty.channel.ChannelHandlerContext;

import java.util.List;

import timber.log.Timber;

/**
 * Reached only through getInstance; the constructor is private.
 */
public final class MessageClientManager {
    private static final boolean DEBUG = Debug.isDebug();
    private static final boolean DEBUG_DETAIL = Debug.isDebugHttpBody();

    public static MessageClientManager getInstance() {
        return sInstance.get();
    }

    /**
     * The instance is created by the Singleton's create callback when get is first called.
     */
    private static final Singleton<MessageClientManager> sInstance = new Singleton<MessageClientManager>() {
        @Override
        protected MessageClientManager create() {
            return new MessageClientManager();
        }
    };

    /**
     * Held while recreateMessageClientIfNeed checks and replaces mMessageClient. The getters and
     * sendMessage read the field without it, so each copies it into a local first.
     */
    private final Object mMessageClientLock = new Object();
    private MessageClient mMessageClient;
    /**
     * The session from the latest setSession, or null before any call. It is volatile because the
     * rebuild task reads it on the action queue, not on the caller's thread.
     */
    @Nullable
    private volatile IMSession mSession;
    /**
     * Every rebuild request goes through this queue, so setSession and the delayed retries return
     * without connecting on the calling thread.
     */
    private final TaskQueue mActionQueue = new TaskQueue(1);

    private OnAuthStateChangedListener mOnAuthStateChangedListener;

    public interface OnAuthStateChangedListener {
        void onAuthStateChanged(MessageClientManager manager);
    }

    public void setOnAuthStateChangedListener(OnAuthStateChangedListener listener) {
        mOnAuthStateChangedListener = listener;
    }

    private MessageClientManager() {
    }

    /**
     * The argument is wrapped in a new IMSession before it is stored. The rebuild runs later on
     * the action queue.
     */
    public void setSession(IMSession session) {
        mSession = new IMSession(session);
        requestRecreateMessageClient();
    }

    /**
     * Drops a client whose session is invalid or which is closed, and creates a new one when a valid session exists.
     */
    private void recreateMessageClientIfNeed() {
        // Example: a client whose own session is now invalid is closed and dropped. A client with
        // a valid session that reports isClosed is dropped without calling close. A client that is
        // open and has a valid session is kept.
        synchronized (mMessageClientLock) {
            if (mMessageClient != null) {
                boolean sessionValid = mMessageClient.mSession.isValid();
                if (!sessionValid) {
                    mMessageClient.close();
                    mMessageClient = null;
                } else {
                    if (mMessageClient.isClosed()) {
                        mMessageClient = null;
                    }
                }
            }

            if (mMessageClient == null) {
                // The volatile field is read once, so the validity check and the new client use
                // the same session.
                final IMSession session = mSession;
                if (session != null && session.isValid()) {
                    // Without a network the method returns still without a client and schedules
                    // another attempt instead of connecting.
                    if (!NetUtil.hasActiveNetwork()) {
                        // no network yet, try again later
                        requestRecreateMessageClientLater();
                        return;
                    }
                    mMessageClient = new MessageClient(session);
                    // Authentication starts later, from onStateChanged, when the connection
                    // reaches state 2.
                    mMessageClient.connect(NetConfig.TCP_HOST, NetConfig.TCP_PORT);
                }
            }
        }
    }

    private void requestRecreateMessageClientLater() {
        // The network is checked again here. When called from the no-network path this usually
        // gives 3000 ms, and after a closed connection it usually gives 1000 ms.
        long delay = NetUtil.hasActiveNetwork() ? 1000L : 3000L;
        // The delayed runnable only enqueues a new request, so the rebuild itself still runs on
        // the action queue.
        Threads.postUi(new SafetyRunnable(this::requestRecreateMessageClient), delay);
    }

    private void requestRecreateMessageClient() {
        mActionQueue.enqueue(new SafetyRunnable(this::recreateMessageClientIfNeed));
    }

    /**
     * The check uses the manager's current client, not the client that called this method. With no
     * client installed, the listener is not called.
     */
    private void notifyAuthStateChanged() {
        if (mMessageClient == null) {
            Timber.e("message client is null.");
            return;
        }
        // The listener is read into a local once, so the null check and the call use the same
        // object.
        OnAuthStateChangedListener listener = mOnAuthStateChangedListener;
        if (listener != null) {
            listener.onAuthStateChanged(this);
        }
    }

    @IMConstant.AuthState.Ann
    public int getAuthState() {
        // Returns 0 when no client exists. Otherwise it returns the current client's auth state.
        MessageClient messageClient = mMessageClient;
        if (messageClient == null) {
            Timber.v("message client is null");
            return 0;
        }
        return messageClient.mAuthState;
    }

    @Nullable
    public ResultMessage getAuthSuccessResultMessage() {
        MessageClient messageClient = mMessageClient;
        if (messageClient == null) {
            Timber.v("message client is null");
            return null;
        }
        return messageClient.mAuthSuccessResult;
    }

    @Nullable
    public ResultMessage getAuthErrorResultMessage() {
        MessageClient messageClient = mMessageClient;
        if (messageClient == null) {
            Timber.v("message client is null");
            return null;
        }
        return messageClient.mAuthErrorResult;
    }

    /**
     * Returns false when there is no client. Otherwise MessageClient.sendMessage decides, and it
     * also returns false before auth success.
     */
    @SuppressWarnings("RedundantIfStatement")
    public boolean sendMessage(Message message) {
        MessageClient messageClient = mMessageClient;
        if (messageClient == null) {
            Timber.v("sendMessage message client is null");
            return false;
        }

        Timber.v("sendMessage message:%s", message.toShortString());
        return messageClient.sendMessage(message);
    }

    /**
     * An inner class, so it can call the manager's rebuild and notify methods. Each instance keeps
     * its own session and auth state, and a dropped instance is not reused.
     */
    class MessageClient extends NettyClient {
        // sign of the auth (init) message and of its result
        private static final int INIT_SIGN = 0x80000000;

        /**
         * Moves from IDLE to WAIT_RESPONSE when the auth message is sent. It becomes SUCCESS or
         * FAIL on the reply carrying INIT_SIGN, or FAIL when the auth send fails.
         */
        @IMConstant.AuthState.Ann
        private int mAuthState = IMConstant.AuthState.AUTH_STATE_IDLE;
        private ResultMessage mAuthSuccessResult;
        private ResultMessage mAuthErrorResult;

        @NonNull
        private final IMSession mSession;

        private final MessageReceivedProcessor mMessageReceivedProcessor;

        private MessageClient(IMSession session) {
            mSession = new IMSession(session);
            // The processor gets this client and its session, so it can dispatch received messages
            // against them.
            mMessageReceivedProcessor = new MessageReceivedProcessor(mSession, this);
            // This handler accepts only TYPE_RESULT messages and is added through
            // addFirstSubProcessor ahead of any others.
            mMessageReceivedProcessor.addFirstSubProcessor(new MessageReceivedProcessor.SubProcessor<ProtoMessages.Result>() {
                @SuppressWarnings("StatementWithEmptyBody")
                @Override
                public boolean doSubProcess(Message message, ProtoMessages.Result trueMessage) throws Throwable {
                    // Only a result carrying INIT_SIGN is treated as the auth reply. Any other
                    // result returns false below, so it is not claimed as handled here.
                    if (trueMessage.getSign() == INIT_SIGN) {
                        if (trueMessage.getCode() == IMConstant.CODE_SUCCESS) {
                            mAuthState = IMConstant.AuthState.AUTH_STATE_SUCCESS;
                            mAuthSuccessResult = ResultMessage.valueOf(trueMessage);
                            Timber.v("onMessageReceived got response: auth onSuccess with sign:%s, code:%s, message:%s", trueMessage.getSign(), trueMessage.getCode(), trueMessage.getMsg());
                            // Stores the current time for this session user. Later auth messages
                            // for that user then send isPullMsg as 0.
                            setAlreadyFetchHistoryMessages(mSession.sessionUserId);
                        } else {
                            mAuthState = IMConstant.AuthState.AUTH_STATE_FAIL;
                            mAuthErrorResult = ResultMessage.valueOf(trueMessage);
                            Timber.v("onMessageReceived got response: auth fail with sign:%s, code:%s, message:%s", trueMessage.getSign(), trueMessage.getCode(), trueMessage.getMsg());

                            // code 2005: drop the local session and the client built on it
                            if (trueMessage.getCode() == 2005) {
                                // recreateMessageClientIfNeed is called directly, not through the
                                // queue. It takes mMessageClientLock on the thread that delivered
                                // this message.
                                SessionManager.getInstance().clearSession();
                                recreateMessageClientIfNeed();
                            }
                        }
                        // Runs after the state and result fields are set, for both success and
                        // failure, so the listener reads the new values.
                        notifyAuthStateChanged();
                        return true;
                    }
                    if (DEBUG) {
                        Timber.v("onMessageReceived#doProcess#doSubProcess ignore not INIT_SIGN. %s", ResultMessage.valueOf(trueMessage));
                    }
                    return false;
                }

                @Override
                public boolean acceptMessageType(int messageType) {
                    return messageType == Message.TYPE_RESULT;
                }
            });
        }

        public boolean isAuthSuccess() {
            //noinspection SimplifiableIfStatement
            if (mAuthState == IMConstant.AuthState.AUTH_STATE_SUCCESS) {
                return true;
            }
            return false;
        }

        @Override
        protected void onHeartbeat(ChannelHandlerContext ctx) {
            // The ping goes out after the base heartbeat handling. sendPingMessage skips it unless
            // the state is 2.
            super.onHeartbeat(ctx);
            Timber.v("onHeartbeat will send ping message");
            sendPingMessage();
        }

        @Override
        protected void onMessageReceived(ChannelHandlerContext ctx, Message message) {
            if (DEBUG) {
                Timber.v("onMessageReceived connection state:%s, message:%s", getStateHumanRead(), message);
            }
            // The base class handles the message first. The session check below only decides
            // whether the processor sees it.
            super.onMessageReceived(ctx, message);
            // Once this client's session is invalid, every received message is dropped without
            // processing.
            if (!mSession.isValid()) {
                if (DEBUG) {
                    Timber.v("onMessageReceived session is valid. message:%s", message);
                }
                return;
            }
            if (DEBUG) {
                Timber.v("onMessageReceived start doProcess message:%s", message);
            }
            // The result is only logged; no retry or reply depends on it.
            boolean processed = mMessageReceivedProcessor.doProcess(message);
            if (processed) {
                if (DEBUG) {
                    Timber.v("onMessageReceived#doProcess onSuccess message:%s", message);
                }
            } else {
                if (DEBUG) {
                    Timber.e("onMessageReceived#doProcess fail message:%s", message);
                }
            }
        }

        /**
         * Queues cache updates for the sender and receiver of a received chat message.
         */
        void updateLocalUserFirst(ProtoMessages.ChatR chatR) {
            // Example: fromUid 42 with an embedded UserInfo for user 42 whose lastModify is 0.
            // That UserInfo takes the header's guessed time and is merged into the header-built
            // user. Uids of 0 or less are skipped.
            if (chatR == null) {
                Timber.v("updateLocalUserFirst ignore. chatR is null");
                return;
            }

            if (chatR.getFromUid() > 0) {
                CacheUserInfo fromCacheUser = new CacheUserInfo();
                fromCacheUser.userId = chatR.getFromUid();
                fromCacheUser.lastModify = TimeGuessUtil.guessTimeAsMs(chatR.getFromModTime());
                if (DEBUG) {
                    Timber.v("updateLocalUserFirst from userId:%s, lastModify:%s", fromCacheUser.userId, fromCacheUser.lastModify);
                }
                fromCacheUser.avatar = chatR.getFromAvatar();
                fromCacheUser.username = chatR.getFromNickName();
                fromCacheUser.gender = (int) chatR.getFromGender();

                if (chatR.getData() != null) {
                    ProtoMessages.UserInfo fromUserInfo = chatR.getData().getFromUserInfo();
                    // An embedded UserInfo whose id differs from fromUid is ignored, so one user's
                    // details are never merged into another's.
                    if (fromUserInfo != null && fromUserInfo.getUserId() == fromCacheUser.userId) {
                        CacheUserInfo fromCacheUserFull = CacheUserInfo.valueOf(fromUserInfo);
                        if (fromCacheUserFull.lastModify <= 0) {
                            fromCacheUserFull.lastModify = fromCacheUser.lastModify;
                        }
                        fromCacheUser.merge(fromCacheUserFull);
                    }
                }
                IMManager.getInstance().postReceivedMessageAction(new UserUpdateTask(fromCacheUser));
            }

            // The receiver gets only a userId. In UserUpdateTask its empty name and avatar can
            // start an async fetch, and if a local copy already exists nothing is inserted.
            if (chatR.getToUid() > 0) {
                CacheUserInfo toCacheUser = new CacheUserInfo();
                toCacheUser.userId = chatR.getToUid();

                if (DEBUG) {
                    Timber.v("updateLocalUserFirst to userId:%s", toCacheUser.userId);
                }
                IMManager.getInstance().postReceivedMessageAction(new UserUpdateTask(toCacheUser));
            }

        }

        @Override
        protected void onStateChanged() {
            super.onStateChanged();
            // With an invalid session this client neither authenticates nor asks for a rebuild, so
            // it is left to be dropped.
            if (!mSession.isValid()) {
                return;
            }
            Timber.v("state changed, state:%s", getStateHumanRead());
            int state = getState();
            switch (state) {
                case 2: // connected
                    sendAuthMessage();
                    break;
                case 3: // closed
                    // The delayed rebuild replaces this client when it reports isClosed and its
                    // session is still valid.
                    requestRecreateMessageClientLater();
                    break;
            }
        }

        @Override
        public boolean sendMessage(Message message) {
            // Only the public send path is gated on auth success. Auth, ping and receipts call
            // super.sendMessage directly, so they bypass this check.
            if (!isAuthSuccess()) {
                Timber.v("abort, unexpected auth state %s", mAuthState);
                return false;
            }
            return super.sendMessage(message);
        }

        /**
         * Acknowledges one server message id in a TYPE_CHAT_S frame with sign -1. A failed send is
         * only logged.
         */
        void sendMessageReceivedResponse(long serverMessageId) {
            ProtoMessages.ChatS chatS = ProtoMessages.ChatS.newBuilder()
                    .setType(IMConstant.MessageType.MESSAGE_TYPE_RECEIVED_RESPONSE)
                    .setSign(-1L)
                    .setData(ProtoMessages.MsgData.newBuilder()
                            .addMsgIds(serverMessageId)
                            .build())
                    .build();
            if (DEBUG_DETAIL) {
                Timber.v("[DETAIL] >>> TYPE_CHAT_S %s", chatS);
            }
            boolean sendResult = super.sendMessage(new Message().setType(Message.TYPE_CHAT_S).setData(chatS.toByteArray()));
            if (sendResult) {
                Timber.v("sendMessageReceivedResponse one onSuccess, server msg id:%s", serverMessageId);
            } else {
                Timber.v("sendMessageReceivedResponse one fail, server msg id:%s", serverMessageId);
            }
        }

        /**
         * Same as the single-id form, but all ids go in one frame. An empty list still sends a
         * frame that carries no ids.
         */
        void sendMessageReceivedResponse(List<Long> serverMessageIdList) {
            ProtoMessages.ChatS chatS = ProtoMessages.ChatS.newBuilder()
                    .setType(IMConstant.MessageType.MESSAGE_TYPE_RECEIVED_RESPONSE)
                    .setSign(-1L)
                    .setData(ProtoMessages.MsgData.newBuilder()
                            .addAllMsgIds(serverMessageIdList)
                            .build())
                    .build();
            if (DEBUG_DETAIL) {
                Timber.v("[DETAIL] >>> TYPE_CHAT_S %s", chatS);
            }
            boolean sendResult = super.sendMessage(new Message().setType(Message.TYPE_CHAT_S).setData(chatS.toByteArray()));
            if (sendResult) {
                Timber.v("sendMessageReceivedResponse multi onSuccess, server msg id size:%s", serverMessageIdList.size());
            } else {
                Timber.v("sendMessageReceivedResponse multi fail, server msg id size:%s", serverMessageIdList.size());
            }
        }

        private void sendAuthMessage() {
            // Requires state 2 and an IDLE auth state, so each client sends auth at most once.
            // Repeated connected callbacks find WAIT_RESPONSE and return.
            int connectionState = getState();
            if (connectionState != 2) {
                Timber.v("ignore, state is not CONNECTED %s", this.getStateHumanRead());
                return;
            }
            if (mAuthState != IMConstant.AuthState.AUTH_STATE_IDLE) {
                Timber.v("ignore, unexpected auth state %s", mAuthState);
                return;
            }
            // The state is set and the listener notified before sending, so observers see the wait
            // even when the send fails right away.
            mAuthState = IMConstant.AuthState.AUTH_STATE_WAIT_RESPONSE;
            notifyAuthStateChanged();

            ProtoMessages.Initial initial = ProtoMessages.Initial.newBuilder()
                    .setToken(mSession.token)
                    .setSign(INIT_SIGN)
                    .setIsPullMsg(needFetchHistoryMessages(mSession.sessionUserId) ? 1L : 0L)
                    .build();

            if (DEBUG_DETAIL) {
                Timber.v("[DETAIL] >>> TYPE_INIT %s", initial);
            }
            boolean sendResult = super.sendMessage(new Message().setType(Message.TYPE_INIT).setData(initial.toByteArray()));
            if (sendResult) {
                Timber.v("send auth message onSuccess");
            } else {
                Timber.v("send auth message fail");
                // The state becomes FAIL and never returns to IDLE here, so this client does not
                // send auth again.
                mAuthState = IMConstant.AuthState.AUTH_STATE_FAIL;
                notifyAuthStateChanged();
            }
        }

        /**
         * Sends a type-0 ping only while the state is 2. A failed send is only logged.
         */
        private void sendPingMessage() {
            int connectionState = getState();
            if (connectionState != 2) {
                Timber.v("ignore, state is not CONNECTED %s", this.getStateHumanRead());
                return;
            }
            ProtoMessages.Ping ping = ProtoMessages.Ping.newBuilder()
                    .setType(0L)
                    .build();
            if (DEBUG_DETAIL) {
                Timber.v("[DETAIL] >>> TYPE_PING %s", ping);
            }
            boolean sendResult = super.sendMessage(new Message().setType(Message.TYPE_PING).setData(ping.toByteArray()));
            if (sendResult) {
                Timber.v("send ping message onSuccess");
            } else {
                Timber.v("send ping message fail");
            }
        }

        private String buildFetchHistoryMessagesStorageKey(long userId) {
            // Builds one key per user, e.g. user 7 gives "xmq_im_fetch_history_messages_u7".
            final String key = "xmq_im_fetch_history_messages_u" + userId;
            return key;
        }

        private boolean needFetchHistoryMessages(long userId) {
            final String key = buildFetchHistoryMessagesStorageKey(userId);
            // A missing or unparsable value takes the default of 0. A stored value of 0 or less
            // means history is still to be fetched.
            long alreadyFetchMessagesTimeMs = ParseUtil.getLong(StorageManager.getInstance().get("______setting", key), 0);
            return alreadyFetchMessagesTimeMs <= 0L;
        }

        private void setAlreadyFetchHistoryMessages(long userId) {
            final String key = buildFetchHistoryMessagesStorageKey(userId);
            // Stores the current time in ms as a decimal string, which needFetchHistoryMessages
            // later reads back as positive.
            StorageManager.getInstance().set("______setting", key, String.valueOf(System.currentTimeMillis()));
        }

    }

    /**
     * Writes the user info from a message into the local user cache and requests missing fields asynchronously.
     */
    private static class UserUpdateTask implements Runnable {

        /**
         * Static and shared by all tasks. It holds up to 100 user ids already passed to
         * updateUserAsync, so each id is fetched at most once while it stays in the cache. An id
         * that is evicted can trigger a fetch again.
         */
        private static final LruCache<Long, Object> sUserAsyncIds = new LruCache<Long, Object>(100);
        private final CacheUserInfo mUser;

        private UserUpdateTask(CacheUserInfo user) {
            mUser = user;
        }

        @Override
        public void run() {
            try {
                CacheUserInfo localUser = UserCacheManager.getInstance().getByUserId(mUser.userId, false);
                // Returns early only when a local copy exists, has every required property and
                // needUpdate reports no newer data.
                if (localUser != null && !localUser.missRequiredProperty() && !localUser.needUpdate(mUser)) {
                    // local copy is complete and up to date
                    return;
                }

                boolean needUpdateAsync = false;
                // Only positive ids missing a name or an avatar qualify for an async fetch.
                if (mUser.userId > 0 && (TextUtils.isEmpty(mUser.username) || TextUtils.isEmpty(mUser.avatar))) {
                    if (sUserAsyncIds.get(mUser.userId) == null) {
                        sUserAsyncIds.put(mUser.userId, new Object());
                        needUpdateAsync = true;
                    }
                }

                if (needUpdateAsync) {
                    if (DEBUG) {
                        Timber.v("run:: updateUserAsync userId:%s", mUser.userId);
                    }
                    UserCacheManager.getInstance().updateUserAsync(mUser.userId);
                }

                // With a local copy present, the insert happens only when the incoming user has a
                // name or an avatar. Without a local copy, even a bare userId is inserted.
                if (localUser != null) {
                    if (TextUtils.isEmpty(mUser.username) && TextUtils.isEmpty(mUser.avatar)) {
                        // nothing new to write over the existing local copy
                        return;
                    }
                }

                UserCacheManager.getInstance().insertOrUpdateUser(mUser);
            } catch (Throwable e) {
                Timber.e(e);
            }
        }
    }
}
