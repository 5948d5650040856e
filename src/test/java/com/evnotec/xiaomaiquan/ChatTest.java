package com.evnotec.xiaomaiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.im.impl.ProtoMessages;
import com.evnotec.xiaomaiquan.moudle.chat.single.SingleChatActivity;
import com.evnotec.xiaomaiquan.moudle.report.ReportActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The chat tab's conversations, a one-to-one chat and its "more" dialog, against the IM stand-in. */
public class ChatTest extends AppTestBase {

    /**
     * Set by openChatTab; sentTo and the backend calls read these ids, so every test must call
     * openChatTab first.
     */
    private long me, other;

    /** The chat tab's own view (the feed tab uses the same ids). */
    private View openChatTab() {
        // Goes through the splash's enter button to the main screen, then looks up the chat
        // fragment by its tag so that id lookups stay inside it.
        me = loginAs("13800000001");
        other = createUser("13800000002", "小红", 2);
        Activity splash = startApp();
        click(splash.findViewById(R.id.btn_enter));
        Activity main = next();
        click(main.findViewById(R.id.tab_chat));
        return ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("local_fragment_chat").getView();
    }

    /** All the text shown under a view, in layout order. */
    static String text(View view) {
        // A null or non-visible view counts as empty, so a hidden unread badge yields an empty
        // string.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Each TextView's text ends with a bar, so an unread badge showing 2 reads as 2|.
            return ((TextView) view).getText() + "|";
        }
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }

    static View row(RecyclerView list, int position) {
        // Returns null when no holder is bound at that position, for example before layout;
        // callers wait on that.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The view showing exactly this text under root, or null. */
    static View find(View root, String text) {
        // Matches only the whole text and returns the first match in depth-first child order;
        // findContaining matches part of the text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private String sentTo(long uid) {
        StringBuilder s = new StringBuilder();
        for (ProtoMessages.ChatR r : backend.getImMessages(uid, false)) {
            // Each message becomes an optional me: prefix, then type:msg, then the number if it is
            // above zero, then a semicolon; a text from me followed by a heart reads
            // me:0:明天见;me:7:1;
            s.append(r.getFromUid() == me ? "me:" : "").append(r.getType()).append(':').append(r.getData().getMsg()).append(r.getData().getNumber() > 0 ? r.getData().getNumber() : "").append(';');
        }
        return s.toString();
    }

    private void touch(View v, int action) {
        // Builds one event at (1,1) whose down time and event time are both the current uptime.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    @Test
    public void conversationsFillAsMessagesArrive_unreadCounted() {
        View chat = openChatTab();
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // Two messages arrive from the other user; the row should show the later one and an unread
        // count of 2.
        backend.sendText(other, me, "你好呀");
        backend.sendText(other, me, "在吗");
        waitUntil("conversation row", () -> text(row(list, 0)).contains("在吗"));
        View row = row(list, 0);
        assertTrue(text(row), text(row).contains("小红"));
        assertEquals("2|", text(row.findViewById(R.id.unread_count_view)));
    }

    @Test
    public void chatTextHeartCopyDeleteAndHistory() {
        View chat = openChatTab();
        RecyclerView conversations = chat.findViewById(R.id.recycler_view);
        // 25 messages let the test see paging: the chat opens with the newest 20, and scrolling to
        // the top loads the other 5.
        for (int i = 1; i <= 25; i++) {
            backend.sendText(other, me, "消息" + i);
        }
        waitUntil("conversation row", () -> text(row(conversations, 0)).contains("消息25"));
        click(row(conversations, 0));
        Activity single = next();
        assertTrue(single instanceof SingleChatActivity);
        RecyclerView list = single.findViewById(R.id.recycler_view);
        waitUntil("latest page", () -> text(list).contains("消息25"));
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        waitUntil("older page", () -> list.getAdapter().getItemCount() == 25);
        // Once the chat is open, the backend holds nothing for me under the true flag, and the
        // conversation's unread badge empties.
        assertTrue(backend.getImMessages(me, true).isEmpty());
        waitUntil("unread cleared", () -> text(row(conversations, 0).findViewById(R.id.unread_count_view)).isEmpty());

        EditText edit = single.findViewById(R.id.im_k_edit_text);
        // Text of only spaces must be refused with a toast.
        edit.setText("   ");
        click(single.findViewById(R.id.im_k_send));
        assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
        edit.setText("明天见");
        click(single.findViewById(R.id.im_k_send));
        // Sending clears the input.
        assertEquals("", edit.getText().toString());
        View like = single.findViewById(R.id.im_k_like);
        // The heart is sent by a down touch and then an up touch; the relayed tail should be the
        // text (type 0) followed by the heart (type 7, number 1).
        touch(like, MotionEvent.ACTION_DOWN);
        touch(like, MotionEvent.ACTION_UP);
        idle(500);
        waitUntil("relayed", () -> sentTo(other).endsWith("me:0:明天见;me:7:1;"));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(300);
        // The long-press menu entries are searched under the whole content view, not under the
        // list.
        View mine = find(list, "明天见");
        mine.performLongClick();
        idle(100);
        click(find(single.findViewById(android.R.id.content), "复制"));
        assertEquals("明天见", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // Deleting an incoming message is confirmed with btn_right; the message must leave the
        // list and the backend's copy for me.
        find(list, "消息25").performLongClick();
        idle(100);
        click(find(single.findViewById(android.R.id.content), "删除"));
        click(single.findViewById(R.id.btn_right));
        waitUntil("deleted", () -> !text(list).contains("消息25"));
        waitUntil("deleted on server", () -> !sentTo(me).contains("消息25"));
    }

    @Test
    public void deletingTheOnlyMessage_conversationRowStopsShowingIt() {
        View chat = openChatTab();
        RecyclerView conversations = chat.findViewById(R.id.recycler_view);
        Activity single = openChatWithOneMessage(conversations);
        RecyclerView list = single.findViewById(R.id.recycler_view);
        find(list, "在吗").performLongClick();
        idle(100);
        click(find(single.findViewById(android.R.id.content), "删除"));
        click(single.findViewById(R.id.btn_right));
        waitUntil("deleted", () -> !text(list).contains("在吗"));
        // The conversation row must remain for the other user but stop showing the deleted text.
        waitUntil("row no longer shows it", () -> text(row(conversations, 0)).contains("小红") && !text(row(conversations, 0)).contains("在吗"));
    }

    /** The other user sends 在吗; its conversation row opens the chat showing it. */
    private Activity openChatWithOneMessage(RecyclerView conversations) {
        backend.sendText(other, me, "在吗");
        waitUntil("conversation row", () -> text(row(conversations, 0)).contains("在吗"));
        click(row(conversations, 0));
        Activity single = next();
        waitUntil("message", () -> text(single.findViewById(R.id.recycler_view)).contains("在吗"));
        return single;
    }

    @Test
    public void moreDialogPinsClearsReportsAndBlacklists() {
        View chat = openChatTab();
        RecyclerView conversations = chat.findViewById(R.id.recycler_view);
        long third = createUser("13800000003", "小明", 1);
        Activity single = openChatWithOneMessage(conversations);
        RecyclerView list = single.findViewById(R.id.recycler_view);

        click(single.findViewById(R.id.top_bar_more));
        // Pins the chat and then opens report; the started intent must target ReportActivity and
        // carry the other user's id.
        click(single.findViewById(R.id.action_top_switch));
        click(single.findViewById(R.id.action_report_container));
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(other, report.getLongExtra("object_id_20190822", 0));
        // Though this message from a third user arrives later, the pinned chat is expected to stay
        // at row 0, with the third user at row 1.
        backend.sendText(third, me, "我是小明");
        waitUntil("pinned first", () -> text(row(conversations, 1)).contains("我是小明") && text(row(conversations, 0)).contains("小红"));

        click(single.findViewById(R.id.top_bar_more));
        // Clearing, once confirmed, must empty both the list and the backend's copy.
        click(single.findViewById(R.id.action_clear_container));
        click(single.findViewById(R.id.btn_right));
        waitUntil("cleared", () -> list.getAdapter().getItemCount() == 0);
        waitUntil("cleared on server", () -> !sentTo(me).contains("在吗"));

        click(single.findViewById(R.id.top_bar_more));
        click(single.findViewById(R.id.action_add_black_container));
        click(single.findViewById(R.id.btn_right));
        waitUntil("blacklisted", () -> backend.isBlacklisted(me, other));
        ((EditText) single.findViewById(R.id.im_k_edit_text)).setText("还在吗");
        click(single.findViewById(R.id.im_k_send));
        waitUntil("blacklist row", () -> text(list).contains("移除"));
        assertTrue(sentTo(other), !sentTo(other).contains("me:"));
        TextView row = (TextView) findContaining(list, "移除");
        Spanned spanned = (Spanned) row.getText();
        // Fires the first clickable span in the notice directly, as a tap on the link would; the
        // other user must then leave the blacklist.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(row);
        waitUntil("un-blacklisted", () -> !backend.isBlacklisted(me, other));
        waitUntil("row says removed", () -> text(list).contains("已移除"));
    }

    /**
     * Like find, but returns the first TextView whose text contains the given part.
     */
    static View findContaining(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findContaining(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
