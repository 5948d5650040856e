/*
 * Tests that open the chat tab as a logged-in user, have the backend act for the other user or for
 * the user, and then check each inbox screen and its unread dot. openChatTab sets the shared ids
 * and the chat view, so every test calls it first. open then waits for a dot, enters that inbox
 * and waits for the dot to clear, which ties marking as read to opening the screen.
 */
package com.evnotec.xiaomaiquan;

import static com.evnotec.xiaomaiquan.ChatTest.findContaining;
import static com.evnotec.xiaomaiquan.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.moudle.chat.imcomments.IMCommentsActivity;
import com.evnotec.xiaomaiquan.moudle.chat.imlike.IMLikeActivity;
import com.evnotec.xiaomaiquan.moudle.chat.imnotice.IMNoticeActivity;

import org.junit.Test;

/** The likes, comments and notices inboxes fill from the IM server's system messages. */
public class InboxTest extends AppTestBase {

    /**
     * Set by openChatTab for the running test; me owns myPost, which the other user likes and
     * comments on.
     */
    private long me, other, myPost;
    private View chat;

    private void openChatTab() {
        me = loginAs("13800000001");
        other = createUser("13800000002", "小红", 2);
        myPost = backend.createPost(me, 1, "我的扩聊");
        backend.createPost(other, 1, "她的扩聊");
        Activity splash = startApp();
        click(splash.findViewById(R.id.btn_enter));
        Activity main = next();
        click(main.findViewById(R.id.tab_chat));
        chat = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("local_fragment_chat").getView();
    }

    /**
     * Takes a container id, its dot id and the expected screen class. The dot must become visible
     * before the click and stop being visible after the inbox opens.
     */
    private Activity open(int container, int dot, Class<?> screen) {
        waitUntil("unread dot", () -> chat.findViewById(dot).getVisibility() == View.VISIBLE);
        click(chat.findViewById(container));
        Activity inbox = next();
        assertEquals(screen, inbox.getClass());
        waitUntil("read", () -> chat.findViewById(dot).getVisibility() != View.VISIBLE);
        return inbox;
    }

    @Test
    public void likesAndCommentsInboxes_stickerSplitOff() {
        openChatTab();
        backend.callAs(other, "Friend/nice", "{\"ugc_id\":" + myPost + ",\"nice_num\":3}");
        // The comment ends with sticker markup in the form [xmq:url], and the inbox must show the
        // text without that markup.
        backend.callAs(other, "Friend/message", "{\"ugc_id\":" + myPost + ",\"msg\":\"真好看[xmq:" + backend.baseUrl() + "/s.png]\"}");
        RecyclerView likes = open(R.id.im_like_container, R.id.im_like_dot, IMLikeActivity.class).findViewById(R.id.recycler_view);
        waitUntil("like row", () -> text(likes).contains("喜欢了你3次"));
        waitUntil("the liker's name (from the user cache)", () -> text(likes).contains("小红"));
        View row = likes.getChildAt(0);
        // Row 0 is the like row, and its age badge must be no taller than the name view beside it.
        assertTrue("the age badge is taller than the name", row.findViewById(R.id.user_tag).getHeight() <= row.findViewById(R.id.name).getHeight());
        RecyclerView comments = open(R.id.im_comments_container, R.id.im_comments_dot, IMCommentsActivity.class).findViewById(R.id.recycler_view);
        waitUntil("comment row", () -> text(comments).contains("真好看"));
        // The rendered text is passed as the failure message, so a leak of the markup shows what
        // was drawn.
        assertFalse(text(comments), text(comments).contains("xmq:"));
    }

    @Test
    public void noticesInbox_idLinkOpensPost_clear() {
        openChatTab();
        // Creating a post as the user is what brings in the notice this inbox waits for.
        backend.callAs(me, "Ugc/create", "{\"type\":1,\"content\":\"新的扩聊\"}");
        Activity inbox = open(R.id.im_notice_container, R.id.im_notice_dot, IMNoticeActivity.class);
        RecyclerView list = inbox.findViewById(R.id.recycler_view);
        waitUntil("notice row", () -> text(list).contains("扩聊已发布"));
        // The row text containing "(ID " carries a ClickableSpan. Firing the first span must open
        // the post, seen as a rise in Ugc/detail calls over the count taken just before.
        TextView link = (TextView) findContaining(list, "(ID ");
        Spanned spanned = (Spanned) link.getText();
        int calls = backend.getCalls("Ugc/detail");
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(link);
        waitUntil("post opened", () -> backend.getCalls("Ugc/detail") > calls);

        ((FragmentActivity) inbox).getSupportFragmentManager().popBackStackImmediate();
        // After the back-stack pop returns to the inbox list, clear is clicked and then btn_right.
        click(inbox.findViewById(R.id.top_bar_clear));
        click(inbox.findViewById(R.id.btn_right));
        // Either an empty adapter or a list without the notice row counts as cleared on screen;
        // the server side is checked on its own.
        waitUntil("cleared", () -> list.getAdapter().getItemCount() == 0 || !text(list).contains("扩聊已发布"));
        waitUntil("cleared on server", () -> backend.getImMessages(me, false).isEmpty());
    }
}
