/*
 * Keeps a weakly held set of item players in step with a host Lifecycle and with one attached
 * RecyclerView. Lifecycle events fan out to every registered player. Scroll, child attach/detach
 * and recycle callbacks from the RecyclerView reach players by comparing each player's reported
 * layout position with the visible range or with the callback's view holder. Every fan-out
 * iterates a fresh copy of the keys, so callbacks may register or remove players.
 * AlignLifecycleLocalPlayer folds these separate signals into one create/resume/pause/destroy
 * sequence, and the AutoOncePlayer helpers stop or advance one-shot playback across players.
 */
package com.evnotec.xiaomaiquan.common.player;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.evnotec.xiaomaiquan.Debug;

import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.WeakHashMap;

import timber.log.Timber;

@UiThread
public class RealLifecycleRecyclerViewMediaPlayersManager implements LifecycleObserver {
    private static final boolean DEBUG = Debug.isDebug();

    /**
     * Observed from construction on; its current state is also read when a player registers late,
     * so that player can catch up.
     */
    private final Lifecycle mLifecycle;

    /**
     * Players are weak keys, so a player nothing else references drops out without
     * removeWeakLocalPlayer; the value is only a non-null marker, the manager itself.
     */
    private final WeakHashMap<LocalPlayer, Object> mLocalPlayerRefs = new WeakHashMap<>();

    /**
     * Non-null only between attachRecyclerView and detachRecyclerView; the three listener fields
     * below share that lifetime.
     */
    @Nullable
    private RecyclerView mRecyclerView;

    @Nullable
    private RecyclerView.OnScrollListener mOnScrollListener;

    @Nullable
    private RecyclerView.OnChildAttachStateChangeListener mOnChildAttachStateChangeListener;

    @Nullable
    private RecyclerView.RecyclerListener mRecyclerListener;

    /**
     * At construction the map is empty, so any catch-up events the Lifecycle dispatches to a newly
     * added observer reach no player; players added later catch up in putWeakLocalPlayer instead.
     */
    public RealLifecycleRecyclerViewMediaPlayersManager(Lifecycle lifecycle) {
        mLifecycle = lifecycle;
        mLifecycle.addObserver(this);
    }

