package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.Nullable;

import com.idonans.lang.DisposableHolder;
import com.idonans.lang.thread.Threads;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.GlobalEventLink;
import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;
import com.evnotec.xiaomaiquan.manager.UserCacheManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

/**
 * AppCompatTextView twin of {@link UserCacheDynamicImageView}: follows one user id and reloads its cached
 * info when a cache-changed event names that id.
 */
public abstract class UserCacheDynamicTextView extends AppCompatTextView {
    protected final boolean DEBUG = Debug.isDebugWidget();

    private long mTargetUserId;
    // true while showing info given by setExternalTargetUser: cache events are ignored then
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

    public UserCacheDynamicTextView(Context context) {
        this(context, null);
    }

    public UserCacheDynamicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCacheDynamicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GlobalEventLink.addOnIMLocalEventUserChangedWeakEventListener(mListener);
    }

    public void setTargetUserId(long targetUserId) {
        if (mExternal || mTargetUserId != targetUserId || targetUserId <= 0) {
            mExternal = false;
            mTargetUserId = targetUserId;
            requestLoadData(true);
        }
    }

    /**
     * Shows the given user info as it is, without the cache, until setTargetUserId is called.
     */
    public void setExternalTargetUser(@Nullable CacheUserInfo cacheUserInfo) {
        mExternal = true;
        mTargetUserId = cacheUserInfo == null ? 0 : cacheUserInfo.userId;
        mRequestHolder.clear();
        onUserCacheUpdate(cacheUserInfo);
    }

    private void requestLoadData(boolean clearCache) {
        if (clearCache) {
            onUserCacheUpdate(null);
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
                .subscribe(this::onUserCacheUpdate, Timber::e));
    }

    protected abstract void onUserCacheUpdate(@Nullable CacheUserInfo cacheUserInfo);

}
