/*
 * Checks the IM layer's rules through the real managers and the fake backend: duplicate server
 * message ids are dropped on insert, received frames are sorted into chat, like, comment and
 * notice conversations with unread counts and are acknowledged, outgoing messages move from
 * sending to success or fail, and a server-side logout clears the session. One test works directly
 * on the conversation and message stores without logging in; the others log in first and wait on
 * asynchronous results.
 */
package com.evnotec.xiaomaiquan.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnotec.xiaomaiquan.AppTestBase;
import com.evnotec.xiaomaiquan.im.core.db.IMConversationDatabaseProvider;
import com.evnotec.xiaomaiquan.im.core.db.IMMessageDatabaseProvider;
import com.evnotec.xiaomaiquan.im.core.db.entity.Conversation;
import com.evnotec.xiaomaiquan.im.core.db.entity.Message;
import com.evnotec.xiaomaiquan.im.entity.ChatConversation;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.im.impl.ConversationManager;
import com.evnotec.xiaomaiquan.im.impl.MessageManager;
import com.evnotec.xiaomaiquan.manager.SessionManager;

import java.util.List;

import org.junit.Test;

/** The IM rules behind the chat: storing and counting, receiving and acknowledging, send states, routing, forced out. */
public class ImRulesTest extends AppTestBase {

    @Test
    public void messageStoredAndReadBack_sameServerIdStoredOnce() {
        // Both ids are arbitrary and never logged in; the test works only on the local stores.
        long uid = 424242, target = 4343;
        ConversationManager conversations = ConversationManager.getInstance();
        // The final true lets the lookup create the chat conversation when none exists yet.
        Conversation chat = conversations.getChatConversationByTargetUserId(uid, target, true);
        for (int i = 0; i < 2; i++) {
            Message m = new Message();
            m.conversationId = chat.id;
            m.fromUserId = target;
            m.toUserId = uid;
            m.msgType = IMConstant.MessageType.MESSAGE_TYPE_TEXT;
            m.msgText = "你好";
            // Both inserts carry the same server id 1000, so the second must be dropped and the
            // page below holds one row.
            m.msgId = 1000;
            m.msgLocalTime = System.currentTimeMillis();
            m.sendStatus = IMConstant.MessageSendStatus.SUCCESS;
            m.readStatus = IMConstant.MessageReadStatus.UNREAD;
            MessageManager.getInstance().insert(uid, m);
        }
        List<Message> page = IMMessageDatabaseProvider.getInstance().getLatestMessages(uid, chat.id, 20, null).data;
        assertEquals(1, page.size());
        assertEquals("你好", page.get(0).msgText);
        // The conversation's lastMsgId points at the local row id of the stored message, not at
        // the server id.
        assertEquals(page.get(0).id, IMConversationDatabaseProvider.getInstance().getTargetConversation(uid, chat.id, null).lastMsgId);
    }

    @Test
    public void receivedFramesStoredByTypeCountedAndAcknowledged() {
        long me = loginAs("13800000001");
        long other = createUser("13800000002", "小红", 2);
        long post = backend.createPost(me, 1, "我的扩聊");
        backend.createPost(other, 1, "她的扩聊");
        backend.sendText(other, me, "一");
        backend.sendText(other, me, "二");
        backend.callAs(other, "Friend/nice", "{\"ugc_id\":" + post + "}");
        backend.callAs(other, "Friend/message", "{\"ugc_id\":" + post + ",\"msg\":\"留言\"}");
        backend.callAs(me, "Ugc/create", "{\"type\":1,\"content\":\"新的\"}");
        // Proceeds only once the backend's list for this user, queried with true, is empty, which
        // the test treats as every frame having been acknowledged.
        waitUntil("all acknowledged", () -> backend.getImMessages(me, true).isEmpty());
        IMManager im = IMManager.getInstance();
        waitUntil("stored", () -> im.getNoticeConversation().unreadCount == 1);
        ChatConversation chat = im.getChatConversationByTargetUserId(other, false);
        // The two texts from the other user are unread in one chat, and the second one ("二") is at
        // index 1 of the page.
        assertEquals(2, chat.unreadCount);
        assertTrue(im.hasAnyUnreadMessages());
        assertEquals("二", im.getLatestMessages(chat.id, 20).data.get(1).msgText);
        assertEquals(1, im.getLikeConversation().unreadCount);
        assertEquals("留言", im.getLatestMessages(im.getCommentsConversation().id, 20).data.get(0).msgText);
    }

    @Test
    public void sendGoesFromSendingToSent_orFailedWhenRefused() {
        long me = loginAs("13800000001");
        long other = createUser("13800000002", "小红", 2);
        assertTrue(IMSendMessageHelper.sendTextMessage(other, "你好"));
        // No user has this id, so the server refuses it; both calls still return true straight
        // away, and each final state arrives later.
        assertTrue(IMSendMessageHelper.sendTextMessage(other + 1000, "没有这个人"));
        waitUntil("both answered", () -> status(other + 1000) == IMConstant.MessageSendStatus.FAIL);
        waitUntil("sent", () -> status(other) == IMConstant.MessageSendStatus.SUCCESS);
        ChatMessage sent = IMManager.getInstance().getLatestMessages(IMManager.getInstance().getChatConversationByTargetUserId(other, false).id, 1).data.get(0);
        // After success, the local message's msgId equals the send time the server recorded for
        // it.
        assertEquals(backend.getImMessages(other, false).get(0).getSendTime(), sent.msgId);
        assertEquals(me, backend.getImMessages(other, false).get(0).getFromUid());
    }

    /**
     * Reads the send status of the newest message in the chat with the target, or -1 when there is
     * no conversation or no message yet.
     */
    private static int status(long target) {
        ChatConversation c = IMManager.getInstance().getChatConversationByTargetUserId(target, false);
        List<ChatMessage> page = c == null ? null : IMManager.getInstance().getLatestMessages(c.id, 1).data;
        return page == null || page.isEmpty() ? -1 : page.get(0).sendStatus;
    }

    @Test
    public void authRefused2005_sessionCleared() {
        long me = loginAs("13800000001");
        // The logout goes through the backend rather than the app, so the session is cleared by
        // what the client receives from the server.
        backend.callAs(me, "Account/logout", "{}");
        waitUntil("logged out", () -> !SessionManager.getInstance().isLogin());
    }
}
