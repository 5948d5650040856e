package com.evnotec.xiaomaiquan.feed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.AppTestBase;
import com.evnotec.xiaomaiquan.MainActivity;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.SimpleUgcViewHolder;
import com.evnotec.xiaomaiquan.widget.ugc.SimpleUgcView;

/** The feed as a user meets it: the app started from its launcher, MainActivity's meet tab, the card on top. */
public abstract class FeedTestBase extends AppTestBase {

    protected Activity main;
    protected RecyclerView cards;

    /** Starts the app, enters MainActivity and waits for the first page of cards. */
    protected void openFeed() {
        Activity splash = startApp();
        click(splash.findViewById(R.id.btn_enter));
        main = next();
        assertTrue(main instanceof MainActivity);
        cards = main.findViewById(R.id.recycler_view);
        waitUntil("the feed's cards", () -> top() != null);
    }

    /** The card on top of the stack (the last child), or null when it is not a post. */
    protected SimpleUgcView top() {
        int n = cards.getChildCount();
        RecyclerView.ViewHolder holder = n == 0 ? null : cards.getChildViewHolder(cards.getChildAt(n - 1));
        return holder instanceof SimpleUgcViewHolder ? ((SimpleUgcViewHolder) holder).getSimpleUgcView() : null;
    }

    /** Fails unless the card's author name, heart, 礼物 and 更多 are shown whole in the window. */
    public static void assertCardOnScreen(View card) {
        assertOnScreen("the author's name", card.findViewById(R.id.username));
        assertOnScreen("the heart", card.findViewById(R.id.item_action_like));
        assertOnScreen("礼物", card.findViewById(R.id.item_action_gift));
        assertOnScreen("更多", card.findViewById(R.id.item_action_more));
    }

    protected long topUgcId() {
        return top().getUgcInfo().ugcId;
    }

    /** A finger's tap: down and up on the view (the feed's buttons read touches, not clicks). */
    protected static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(600);
    }

    /** The shown view under root whose text is {@code text}, or null. */
    protected static View find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected View find(String text) {
        return find(main.getWindow().getDecorView(), text);
    }

    /** Clicks the clickable view that shows the text. */
    protected static void clickText(android.app.Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        click(v);
    }
}
