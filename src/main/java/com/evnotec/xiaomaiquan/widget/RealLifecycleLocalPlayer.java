/*
 * Base FrameLayout for list-item players whose inner LocalPlayerImpl receives align lifecycle
 * callbacks from a RealLifecycleRecyclerViewMediaPlayersManager. Subclasses supply their own
 * LocalPlayerImpl through createLocalPlayerImpl, which every constructor path calls once to fill
 * mLocalPlayer. setMediaPlayersManager stores a weak reference to the bound ViewHolder and
 * registers the player with the manager, and align-destroy unregisters it again. The ViewHolder
 * reference lets the manager ask for the item's current layout position.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.common.player.RealLifecycleRecyclerViewMediaPlayersManager;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class RealLifecycleLocalPlayer extends FrameLayout {

    private static final boolean DEBUG = Debug.isDebugWidget();

    public RealLifecycleLocalPlayer(Context context) {
        this(context, null);
    }

    public RealLifecycleLocalPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RealLifecycleLocalPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This path passes 0 as defStyleRes; both paths call createLocalPlayerImpl from the
        // constructor, so an override must not rely on subclass fields.
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    public RealLifecycleLocalPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mLocalPlayer = createLocalPlayerImpl(context, attrs, defStyleAttr, defStyleRes);
    }

    class LocalPlayerImpl extends RealLifecycleRecyclerViewMediaPlayersManager.AlignLifecycleLocalPlayer {

        /**
         * Subclasses must call super so that the destroy step still unregisters from the manager.
         */
        @CallSuper
        @Override
        public void onAlignCreate() {
            if (DEBUG) {
                Timber.v("onAlignCreate %s", hashCode());
            }
        }

        @CallSuper
        @Override
        public void onAlignResume() {
            if (DEBUG) {
                Timber.v("onAlignResume %s", hashCode());
            }
        }

        @CallSuper
        @Override
        public void onAlignPause() {
            if (DEBUG) {
                Timber.v("onAlignPause %s", hashCode());
            }
        }

        @CallSuper
        @Override
        public void onAlignDestroy() {
            if (DEBUG) {
                Timber.v("onAlignDestroy %s", hashCode());
            }
            // Removes this player from the manager it was registered with in
            // setMediaPlayersManager.
            RealLifecycleLocalPlayer.this.removeFromMediaPlayersManager();
        }

        @Override
        public int getViewHolderLayoutPosition() {
            // Stays -1 when no holder was given or it has been collected; otherwise it is the
            // holder's layout position.
            int position = -1;
            WeakReference<RecyclerView.ViewHolder> viewHolderRef = mViewHolderRef;
            if (viewHolderRef != null) {
                RecyclerView.ViewHolder holder = viewHolderRef.get();
                if (holder != null) {
                    position = holder.getLayoutPosition();
                }
            }
            if (DEBUG) {
                Timber.v("getViewHolderLayoutPosition %s", position);
            }
            return position;
        }
    }

    protected LocalPlayerImpl createLocalPlayerImpl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return new LocalPlayerImpl();
    }

    protected LocalPlayerImpl mLocalPlayer;
    private RealLifecycleRecyclerViewMediaPlayersManager mMediaPlayersManager;
    /**
     * Weak, so this view does not keep a recycled ViewHolder alive.
     */
    private WeakReference<RecyclerView.ViewHolder> mViewHolderRef;

    public void setMediaPlayersManager(@Nullable RecyclerView.ViewHolder viewHolder,
                                       @Nullable RealLifecycleRecyclerViewMediaPlayersManager mediaPlayersManager) {
        if (DEBUG) {
            Timber.v("setMediaPlayersManager");
        }
        // Always replaced, even with a null holder, which makes the position -1; a null manager
        // leaves any earlier registration in place.
        mViewHolderRef = new WeakReference<>(viewHolder);
        if (mediaPlayersManager != null) {
            mMediaPlayersManager = mediaPlayersManager;
            mMediaPlayersManager.putWeakLocalPlayer(mLocalPlayer);
        }
    }

    private void removeFromMediaPlayersManager() {
        if (DEBUG) {
            Timber.v("removeFromMediaPlayersManager");
        }
        // Does nothing before a manager has been set.
        if (mMediaPlayersManager != null && mLocalPlayer != null) {
            if (mMediaPlayersManager.removeWeakLocalPlayer(mLocalPlayer)) {
                if (DEBUG) {
                    Timber.v("removeFromMediaPlayersManager onSuccess");
                }
            } else {
                if (DEBUG) {
                    Timber.v("removeFromMediaPlayersManager fail");
                }
            }
        }
    }

}