    @SuppressWarnings("unchecked")
    public void attachRecyclerView(@NonNull RecyclerView recyclerView) {
        // Only one RecyclerView at a time: a second call is logged and ignored until
        // detachRecyclerView clears the field.
        if (mRecyclerView != null) {
            Timber.e(new IllegalAccessError("already attachRecyclerView"));
            return;
        }
        mRecyclerView = recyclerView;
        mOnScrollListener = new RecyclerView.OnScrollListener() {
            // Both start at MIN_VALUE so the first onScrolled never matches the cached range and
            // always runs the full pass.
            private int mLastFirstPosition = Integer.MIN_VALUE;
            private int mLastLastPosition = Integer.MIN_VALUE;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Each callback compares itself to the current field; after detach or a re-attach
                // the field no longer points at this instance, so late calls from an old listener
                // do nothing.
                if (mOnScrollListener != this) {
                    Timber.e("ignore onScrolled mOnScrollListener is changed");
                    return;
                }
                // The layout manager must be a LinearLayoutManager; any other type fails the cast
                // and a missing one fails the null check.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                Preconditions.checkNotNull(layoutManager);
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Only a change of the visible range triggers a pass. Example: visible 2..5 with a
                // player at 6 sends it outside; scrolling to 3..6 re-runs and sends it inside; a
                // small scroll that keeps 3..6 returns here.
                if (mLastFirstPosition == firstVisibleItemPosition
                        && mLastLastPosition == lastVisibleItemPosition) {
                    if (DEBUG) {
                        Timber.v("onScrolled fast return, position not changed.");
                    }
                    return;
                }
                mLastFirstPosition = firstVisibleItemPosition;
                mLastLastPosition = lastVisibleItemPosition;
                // A negative bound, as with no visible items, skips the pass entirely and leaves
                // every player's inside/outside state as it was.
                if (firstVisibleItemPosition >= 0 && lastVisibleItemPosition >= 0) {
                    for (LocalPlayer localPlayer : copyLocalPlayerRefsKeySet()) {
                        if (localPlayer != null) {
                            int layoutPosition = localPlayer.getViewHolderLayoutPosition();
                            if (layoutPosition >= 0) {
                                if (layoutPosition >= firstVisibleItemPosition && layoutPosition
                                        <= lastVisibleItemPosition) {
                                    localPlayer.onRecyclerViewScrollInside();
                                } else {
                                    localPlayer.onRecyclerViewScrollOutside();
                                }
                            } else {
                                // A player whose holder has no layout position is treated as off
                                // screen.
                                localPlayer.onRecyclerViewScrollOutside();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            }
        };

        mOnChildAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                if (mOnChildAttachStateChangeListener != this) {
                    Timber.e("ignore onChildViewAttachedToWindow mOnChildAttachStateChangeListener is changed");
                    return;
                }
                if (mRecyclerView != null) {
                    // The attached view's holder position is matched against the players; if none
                    // reports that position, nothing is called.
                    RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(view);
                    int layoutPosition = viewHolder.getLayoutPosition();
                    Timber.v("onChildViewAttachedToWindow layoutPosition:%s", layoutPosition);
                    LocalPlayer localPlayer = findLocalPlayerByLayoutPosition(layoutPosition);
                    if (localPlayer != null) {
                        localPlayer.onRecyclerViewChildAttached();
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                if (mOnChildAttachStateChangeListener != this) {
                    Timber.e("ignore onChildViewDetachedFromWindow mOnChildAttachStateChangeListener is changed");
                    return;
                }
                if (mRecyclerView != null) {
                    RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(view);
                    int layoutPosition = viewHolder.getLayoutPosition();
                    Timber.v("onChildViewDetachedFromWindow layoutPosition:%s", layoutPosition);
                    LocalPlayer localPlayer = findLocalPlayerByLayoutPosition(layoutPosition);
                    if (localPlayer != null) {
                        localPlayer.onRecyclerViewChildDetached();
                    }
                }
            }
        };

        mRecyclerListener = new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
                if (mRecyclerListener != this) {
                    Timber.e("ignore onViewRecycled mRecyclerListener is changed");
                    return;
                }
                if (mRecyclerView != null) {
                    int layoutPosition = holder.getLayoutPosition();
                    Timber.v("onViewRecycled layoutPosition:%s", layoutPosition);
                    LocalPlayer localPlayer = findLocalPlayerByLayoutPosition(layoutPosition);
                    if (localPlayer != null) {
                        // A recycled holder destroys the matching player, but the player stays
                        // registered and a later lifecycle or scroll event can drive it again.
                        localPlayer.onDestroy();
                    }
                }
            }
        };

        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mRecyclerView.addOnChildAttachStateChangeListener(mOnChildAttachStateChangeListener);
        // setRecyclerListener replaces whatever single recycler listener the RecyclerView already
        // had, unlike the two add calls above.
        mRecyclerView.setRecyclerListener(mRecyclerListener);
    }

    @Nullable
    private LocalPlayer findLocalPlayerByLayoutPosition(int layoutPosition) {
        // Negative positions such as RecyclerView.NO_POSITION never match. If several players
        // report the same position, the first in map iteration order wins.
        if (layoutPosition < 0) {
            return null;
        }
        for (LocalPlayer localPlayer : copyLocalPlayerRefsKeySet()) {
            if (localPlayer != null) {
                if (localPlayer.getViewHolderLayoutPosition() == layoutPosition) {
                    return localPlayer;
                }
            }
        }
        return null;
    }

    /**
     * Works whether or not a RecyclerView is attached; nulling the fields afterwards is what the
     * identity checks inside each listener rely on.
     */
    public void detachRecyclerView() {
        if (mRecyclerView != null) {
            if (mOnScrollListener != null) {
                mRecyclerView.removeOnScrollListener(mOnScrollListener);
            }
            if (mOnChildAttachStateChangeListener != null) {
                mRecyclerView.removeOnChildAttachStateChangeListener(mOnChildAttachStateChangeListener);
            }
            if (mRecyclerListener != null) {
                // Passing null clears the one recycler listener slot rather than removing a
                // specific instance.
                mRecyclerView.setRecyclerListener(null);
            }
        }
        mRecyclerView = null;
        mOnScrollListener = null;
        mOnChildAttachStateChangeListener = null;
        mRecyclerListener = null;
    }

    @NonNull
    public List<LocalPlayer> findLocalPlayers(Predicate<LocalPlayer> p) {
        List<LocalPlayer> result = new ArrayList<>();
        for (LocalPlayer localPlayer : copyLocalPlayerRefsKeySet()) {
            try {
                if (p.test(localPlayer)) {
                    result.add(localPlayer);
                }
            } catch (Throwable e) {
                Timber.e(e);
            }
        }
        return result;
    }

    public void requestStopAllAutoOncePlayerExcept(LocalPlayer except) {
        // Only players that also implement AutoOncePlayer are affected; except itself is skipped
        // even if it does.
        List<LocalPlayer> allAutoOncePlayer = findLocalPlayers((lp) -> lp != except && lp instanceof AutoOncePlayer);
        for (LocalPlayer localPlayer : allAutoOncePlayer) {
            ((AutoOncePlayer) localPlayer).stopAutoOncePlaying();
        }
    }

    public void requestPlayNextAutoOncePlayer(LocalPlayer current) {
        int viewHolderLayoutPosition = current.getViewHolderLayoutPosition();
        // A single-element array lets the lambda update the running nearest position, with -1
        // meaning none found yet.
        final int[] nearPosition = new int[]{-1};
        // each accepted player is nearer than the previous one, so the last one is the next player
        List<LocalPlayer> allAutoOncePlayer = findLocalPlayers((lp) -> {
            if (lp == current) {
                return false;
            }
            if (!(lp instanceof AutoOncePlayer)) {
                return false;
            }
            int curPosition = lp.getViewHolderLayoutPosition();
            if (curPosition <= viewHolderLayoutPosition) {
                return false;
            }
            // Example with current at 3 and candidates seen in the order 7, 5, 9, 4: 7 is accepted
            // (nearest 7), 5 accepted (5), 9 rejected, 4 accepted (4), giving [7, 5, 4], whose
            // last entry, position 4, is started.
            if (nearPosition[0] == -1 || nearPosition[0] > curPosition) {
                nearPosition[0] = curPosition;
                return true;
            }
            return false;
        });
        // With no AutoOncePlayer positioned after current, the list is empty and nothing starts.
        if (allAutoOncePlayer.size() > 0) {
            ((AutoOncePlayer) allAutoOncePlayer.get(allAutoOncePlayer.size() - 1)).startAutoOncePlaying();
        }
    }

    public void putWeakLocalPlayer(LocalPlayer localPlayer) {
        // Registering the same player again is a no-op, so its callbacks are not replayed.
        if (mLocalPlayerRefs.containsKey(localPlayer)) {
            if (DEBUG) {
                Timber.v("putWeakLocalPlayer ignore. already exists %s", localPlayer);
            }
            return;
        }
        mLocalPlayerRefs.put(localPlayer, this);
        // Replays the lifecycle state the player missed: a RESUMED owner gets onCreate then
        // onResume, a CREATED or STARTED one only onCreate.
        if (mLifecycle.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            localPlayer.onCreate();
        }
        if (mLifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            localPlayer.onResume();
        }
        // Also syncs visibility right away rather than waiting for the next scroll. Child
        // attachment is not replayed here; it only arrives from the attach listener.
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            Preconditions.checkNotNull(layoutManager);
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (firstVisibleItemPosition >= 0 && lastVisibleItemPosition >= 0) {
                int layoutPosition = localPlayer.getViewHolderLayoutPosition();
                if (layoutPosition >= 0) {
                    if (layoutPosition >= firstVisibleItemPosition && layoutPosition
                            <= lastVisibleItemPosition) {
                        localPlayer.onRecyclerViewScrollInside();
                    } else {
                        localPlayer.onRecyclerViewScrollOutside();
                    }
                } else {
                    localPlayer.onRecyclerViewScrollOutside();
                }
            }
        }

    }

