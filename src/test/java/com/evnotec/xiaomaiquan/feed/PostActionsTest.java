/*
 * Drives the feed's post actions through the real UI against the fake backend: leaving a message
 * on the top card, with its daily quota checked both locally and on the server, and a muted
 * sender; reporting a post with a category, text and picture; blacklisting an author; and deleting
 * one's own post from the profile. Each test seeds users and posts through the backend helpers,
 * logs in, opens the feed and then checks toasts, dialogs, backend call counts and stored records.
 * The send helper assumes the feed is open and has a top card.
 */
package com.evnotec.xiaomaiquan.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.report.ReportActivity;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileFragment;

import com.google.common.io.Resources;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Leave a message on a post, report a post from its "more" menu. */
public class PostActionsTest extends FeedTestBase {

    /**
     * Opens the message box from the top card's gift action, fills the input and taps send, so
     * every use acts on whichever card is currently on top.
     */
    private void send(String text) {
        click(top().findViewById(R.id.item_action_gift));
        ((EditText) main.findViewById(R.id.edit_bt)).setText(text);
        click(main.findViewById(R.id.send_btn));
    }

    @Test
    public void messageWithStickerReachesTheAuthor_emptyShowsTip_dailyQuotaStopsTheFourth() {
        long ann = createUser("13800000001", "Ann", 2);
        backend.createPost(ann, 1, "ann");
        loginAs("13900000000");
        openFeed();

        // An empty send only shows the tip toast, and the server must not be called.
        send("");
        assertEquals("请输入内容或选择表情", ShadowToast.getTextOfLatestToast());
        ViewGroup left = main.findViewById(R.id.num_layout);
        // The remaining-count row is three separate TextViews, so their texts are joined before
        // comparing with the single expected string.
        assertEquals("还剩3次", "" + ((TextView) left.getChildAt(0)).getText() + ((TextView) left.getChildAt(1)).getText() + ((TextView) left.getChildAt(2)).getText());
        assertEquals(0, backend.getCalls("Friend/message"));

        ((EditText) main.findViewById(R.id.edit_bt)).setText("你好");
        RecyclerView stickers = main.findViewById(R.id.expression_list);
        // Tapping the first sticker adds a sticker tag after the typed text, which the server
        // receives as part of the message body asserted below.
        click(stickers.getChildAt(0));
        click(main.findViewById(R.id.send_btn));
        waitUntil("留言成功", () -> "留言成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.getMessages(ann).toString(),
                backend.getMessages(ann).contains("51:你好[xmq:https://assets.example/static/png/bixin33x.png]"));
        // The local session counter goes up only after a successful send, so it reads 1 here.
        assertEquals(1, SessionManager.getInstance().getSession().userInfo.sendMsgNum);

        // Sends messages 2, 3 and 4; with three sends allowed per day, only the first two of these
        // reach the server and the fourth is met by the quota dialog.
        for (int i = 2; i <= 4; i++) {
            send("第" + i + "条");
            idle(500);
        }
        waitUntil("the quota dialog", () -> find("你的留言次数用完了，每天都有3次机会喔") != null);
        // Three server calls in total: the first message plus messages 2 and 3, never the fourth.
        assertEquals(3, backend.getCalls("Friend/message"));
    }

    @Test
    public void quotaReachedOnTheServerWhileTheLocalCountIsLower_showsTheQuotaDialog() {
        long ann = createUser("13800000001", "Ann", 2);
        backend.createPost(ann, 1, "ann");
        long me = loginAs("13900000000");
        // The server already counts three messages for today while the local counter is still 0,
        // so the client makes exactly one call, and that refused call is what opens the quota
        // dialog.
        backend.setMessagesSentToday(me, 3);
        openFeed();
        send("你好");
        waitUntil("the quota dialog", () -> find("你的留言次数用完了，每天都有3次机会喔") != null);
        assertEquals(1, backend.getCalls("Friend/message"));
        assertTrue(backend.getMessages(ann).isEmpty());
    }

    @Test
    public void mutedUserCannotLeaveAMessage() {
        long ann = createUser("13800000001", "Ann", 2);
        backend.createPost(ann, 1, "ann");
        long me = createUser("13900000000", "Me", 1);
        // The mute lasts one hour from now (3600000 ms), so it is active when the send is tried.
        backend.muteUser(me, 0x2000, System.currentTimeMillis() + 3600000);
        loginAs("13900000000");
        openFeed();
        send("你好");
        assertNotNull(find("无法留言"));
        assertEquals(0, backend.getCalls("Friend/message"));
    }

