/*
 * Checks the meet feed as a card stack. Posts are created in the backend before login, openFeed
 * shows them, and each test reads the top card while dislike taps or meet-option clicks send
 * requests. The backend then records the dislikes, and the session records the option.
 */
package com.evnotec.xiaomaiquan.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Browse the meet feed, choose who to meet. */
public class FeedTest extends FeedTestBase {

    @Test
    public void feedShowsEachPostType_swipingLoadsTheNextPage_authorOpensProfile() {
        long ann = createUser("13800000001", "Ann", 2);
        // Eleven posts with types i % 4 + 1 cycle through 1 to 4, so all four card views appear;
        // post 5, for example, has type 2.
        long[] posts = new long[11];
        for (int i = 0; i < posts.length; i++) {
            posts[i] = backend.createPost(ann, i % 4 + 1, "周末有人一起去爬山吗，看日出 post " + i);
        }
        long me = loginAs("13900000000");
        openFeed();
        Set<String> types = new HashSet<>();
        // The newest post is on top, so cards arrive from posts[10] down to posts[1]. Each dislike
        // removes one card, and posts[0] only appears once the next page loads.
        for (int i = 10; i > 0; i--) {
            long id = posts[i];
            assertEquals(id, topUgcId());
            View text = find(top(), "周末有人一起去爬山吗，看日出 post " + i);
            assertNotNull(text);
            types.add(top().getClass().getSimpleName());
            assertCardOnScreen(top());
            // Overlap counts only when both views are visible on screen.
            assertFalse("the post's text runs into its author's name", overlap(text, top().findViewById(R.id.username)));
            assertFalse("the post's text runs into the heart", overlap(text, top().findViewById(R.id.item_action_like)));
            tap(main.findViewById(R.id.dislike_bt));
            waitUntil("Friend/notnice " + id, () -> backend.isDisliked(me, id));
        }
        assertEquals(new HashSet<>(Arrays.asList("TextUgcView", "ImageUgcView", "VoiceUgcView", "VideoUgcView")), types);
        // After the first ten cards, the next page must bring posts[0] to the top.
        waitUntil("the second page", () -> top() != null && topUgcId() == posts[0]);

        click(top().findViewById(R.id.user_avatar));
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opens for the card's author, passed under the extra user_id_20190619.
        assertEquals(ann, profile.getLongExtra("user_id_20190619", 0));
    }

    private static boolean overlap(View a, View b) {
        Rect ra = new Rect();
        Rect rb = new Rect();
        return a.getGlobalVisibleRect(ra) && b.getGlobalVisibleRect(rb) && Rect.intersects(ra, rb);
    }

    @Test
    public void choosingGirlsReloadsTheFeed_choosingTheCurrentOptionSendsNothing() {
        long ann = createUser("13800000001", "Ann", 2);
        long bob = createUser("13800000002", "Bob", 1);
        long ann1 = backend.createPost(ann, 1, "ann 1");
        long ann2 = backend.createPost(ann, 3, "ann 2");
        long bob1 = backend.createPost(bob, 1, "bob 1");
        loginAs("13900000000");
        openFeed();
        // Bob's post was created last, so it is on top.
        assertEquals(bob1, topUgcId());

        click(main.findViewById(R.id.meet_option_btn));
        click(main.findViewById(R.id.girl_view));
        waitUntil("girls' posts only", () -> top() != null && topUgcId() == ann2);
        // The adapter holds one item beyond the posts, so 3 items means Ann's two posts.
        assertEquals(2, cards.getAdapter().getItemCount() - 1);
        assertEquals(64, SessionManager.getInstance().getSession().userInfo.meetOption);

        // ann1 is now on top. Choosing girls again and idling must leave it there, because no
        // reload happens.
        tap(main.findViewById(R.id.dislike_bt));
        assertEquals(ann1, topUgcId());
        click(main.findViewById(R.id.meet_option_btn));
        click(main.findViewById(R.id.girl_view));
        idle(1000);
        assertEquals(ann1, topUgcId());
    }
}
