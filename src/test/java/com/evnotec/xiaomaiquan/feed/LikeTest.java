/*
 * Checks liking on the feed through raw touch events. tap and hold send down and up events with
 * looper time passing in between. The checks read each user's message list in the backend and its
 * counts of Friend/nice and Friend/notnice calls. Covered here are the mutual match dialog, the
 * publish-first gate, cancelled touches, the logged-out case and the timing of holds on the like
 * button.
 */
package com.evnotec.xiaomaiquan.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.chat.single.SingleChatActivity;
import com.evnotec.xiaomaiquan.moudle.login.LoginActivity;

import org.junit.Test;

/** Like and dislike a post, and get matched. */
public class LikeTest extends FeedTestBase {

    @Test
    public void likingSomeoneWhoLikedMe_showsTheMatch_andChatOpensWhenTheMatchMessageArrives() {
        long ann = createUser("13800000001", "Ann", 2);
        long annPost = backend.createPost(ann, 2, "ann");
        long me = loginAs("13900000000");
        // Ann's like on the user's own post is recorded first, so liking Ann's post makes the like
        // mutual.
        backend.addLike(ann, backend.createPost(me, 1, "mine"));
        openFeed();
        assertEquals(annPost, topUgcId());

        tap(main.findViewById(R.id.like_bt));
        waitUntil("the mutual-like dialog", () -> main.findViewById(R.id.chat_bt) != null && main.findViewById(R.id.chat_bt).isShown());
        assertTrue(backend.getMessages(ann).contains("50:喜欢了你1次"));
        assertTrue(backend.getMessages(me).contains("52:你们互相喜欢了对方"));
        // While the match shows, the top child is not a post card, so top() is null.
        assertNull(top());
        // After 1500 ms every part of the match dialog must be fully on screen; the resource name
        // labels any failure.
        idle(1500);
        for (int id : new int[]{R.id.top_avatar, R.id.bottom_avatar, R.id.mStrokeTextView, R.id.chat_bt, R.id.cancle_bt}) {
            assertOnScreen(main.getResources().getResourceEntryName(id), main.findViewById(id));
        }

        click(main.findViewById(R.id.chat_bt));
        waitUntil("the chat", () -> {
            // peekNextStartedActivity leaves the intent in place, so the next line can take it and
            // read its user id.
            Intent chat = shadowOf(app).peekNextStartedActivity();
            return chat != null && SingleChatActivity.class.getName().equals(chat.getComponent().getClassName());
        });
        assertEquals(ann, shadowOf(app).getNextStartedActivity().getLongExtra("user_id_20190619", 0));
        waitUntil("the match closes", () -> main.findViewById(R.id.chat_bt) == null);
    }

    @Test
    public void heartWithoutOwnPostShowsPublishFirst_thenLikes() {
        long ann = createUser("13800000001", "Ann", 2);
        backend.createPost(ann, 3, "ann");
        long me = loginAs("13900000000");
        openFeed();

        // Without a post of the user's own, the heart shows the publish-first dialog and nothing
        // reaches Ann.
        tap(top().findViewById(R.id.item_action_like));
        waitUntil("the publish-first dialog", () -> find("发布一条扩聊后才能喜欢别人哦") != null);
        assertTrue(backend.getMessages(ann).isEmpty());
        click(find("再看看"));

        // A post created in the backend is enough; the next heart tap sends the like without
        // reopening the feed.
        backend.createPost(me, 1, "mine");
        tap(top().findViewById(R.id.item_action_like));
        waitUntil("Friend/nice", () -> backend.getMessages(ann).contains("50:喜欢了你1次"));
        waitUntil("the heart turns liked", () -> top().getUgcInfo().userInfo.hasNice == 1);
        assertNull(find("发布一条扩聊后才能喜欢别人哦"));
    }

    @Test
    public void cancelledTouchOnLike_likesNothing() {
        long ann = createUser("13800000001", "Ann", 2);
        long annPost = backend.createPost(ann, 2, "ann");
        long me = loginAs("13900000000");
        backend.createPost(me, 1, "mine");
        openFeed();

        View like = main.findViewById(R.id.like_bt);
        long t = SystemClock.uptimeMillis();
        like.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A cancel after the down must neither send a like nor remove the card.
        like.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        idle(1500);
        assertEquals(0, backend.getCalls("Friend/nice"));
        assertEquals(annPost, topUgcId());
    }

    @Test
    public void loggedOut_swipesSendNothing_heartAndAuthorOpenLogin() {
        long ann = createUser("13800000001", "Ann", 2);
        for (int i = 0; i < 4; i++) {
            backend.createPost(ann, i + 1, "ann " + i);
        }
        openFeed();
        tap(main.findViewById(R.id.like_bt));
        tap(main.findViewById(R.id.dislike_bt));
        // The like and dislike swipes each removed a card: of the four posts, 2 remain (the
        // adapter holds one extra item).
        assertEquals(2, cards.getAdapter().getItemCount() - 1);

        // Logged out, the heart and the author's name both open LoginActivity, and no like or
        // dislike request is sent.
        tap(top().findViewById(R.id.item_action_like));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(top().findViewById(R.id.username));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        idle(500);
        assertEquals(0, backend.getCalls("Friend/nice") + backend.getCalls("Friend/notnice"));
        assertNotNull(top());
    }

    @Test
    public void likeTapHeldPastThePressAnimation_buttonSpringsBack() {
        long ann = createUser("13800000001", "Ann", 2);
        backend.createPost(ann, 1, "ann 0");
        backend.createPost(ann, 2, "ann 1");
        openFeed();

        hold(main.findViewById(R.id.like_bt), 340); // longer than the 280 ms press, shorter than a long press
        idle(800);
        // After the hold and an 800 ms idle, the animated button is back at scale 1 within 0.01.
        assertEquals(1f, main.findViewById(R.id.like_animation_bt).getScaleX(), 0.01f);
    }

    @Test
    public void shortLongPressAfterALongerOne_sendsOneLike() {
        long ann = createUser("13800000001", "Ann", 2);
        long bob = createUser("13800000002", "Bob", 2);
        backend.createPost(ann, 1, "ann");
        backend.createPost(bob, 1, "bob");
        long me = loginAs("13900000000");
        backend.createPost(me, 1, "mine");
        openFeed();

        // Either author can be on top, so the first liked user is read from the card.
        long first = top().getUgcInfo().userInfo.userId;
        hold(main.findViewById(R.id.like_bt), 2500);
        waitUntil("the first like", () -> !backend.getMessages(first).isEmpty());
        // The long hold sends a like, but not the single-like message.
        assertTrue(backend.getMessages(first).toString(), !backend.getMessages(first).contains("50:喜欢了你1次"));
        idle(1000);

        long second = first == ann ? bob : ann;
        hold(main.findViewById(R.id.like_bt), 650); // released within 500 ms of the long press
        waitUntil("the second like", () -> !backend.getMessages(second).isEmpty());
        // The second user gets exactly one message, with the single-like text.
        assertEquals("[50:喜欢了你1次]", backend.getMessages(second).toString());
    }

    /** A finger held on the view for {@code ms} of looper time, then lifted. */
    private static void hold(View v, long ms) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        long end = t + ms;
        // Advances the looper in 10 ms steps until the hold time has passed, so timers set by the
        // down event run in between.
        while (SystemClock.uptimeMillis() < end) {
            idle(10);
        }
        // The up event carries the actual current time, at least ms after the down.
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
