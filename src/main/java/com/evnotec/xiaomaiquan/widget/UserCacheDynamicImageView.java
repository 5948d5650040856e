/*
 * Base for image views bound to one user ID that reload that user's cached info off the main
 * thread and hand it to subclasses through onUserCacheUpdate. Setting a new ID clears the shown
 * data first and then loads. A global user-changed event for the same ID reloads without clearing.
 * The listener is registered once at construction.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.idonans.lang.DisposableHolder;
import com.idonans.lang.thread.Threads;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.GlobalEventLink;
import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;
import com.evnotec.xiaomaiquan.localevent.LocalEventUserCacheChanged;
import com.evnotec.xiaomaiquan.manager.UserCacheManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public abstract class UserCacheDynamicImageView extends AppCompatImageView {
	protected final boolean DEBUG = Debug.isDebugWidget();

	private long mTargetUserId;

	public UserCacheDynamicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initFromAttributes(context, attrs, defStyleAttr, 0);
	}

	public UserCacheDynamicImageView(Context context) {
		this(context, null);
	}

	public UserCacheDynamicImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		GlobalEventLink.addOnIMLocalEventUserChangedWeakEventListener(mListener);
	}


	public void setTargetUserId(long targetUserId) {
		// An ID of zero or less always triggers a reload, even if it matches the current one.
		if (mTargetUserId != targetUserId || targetUserId <= 0) {
			mTargetUserId = targetUserId;
			requestLoadData(true);
		}
	}

	public long getTargetUserId() {
		return mTargetUserId;
	}

	/**
	 * Holds the pending cache lookup so that each new request replaces the previous one.
	 */
	private final DisposableHolder mRequestHolder = new DisposableHolder();
	/**
	 * Field initializers run after super() but before the constructor body, so this is already set
	 * when initFromAttributes registers it. Holding it in a field keeps it reachable for as long
	 * as the view exists, which the weak registration relies on.
	 */
	private final GlobalEventLink.OnIMLocalEventUserChangedWeakEventListener mListener = new GlobalEventLink.OnIMLocalEventUserChangedWeakEventListener() {
		@Override
		public void onIMLocalEventUserChanged(LocalEventUserCacheChanged localEvent) {
			final long targetUserId = localEvent.targetUserId;

			if (mTargetUserId != targetUserId) {
				return;
			}

			// The ID is checked again on the UI thread because setTargetUserId may have changed it
			// before the posted task runs.
			Threads.postUi(() -> {
				if (mTargetUserId == targetUserId) {
					requestLoadData(false);
				}
			});
		}
	};

	private void requestLoadData(boolean clearCache) {
		if (clearCache) {
			onUserCacheUpdate(null);
		}
		mRequestHolder.set(Single.fromCallable(() -> {
			// mTargetUserId is read when the callable runs on the IO thread, not when the request
			// is built.
			CacheUserInfo cacheUserInfo = UserCacheManager.getInstance().getByUserId(mTargetUserId, false);
			if (cacheUserInfo == null) {
				// On a cache miss, a CacheUserInfo is built from the ID alone, so a successful
				// load never passes null to subclasses. Failures are only logged.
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