    @Test
    public void reportingAPostFromTheMoreMenu() throws Exception {
        long ann = createUser("13800000001", "Ann", 2);
        long annPost = backend.createPost(ann, 1, "ann");
        long me = loginAs("13900000000");
        openFeed();
        click(top().findViewById(R.id.item_action_more));
        clickText(main, "投诉");
        Activity report = next();
        assertTrue(report instanceof ReportActivity);
        waitUntil("the categories", () -> find(report.getWindow().getDecorView(), "广告") != null);
        // Submit stays disabled until a category has been picked.
        assertFalse(report.findViewById(R.id.submit).isEnabled());

        clickText(report, "广告");
        ((EditText) report.findViewById(R.id.edit)).setText("发广告");
        addMedia("shot.png", "a picture".getBytes(StandardCharsets.UTF_8), "image/png", 64, 64, 0);
        View add = report.findViewById(R.id.image_input).findViewById(R.id.add);
        // Scrolling the form down first puts the add-picture button on screen, which
        // assertOnScreen checks before the tap.
        report.findViewById(R.id.scroll_vew).scrollTo(0, 999);
        assertOnScreen("添加", add);
        click(add);
        RecyclerView grid = report.findViewById(R.id.grid_recycler_view);
        // The gallery should list exactly the one image added above.
        waitUntil("the gallery", () -> grid.getChildCount() == 1);
        click(grid.getChildAt(0).findViewById(R.id.image_container));
        click(report.findViewById(R.id.grid_top_bar_submit));
        click(report.findViewById(R.id.submit));
        waitUntil("提交成功", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> entry = backend.getFeedback().get(0);
        // Numbers in the stored feedback entry come back as Double, so the expected ids and codes
        // are compared as doubles.
        assertEquals(3.0, entry.get("type"));
        assertEquals(54.0, entry.get("category_id"));
        assertEquals("发广告", entry.get("content"));
        assertEquals(2.0, entry.get("obj_type"));
        assertEquals((double) annPost, entry.get("obj_id"));
        assertEquals((double) me, entry.get("uid"));
        String url = (String) ((Map<?, ?>) ((List<?>) entry.get("pictures")).get(0)).get("url");
        // The picture has to be uploaded to the backend's image path, and fetching that URL must
        // return the same bytes that were added.
        assertTrue(url, url.startsWith(backend.baseUrl()) && url.contains("/other/images/"));
        assertEquals("a picture", Resources.toString(new URL(url), StandardCharsets.UTF_8));
        assertTrue(report.isFinishing());
    }

    @Test
    public void blacklistingTheAuthorFromTheMoreMenu() {
        long ann = createUser("13800000001", "Ann", 2);
        long bob = createUser("13800000002", "Bob", 1);
        // Bob's post is created before Ann's, so Ann's comes first in the feed and Bob's becomes
        // the top card once Ann is blacklisted.
        backend.createPost(bob, 1, "bob");
        long annPost = backend.createPost(ann, 1, "ann");
        long me = loginAs("13900000000");
        openFeed();
        assertEquals(annPost, topUgcId());

        click(top().findViewById(R.id.item_action_more));
        clickText(main, "加入黑名单");
        assertNotNull(find("拉黑后，你将不会再收到Ta的任何消息"));
        clickText(main, "确认");
        waitUntil("Member/black", () -> backend.isBlacklisted(me, ann));
        waitUntil("已将对方拉黑", () -> "已将对方拉黑".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("Ann's card leaves", () -> top() != null && top().getUgcInfo().userId == bob);
    }

    @Test
    public void deletingOwnPostFromTheProfile() {
        long me = loginAs("13900000000");
        long mine = backend.createPost(me, 1, "mine");
        backend.createPost(createUser("13800000001", "Ann", 2), 1, "ann");
        openFeed();
        click(main.findViewById(R.id.avatar));
        UserProfileActivity profile = next();
        View root = profile.getWindow().getDecorView();
        RecyclerView posts = profile.findViewById(R.id.recycler_view);
        // The profile list may still be loading, so each check scrolls to its current end until
        // the post's text shows up.
        waitUntil("my post", () -> {
            posts.scrollToPosition(posts.getAdapter().getItemCount() - 1);
            return find(root, "mine") != null;
        });
        click(find(root, "mine"));
        click(profile.findViewById(R.id.item_action_more));
        clickText(profile, "删除");
        clickText(profile, "确认");
        waitUntil("Ugc/delete", () -> !backend.hasPost(mine));
        // The post preview opened by the tap must close after the delete.
        waitUntil("the preview closes", () -> profile.getSupportFragmentManager().findFragmentByTag("fragment_ugc_list_preview_20190712") == null);
        UserProfileFragment page = (UserProfileFragment) profile.getSupportFragmentManager().getFragments().get(0);
        // Waits for the profile fragment's list to empty before the final check, so that a list
        // not yet reloaded cannot pass it.
        waitUntil("the profile reloads without it", () -> page.getTmpUgcInfos().isEmpty());
        posts.scrollToPosition(posts.getAdapter().getItemCount() - 1);
        idle(100);
        assertNull(find(root, "mine"));
    }
}
