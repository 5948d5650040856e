/*
 * Shows a section label worded "his" or "her" according to the cached user's gender, or empty text
 * when there is no user.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;

/**
 * 显示他/她的成分
 */
public class UserCacheTagPrefixTextView extends UserCacheDynamicTextView {

    public UserCacheTagPrefixTextView(Context context) {
        this(context, null);
    }

    public UserCacheTagPrefixTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCacheTagPrefixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only gender 1 picks the male wording; any other value, including 0 or an unknown code, falls
     * through to the female wording.
     */
    @Override
    protected void onUserCacheUpdate(@Nullable CacheUserInfo cacheUserInfo) {
        if (cacheUserInfo == null) {
            setText(null);
        } else if (cacheUserInfo.gender == 1) {
            setText("他的成分");
        } else {
            setText("她的成分");
        }
    }
}
