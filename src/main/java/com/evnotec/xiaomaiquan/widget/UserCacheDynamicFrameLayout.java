package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;

/**
 * FrameLayout twin of {@link UserCacheDynamicImageView}: follows one user id (see
 * {@link UserCacheTarget}).
 */
public abstract class UserCacheDynamicFrameLayout extends FrameLayout {

    private final UserCacheTarget mTarget = new UserCacheTarget(this::onUserCacheUpdate);

    public UserCacheDynamicFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setTargetUserId(long targetUserId) {
        mTarget.setTargetUserId(targetUserId);
    }

    /**
     * Shows the given user info as it is, without the cache, until setTargetUserId is called.
     */
    public void setExternalTargetUser(@Nullable CacheUserInfo cacheUserInfo) {
        mTarget.setExternal(cacheUserInfo);
    }

    protected abstract void onUserCacheUpdate(@Nullable CacheUserInfo cacheUserInfo);

}