    public boolean removeWeakLocalPlayer(LocalPlayer localPlayer) {
        // Stored values are always the non-null manager, so a null result means the player was not
        // registered.
        Object remove = mLocalPlayerRefs.remove(localPlayer);
        return remove != null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onLifecycleCreate(LifecycleOwner owner) {
        if (DEBUG) {
            Timber.v("onLifecycleCreate");
        }
        for (LocalPlayer localPlayer : copyLocalPlayerRefsKeySet()) {
            if (localPlayer != null) {
                localPlayer.onCreate();
            }
        }
    }

    @SuppressWarnings("Guava")
    private Collection<LocalPlayer> copyLocalPlayerRefsKeySet() {
        mLocalPlayerRefs.size();
        // Copying the keys into a list lets players register or unregister during the loops that
        // follow without disturbing their iteration.
        return Lists.newArrayList(mLocalPlayerRefs.keySet());
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onLifecycleResume(LifecycleOwner owner) {
        if (DEBUG) {
            Timber.v("onLifecycleResume");
        }
        for (LocalPlayer localPlayer : copyLocalPlayerRefsKeySet()) {
            if (localPlayer != null) {
                localPlayer.onResume();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onLifecyclePause(LifecycleOwner owner) {
        if (DEBUG) {
            Timber.v("onLifecyclePause");
        }
        for (LocalPlayer localPlayer : copyLocalPlayerRefsKeySet()) {
            if (localPlayer != null) {
                localPlayer.onPause();
            }
        }
    }

    /**
     * Destroy reaches every registered player but doesn't clear the map; players leave only
     * through removeWeakLocalPlayer or garbage collection.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onLifecycleDestroy(LifecycleOwner owner) {
        if (DEBUG) {
            Timber.v("onLifecycleDestroy");
        }
        for (LocalPlayer localPlayer : copyLocalPlayerRefsKeySet()) {
            if (localPlayer != null) {
                localPlayer.onDestroy();
            }
        }
    }

    /**
     * Callbacks the manager drives. getViewHolderLayoutPosition is polled on every scroll pass and
     * lookup, and a negative value means the player has no position in the list.
     */
    public interface LocalPlayer {

        int getViewHolderLayoutPosition();

        void onCreate();

        void onResume();

        void onRecyclerViewScrollInside();

        void onRecyclerViewChildAttached();

        void onPause();

        void onRecyclerViewScrollOutside();

        void onRecyclerViewChildDetached();

        void onDestroy();
    }

    /**
     * Kept separate from LocalPlayer: the request methods act only on players implementing both,
     * casting after an instanceof check.
     */
    public interface AutoOncePlayer {

        void startAutoOncePlaying();

        void stopAutoOncePlaying();
    }

    /**
     * Tracks four flags: lifecycle created, lifecycle resumed, scrolled inside the visible range
     * and view attached. onAlignResume fires only when the last three are all true, and
     * onAlignPause when that combined state is left, whichever signal changes. Every entry point
     * ignores a repeat of its current state.
     */
    public static abstract class AlignLifecycleLocalPlayer implements LocalPlayer {

        private boolean mLifecycleCreate;
        private boolean mLifecycleResumed;
        private boolean mRecyclerViewScrollInside;
        private boolean mRecyclerViewChildAttached;

        public AlignLifecycleLocalPlayer() {

        }

        public final boolean isAlignCreate() {
            return mLifecycleCreate;
        }

        /**
         * Example: lifecycle resumed and scrolled inside but not yet attached gives false; the
         * attach callback then makes it true and triggers onAlignResume.
         */
        public final boolean isAlignResumed() {
            return mLifecycleResumed && mRecyclerViewScrollInside && mRecyclerViewChildAttached;
        }

        public final void onCreate() {
            if (DEBUG) {
                Timber.v("onCreate");
            }
            if (mLifecycleCreate) {
                return;
            }
            mLifecycleCreate = true;
            // isAlignCreate returns the flag just set, so onAlignCreate runs only on the first
            // create.
            if (isAlignCreate()) {
                onAlignCreate();
            }
        }

        public final void onResume() {
            if (DEBUG) {
                Timber.v("onResume");
            }
            // onResume, onRecyclerViewScrollInside and onRecyclerViewChildAttached each call
            // onCreate first, so onAlignCreate precedes the first onAlignResume even when no
            // create event was delivered.
            onCreate();
            if (mLifecycleResumed) {
                return;
            }
            mLifecycleResumed = true;
            if (isAlignResumed()) {
                onAlignResume();
            }
        }

        public final void onRecyclerViewScrollInside() {
            if (DEBUG) {
                Timber.v("onRecyclerViewScrollInside");
            }
            onCreate();
            if (mRecyclerViewScrollInside) {
                return;
            }
            mRecyclerViewScrollInside = true;
            if (isAlignResumed()) {
                onAlignResume();
            }
        }

        public final void onRecyclerViewChildAttached() {
            if (DEBUG) {
                Timber.v("onRecyclerViewChildAttached");
            }
            onCreate();
            if (mRecyclerViewChildAttached) {
                return;
            }
            mRecyclerViewChildAttached = true;
            if (isAlignResumed()) {
                onAlignResume();
            }
        }

        public final void onPause() {
            if (DEBUG) {
                Timber.v("onPause");
            }
            // The combined state is read before the flag is cleared; read afterwards it would
            // always be false and onAlignPause would never fire.
            boolean needOnAlignPause = isAlignResumed();
            if (!mLifecycleResumed) {
                return;
            }
            mLifecycleResumed = false;
            if (needOnAlignPause) {
                onAlignPause();
            }
        }

        public final void onRecyclerViewScrollOutside() {
            if (DEBUG) {
                Timber.v("onRecyclerViewScrollOutside");
            }
            boolean needOnAlignPause = isAlignResumed();
            if (!mRecyclerViewScrollInside) {
                return;
            }
            mRecyclerViewScrollInside = false;
            if (needOnAlignPause) {
                onAlignPause();
            }
        }

        public void onRecyclerViewChildDetached() {
            if (DEBUG) {
                Timber.v("onRecyclerViewChildDetached");
            }
            boolean needOnAlignPause = isAlignResumed();
            if (!mRecyclerViewChildAttached) {
                return;
            }
            mRecyclerViewChildAttached = false;
            if (needOnAlignPause) {
                onAlignPause();
            }
        }

        public final void onDestroy() {
            if (DEBUG) {
                Timber.v("onDestroy");
            }
            // Pausing first means a player that was align-resumed gets onAlignPause before
            // onAlignDestroy. The scroll and attach flags are kept, so a later onResume re-creates
            // it and can resume it again.
            onPause();
            if (mLifecycleCreate) {
                mLifecycleCreate = false;
                onAlignDestroy();
            }
        }

        /**
         * Subclass hooks, called only from the transitions above and never directly by the
         * manager.
         */
        protected abstract void onAlignCreate();

        protected abstract void onAlignResume();

        protected abstract void onAlignPause();

        protected abstract void onAlignDestroy();
    }
}
