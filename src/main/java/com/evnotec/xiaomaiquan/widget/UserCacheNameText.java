/*
 * Shows the cached user's username as the text, or empty text when the update carries no user; the
 * two shorter constructors chain to the one with a style attribute, passing null attributes and
 * style 0.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;

/**
 * 显示昵称
 */
public class UserCacheNameText extends UserCacheDynamicTextView {

    public UserCacheNameText(Context context) {
        this(context, null);
    }

    public UserCacheNameText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCacheNameText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called with the latest cached user; null clears the name from an earlier user instead of
     * leaving it on screen.
     */
    @Override
    protected void onUserCacheUpdate(@Nullable CacheUserInfo cacheUserInfo) {
        if (cacheUserInfo == null) {
            setText(null);
        } else {
            setText(cacheUserInfo.username);
        }
    }
}
