package com.evnotec.xiaomaiquan.common.microlifecycle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives small lifecycles (create, start, resume and back) of parts of a screen, e.g. list items.
 * Each component's state is the lower of the host lifecycle's state and the state
 * {@link #getTargetState} gives it; a component moves one step at a time, and a destroyed one is
 * dropped. close() destroys all and stops following the host.
 */
public abstract class MicroLifecycleComponentManager implements Closeable {

    private final Lifecycle mLifecycle;
    private final List<MicroLifecycleComponent> mComponents = new ArrayList<>();
    private boolean mClosed;
    private final LifecycleEventObserver mObserver = (source, event) -> dispatchStates();

    public MicroLifecycleComponentManager(@NonNull Lifecycle lifecycle) {
        mLifecycle = lifecycle;
        mLifecycle.addObserver(mObserver);
    }

    /**
     * The state the component should reach while the host is resumed; INITIALIZED leaves a new
     * component waiting, DESTROYED ends it.
     */
    @NonNull
    protected abstract Lifecycle.State getTargetState(@NonNull MicroLifecycleComponent component);

    /**
     * Moves every component to its current state.
     */
    @UiThread
    public void dispatchStates() {
        if (mComponents.isEmpty()) {
            return;
        }
        onPrepareDispatch();
        Lifecycle.State hostState = mClosed ? Lifecycle.State.DESTROYED : mLifecycle.getCurrentState();
        for (MicroLifecycleComponent component : new ArrayList<>(mComponents)) {
            Lifecycle.State target = hostState == Lifecycle.State.DESTROYED ? Lifecycle.State.DESTROYED : getTargetState(component);
            if (target != Lifecycle.State.DESTROYED && hostState.compareTo(target) < 0) {
                target = hostState;
            }
            component.moveTo(target);
        }
    }

    /**
     * Called before the components are moved (only when there are any).
     */
    protected void onPrepareDispatch() {
    }

    @Override
    public void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        mLifecycle.removeObserver(mObserver);
        dispatchStates();
    }

    private void add(MicroLifecycleComponent component) {
        if (mClosed) {
            component.mState = Lifecycle.State.DESTROYED;
            return;
        }
        mComponents.add(component);
    }

    /**
     * One part with a micro lifecycle; it joins its manager when made.
     */
    public abstract static class MicroLifecycleComponent {

        private final MicroLifecycleComponentManager mManager;
        private Lifecycle.State mState = Lifecycle.State.INITIALIZED;

        public MicroLifecycleComponent(@NonNull MicroLifecycleComponentManager manager) {
            mManager = manager;
            manager.add(this);
        }

        @NonNull
        public Lifecycle.State getState() {
            return mState;
        }

        private void moveTo(Lifecycle.State target) {
            if (target == Lifecycle.State.DESTROYED) {
                if (mState == Lifecycle.State.INITIALIZED) {
                    // never created: only drop it
                    mState = Lifecycle.State.DESTROYED;
                    mManager.mComponents.remove(this);
                    return;
                }
                target = Lifecycle.State.INITIALIZED;
            }
            while (mState.compareTo(target) < 0) {
                if (mState == Lifecycle.State.INITIALIZED) {
                    mState = Lifecycle.State.CREATED;
                    onCreate();
                } else if (mState == Lifecycle.State.CREATED) {
                    mState = Lifecycle.State.STARTED;
                    onStart();
                } else {
                    mState = Lifecycle.State.RESUMED;
                    onResume();
                }
            }
            while (mState.compareTo(target) > 0) {
                if (mState == Lifecycle.State.RESUMED) {
                    mState = Lifecycle.State.STARTED;
                    onPause();
                } else if (mState == Lifecycle.State.STARTED) {
                    mState = Lifecycle.State.CREATED;
                    onStop();
                } else {
                    mState = Lifecycle.State.DESTROYED;
                    mManager.mComponents.remove(this);
                    onDestroy();
                    return;
                }
            }
        }

        @CallSuper
        public void onCreate() {
        }

        @CallSuper
        public void onStart() {
        }

        @CallSuper
        public void onResume() {
        }

        @CallSuper
        public void onPause() {
        }

        @CallSuper
        public void onStop() {
        }

        @CallSuper
        public void onDestroy() {
        }
    }
}
