package com.evnotec.xiaomaiquan.moudle.meet.view.layoutmanager;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The swipe handling of androidx ItemTouchHelper plus a "touch once" mode for swipes started by
 * the like/dislike buttons (synthetic gestures): while it is set, only the first gesture reaches
 * the helper, and new touches within TOUCH_ONCE_BLOCK_MS of it are swallowed, so a tap cannot
 * disturb the card that is flying out.
 */
public class MeetItemTouchHelper extends ItemTouchHelper {

    private static final long TOUCH_ONCE_BLOCK_MS = 1000L;

    public abstract static class Callback extends ItemTouchHelper.Callback {
    }

    private boolean mTouchOnce;
    private long mTouchOnceDownTime;

    public MeetItemTouchHelper(@NonNull Callback callback) {
        super(callback);
    }

    public void setTouchOnce(boolean touchOnce) {
        mTouchOnce = touchOnce;
        mTouchOnceDownTime = 0;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        if (recyclerView != null) {
            // added before the helper's own listener, so it sees each gesture first
            recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    if (!mTouchOnce || e.getActionMasked() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }
                    long now = SystemClock.uptimeMillis();
                    if (mTouchOnceDownTime > 0 && now - mTouchOnceDownTime < TOUCH_ONCE_BLOCK_MS) {
                        return true;
                    }
                    mTouchOnceDownTime = now;
                    return false;
                }
            });
        }
        super.attachToRecyclerView(recyclerView);
    }
}
