package com.evnotec.xiaomaiquan.widget;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.idonans.lang.DisposableHolder;
import com.idonans.lang.thread.Threads;
import com.evnotec.xiaomaiquan.GlobalEventLink;
import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;
import com.evnotec.xiaomaiquan.manager.UserCacheManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

/**
 * The user a {@link UserCacheDynamicTextView} or {@link UserCacheDynamicFrameLayout} follows, as
 * {@link UserCacheDynamicImageView} does: its cached info is loaded on an io thread, handed to the
 * view on the main thread, and reloaded when a cache-changed event names that id.
 */
final class UserCacheTarget {

    private final Consumer<CacheUserInfo> mOnUpdate;
    private long mTargetUserId;
    // true while showing info given by setExternal: cache events are ignored then
    private boolean mExternal;
    private final DisposableHolder mRequestHolder = new DisposableHolder();
    private final GlobalEventLink.OnIMLocalEventUserChangedWeakEventListener mListener = localEvent -> {
        final long targetUserId = localEvent.targetUserId;
        if (mExternal || mTargetUserId != targetUserId) {
            return;
        }
        Threads.postUi(() -> {
            if (!mExternal && mTargetUserId == targetUserId) {
                requestLoadData(false);
            }
        });
    };

    UserCacheTarget(Consumer<CacheUserInfo> onUpdate) {
        mOnUpdate = onUpdate;
        GlobalEventLink.addOnIMLocalEventUserChangedWeakEventListener(mListener);
    }

    void setTargetUserId(long targetUserId) {
        if (mExternal || mTargetUserId != targetUserId || targetUserId <= 0) {
            mExternal = false;
            mTargetUserId = targetUserId;
            requestLoadData(true);
        }
    }

    /**
     * Shows the given user info as it is, without the cache, until setTargetUserId is called.
     */
    void setExternal(@Nullable CacheUserInfo cacheUserInfo) {
        mExternal = true;
        mTargetUserId = cacheUserInfo == null ? 0 : cacheUserInfo.userId;
        mRequestHolder.clear();
        mOnUpdate.accept(cacheUserInfo);
    }

    private void requestLoadData(boolean clearCache) {
        if (clearCache) {
            mOnUpdate.accept(null);
        }
        mRequestHolder.set(Single.fromCallable(() -> {
            CacheUserInfo cacheUserInfo = UserCacheManager.getInstance().getByUserId(mTargetUserId, false);
            if (cacheUserInfo == null) {
                cacheUserInfo = CacheUserInfo.valueOf(mTargetUserId);
            }
            return cacheUserInfo;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mOnUpdate::accept, Timber::e));
    }
}
