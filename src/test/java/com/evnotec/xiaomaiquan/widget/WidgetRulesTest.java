/*
 * Tests widget rules on a plain FragmentActivity that each test instance builds. These cover micro
 * lifecycle managers on a recycler view of four posts, the date picker's range limits, the unread
 * badge and the send status icon. list() fills mItems and mParts, attaches the chosen manager to
 * the activity's Lifecycle and mounts a 300 by 400 list. assertStates then reads each post's
 * latest component, so list() must run first. Activity pause, stop and destroy reach every
 * component through that Lifecycle, as the card stack test shows.
 */
package com.evnotec.xiaomaiquan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.microlifecycle.CenterRecyclerViewMicroLifecycleComponentManager;
import com.evnotec.xiaomaiquan.common.microlifecycle.RecyclerViewMicroLifecycleComponentManager;
import com.evnotec.xiaomaiquan.common.microlifecycle.TopVisibleRecyclerViewMicroLifecycleComponentManager;
import com.evnotec.xiaomaiquan.im.entity.ChatConversation;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.moudle.meet.view.layoutmanager.TanLayoutManager;
import com.evnotec.xiaomaiquan.widget.datapicker.CustomDatePicker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Rules of the widgets the feed, the post list, the birthday pick and the chat screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * Built fresh for every test, since JUnit makes a new instance per test method; driving it
     * through pause and destroy moves every component made from its Lifecycle.
     */
    private final ActivityController<FragmentActivity> mController = Robolectric.buildActivity(FragmentActivity.class).setup();
    private final FragmentActivity mActivity = mController.get();
    /**
     * Item names end in their original index, so a bind can find its mParts slot even after a
     * removal shifts positions.
     */
    private final List<String> mItems = new ArrayList<>();
    /** The latest micro lifecycle made for each item, as the feed's view holders make one per bind. */
    private final List<RecyclerViewMicroLifecycleComponentManager.ViewHolderMicroLifecycleComponent> mParts = new ArrayList<>();

    /**
     * Runs the main looper tasks due in the next second, which lets layouts and smooth scrolls
     * settle.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private RecyclerView list(RecyclerView.LayoutManager layoutManager, boolean center) {
        RecyclerView recyclerView = new RecyclerView(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        final RecyclerViewMicroLifecycleComponentManager manager = center
                ? new CenterRecyclerViewMicroLifecycleComponentManager(recyclerView, mActivity.getLifecycle())
                : new TopVisibleRecyclerViewMicroLifecycleComponentManager(recyclerView, mActivity.getLifecycle());
        // Four items are added, each as tall as the list, so only one page fits in a linear layout
        // at rest.
        for (int i = 0; i < 4; i++) {
            mItems.add("post" + i);
            mParts.add(null);
        }
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                // Takes the original index from the name after the post prefix. For example, once
                // post0 is removed, position 0 binds post1 and fills slot 1.
                int index = Integer.parseInt(mItems.get(position).substring(4));
                // Every bind replaces the slot, so assertStates sees the component made by the
                // latest bind of that item.
                mParts.set(index, new RecyclerViewMicroLifecycleComponentManager.ViewHolderMicroLifecycleComponent(manager) {
                    @Override
                    public RecyclerView.ViewHolder getViewHolder() {
                        return holder;
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }
        });
        // The 300 by 400 size makes each item in the linear list exactly 400 px tall.
        mActivity.setContentView(recyclerView, new FrameLayout.LayoutParams(300, 400));
        idle();
        return recyclerView;
    }

    private void assertStates(Lifecycle.State... states) {
        for (int i = 0; i < states.length; i++) {
            // A slot that was never bound reads as null.
            assertEquals("post" + i, states[i], mParts.get(i) == null ? null : mParts.get(i).getState());
        }
    }

    @Test
    public void feedCardStack_topCardIsResumed_nextOneAfterASwipe() {
        RecyclerView recyclerView = list(new TanLayoutManager(), false);
        // the stack adds the top card (position 0) last
        assertEquals(0, recyclerView.getChildAdapterPosition(recyclerView.getChildAt(2)));
        assertStates(Lifecycle.State.RESUMED, Lifecycle.State.STARTED, Lifecycle.State.STARTED, null);

        // Pausing the activity brings the resumed card down to STARTED.
        mController.pause();
        idle();
        assertStates(Lifecycle.State.STARTED, Lifecycle.State.STARTED, Lifecycle.State.STARTED, null);
        mController.resume();
        idle();

        mItems.remove(0);   // the top card swiped away
        recyclerView.getAdapter().notifyItemRemoved(0);
        idle();
        // The swiped card's component is destroyed, post1 becomes the top card and resumes, and
        // post3 is now laid out and started.
        assertStates(Lifecycle.State.DESTROYED, Lifecycle.State.RESUMED, Lifecycle.State.STARTED, Lifecycle.State.STARTED);

        // Destroying the activity destroys every component, including the ones still laid out.
        mController.pause().stop().destroy();
        assertStates(Lifecycle.State.DESTROYED, Lifecycle.State.DESTROYED, Lifecycle.State.DESTROYED, Lifecycle.State.DESTROYED);
    }

    @Test
    public void postPages_thePageNearestTheMiddleIsResumed() {
        RecyclerView recyclerView = list(new LinearLayoutManager(mActivity), true);
        // Only post0 fits the 400 px view at first, so post1 has no component yet.
        assertStates(Lifecycle.State.RESUMED, null);
        // A 160 px scroll brings post1 partly into view, but post0 still holds most of the view
        // and stays resumed.
        recyclerView.smoothScrollBy(0, 160);
        idle();
        assertStates(Lifecycle.State.RESUMED, Lifecycle.State.STARTED);
        recyclerView.smoothScrollBy(0, 80);   // a scroll that settles with the second page holding more than half
        idle();
        // At 240 px in total, post1 covers 240 of the 400 px, so it becomes the resumed page.
        assertStates(Lifecycle.State.STARTED, Lifecycle.State.RESUMED);
    }

    /**
     * Gathers the view and all of its descendants, depth first and in child order.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void datePickerKeepsThePickInsideItsRange() throws Exception {
        final String[] result = new String[1];
        // The range ends at 2010-06-20 12:30, so asking for 2020-01-01 places the pick at the end
        // of the range.
        CustomDatePicker picker = new CustomDatePicker(mActivity, time -> result[0] = time, "1970-01-01 08:00", "2010-06-20 12:30");
        picker.showSpecificTime(false);
        picker.show("2020-01-01");
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        List<NumberPicker> wheels = new ArrayList<>();
        TextView submit = null;
        for (View v : views) {
            if (v instanceof NumberPicker) {
                wheels.add((NumberPicker) v);
            } else if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) {
                submit = (TextView) v;
            }
        }
        // The test takes the wheels in layout order as year, month and day.
        NumberPicker year = wheels.get(0);
        NumberPicker month = wheels.get(1);
        NumberPicker day = wheels.get(2);
        assertEquals(2010, year.getValue());
        // At the last year of the range, the month and day wheels stop at that year's June 20.
        assertEquals(6, month.getMaxValue());
        assertEquals(20, day.getMaxValue());

        // as a user turns the wheels: 2009-12-31, then back to 2010
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(year, 2009, true);
        // In 2009 the month wheel opens up to December.
        assertEquals(12, month.getMaxValue());
        turn.invoke(month, 12, true);
        turn.invoke(day, 31, true);
        // Going back to 2010 pulls the month from 12 to 6 and the day from 31 to 20, the end of
        // the range.
        turn.invoke(year, 2010, true);
        assertEquals(6, month.getValue());
        assertEquals(20, day.getValue());
        submit.performClick();
        // The submitted text must start with the limited date; its time part is not checked.
        assertTrue(result[0], result[0].startsWith("2010-06-20 "));
    }

    @Test
    public void unreadBadgeHidesAtZeroAndStopsAt99() {
        IMConversationUnreadCountView badge = new IMConversationUnreadCountView(mActivity);
        TextView text = (TextView) badge.getChildAt(0);
        badge.setOnlyDrawableBackground(false);
        badge.setTargetConversationId(5);
        ChatConversation conversation = new ChatConversation();
        conversation.unreadCount = 0;
        // Zero unread hides the badge.
        badge.onDynamicUpdate(conversation, true, null);
        assertEquals(View.GONE, badge.getVisibility());
        conversation.unreadCount = 7;
        badge.onDynamicUpdate(conversation, true, null);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", text.getText().toString());
        // Counts above 99 are capped, so 120 shows as 99+.
        conversation.unreadCount = 120;
        badge.onDynamicUpdate(conversation, true, null);
        assertEquals("99+", text.getText().toString());

        IMConversationUnreadCountView dot = new IMConversationUnreadCountView(mActivity);
        // With this id and a null conversation, the boolean alone decides: true shows the badge
        // without text, and false hides it.
        dot.setTargetConversationId(-2147483648L);
        dot.onDynamicUpdate(null, true, null);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("", ((TextView) dot.getChildAt(0)).getText().toString());
        dot.onDynamicUpdate(null, false, null);
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void sendStatusIconShowsSendingAndFailedOnly() {
        IMMessageSendStatusView status = new IMMessageSendStatusView(mActivity);
        ImageView icon = (ImageView) status.getChildAt(0);
        ChatMessage message = new ChatMessage();
        // Indexed by sendStatus: 0 and 1 show the sending icon, 2 shows none, and 3 shows the
        // failed icon.
        int[] expected = {R.mipmap.ic_im_conversation_send_status_small_sending, R.mipmap.ic_im_conversation_send_status_small_sending,
                0, R.mipmap.ic_im_conversation_send_status_small_fail};
        for (int sendStatus = 0; sendStatus < expected.length; sendStatus++) {
            message.sendStatus = sendStatus;
            status.onDynamicUpdate(message);
            // A 0 entry means no drawable at all, which is checked separately because there is no
            // resource id to compare.
            if (expected[sendStatus] == 0) {
                assertNull(icon.getDrawable());
            } else {
                assertEquals(expected[sendStatus], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }
}
