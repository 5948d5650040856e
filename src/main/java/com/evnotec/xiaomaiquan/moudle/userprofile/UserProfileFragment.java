/*
 * Shows one user's profile page: a header with avatar and name, top-bar actions, and a refreshable
 * list driven by UserProfileFragmentPresenter. The target user id comes from the activity extra in
 * onCreate. The top-bar buttons depend on whether that id is the session user. The header is
 * filled through showUserInfoUnsafe with the presenter's user info, and a scroll listener shows a
 * compact header once the first item scrolls far enough. The fragment registers with EventBus in
 * onCreate and unregisters in onDestroy. In between, it reloads when a post by this user is
 * deleted or the user's cached info changes. Getters expose the presenter's page state to
 * UserProfileActivity.
 */
package com.evnotec.xiaomaiquan.moudle.userprofile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleBottomSheetDialog;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleLoadingDialog;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleTitleContentConfirmDialog;
import com.evnotec.xiaomaiquan.common.uniontype.app.refreshpage.RefreshPageFragment;
import com.evnotec.xiaomaiquan.common.view.WebImageView;
import com.evnotec.xiaomaiquan.localevent.LocalEventUserCacheChanged;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.manager.UserCacheManager;
import com.evnotec.xiaomaiquan.manager.eventbus.DeleteUgcEvent;
import com.evnotec.xiaomaiquan.moudle.chat.single.SingleChatActivity;
import com.evnotec.xiaomaiquan.moudle.login.LoginActivity;
import com.evnotec.xiaomaiquan.moudle.report.ReportActivity;
import com.evnotec.xiaomaiquan.moudle.setting.SettingActivity;
import com.evnotec.xiaomaiquan.moudle.userprofile.edit.UserProfileEditActivity;
import com.evnotec.xiaomaiquan.utils.FragmentUtil;
import com.evnotec.xiaomaiquan.widget.UserCacheAvatar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class UserProfileFragment extends RefreshPageFragment<UserProfileFragmentPresenter> {

    /**
     * Gates verbose logging only.
     */
    private static final boolean DEBUG = Debug.isDebug();
    /**
     * 0 when the activity has no user id extra. It is compared with the session user id to pick
     * the own-profile or other-profile actions.
     */
    private long mTargetUserId;
    @BindView(R.id.avatar)
    UserCacheAvatar mUserAvatar;
    @BindView(R.id.username)
    TextView mUsername;
    @BindView(R.id.top_bg)
    View mTopBg;
    @BindView(R.id.top_bg_avatar)
    WebImageView mTopBgAvatar;
    @BindView(R.id.top_fg)
    View mTopFg;
    @BindView(R.id.back)
    View mBack;
    @BindView(R.id.action_more_overflow)
    View mActionMoreOverflow;
    @BindView(R.id.action_edit)
    View mActionEdit;
    @BindView(R.id.action_start_im)
    View mStartIm;
    @BindView(R.id.avatar_username_container)
    ViewGroup mAvatarUsernameContainer;
    @BindView(R.id.action_setting)
    View mActionSetting;
    /**
     * The single loading dialog currently shown; showLoading replaces it and hideLoading clears it
     * to null.
     */
    private SimpleLoadingDialog mSimpleLoadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the same extra key that UserProfileActivity.start writes, defaulting to 0.
        mTargetUserId = FragmentUtil.getActivityLongExtra(this,
                "user_id_20190619", 0);
        // Paired with unregister in onDestroy, so the two subscriber methods receive events for
        // the fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    public long getTargetUserId() {
        return mTargetUserId;
    }

    @Override
    protected int getSimpleCustomLayout() {
        return R.layout.fragment_user_profile;
    }

    @Override
    protected void onViewCreatedCustomConfig(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreatedCustomConfig(view, savedInstanceState);
        // Binding must come first because syncTopBarAction and the click setup below use the bound
        // views.
        ButterKnife.bind(this, view);
        syncTopBarAction();

        mUserAvatar.setShowBorder(false);
        ViewUtil.onClick(mBack, v -> FragmentUtil.requestActivityOnBackPressed(this));
        // Editing needs the presenter's loaded user info; a click before it has loaded does
        // nothing.
        ViewUtil.onClick(mActionEdit, v -> {
            if (mRefreshPagePresenter == null) {
                Timber.e("presenter is null");
                return;
            }
            UserInfo userInfo = mRefreshPagePresenter.getUserInfo();
            if (userInfo == null) {
                Timber.v("user info is null");
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }
            UserProfileEditActivity.start(activity, userInfo);
        });

        ViewUtil.onClick(mActionSetting, v -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }
            SettingActivity.start(activity);
        });

        ViewUtil.onClick(mActionMoreOverflow, v -> {
            Activity activity = getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }
            // Logged-out users are sent to login instead of seeing the menu.
            if (!SessionManager.getInstance().isLogin()) {
                LoginActivity.start(getContext());
                return;
            }

            SimpleBottomSheetDialog dialog = new SimpleBottomSheetDialog(activity,
                    activity.findViewById(android.R.id.content), "投诉", "加入黑名单");

            // Positions follow the labels passed above: 0 for the first and 1 for the second. Any
            // other value is only logged.
            dialog.setOnActionClickListener((position, actionText, clickedView) -> {
                dialog.hide();
                if (position == 0) {
                    // 投诉
                    FragmentActivity currentActivity = getActivity();
                    if (currentActivity == null) {
                        Timber.e("activity is null");
                        return;
                    }
                    ReportActivity.start(currentActivity, 1, mTargetUserId);
                } else if (position == 1) {
                    // 加入黑名单
                    Activity a = getActivity();
                    if (a == null) {
                        Timber.e("activity is null");
                        return;
                    }

                    SimpleTitleContentConfirmDialog confirmDialog = new SimpleTitleContentConfirmDialog(a,
                            a.findViewById(android.R.id.content),
                            "确认加入黑名单？", "拉黑后，你将不会再收到Ta的任何消息");

                    // The blacklist request is sent only after the right button of the
                    // confirmation dialog is pressed, and only while a presenter exists.
                    confirmDialog.setOnBtnRightClickListener(() -> {
                        // 点击了拉黑
                        if (mRefreshPagePresenter != null) {
                            ((UserProfileFragmentPresenter) mRefreshPagePresenter).requestAddToBlack();
                        }
                    }).show();
                } else {
                    Timber.e("unknown position:%s, actionText:%s", position, actionText);
                }
            }).show();
        });

        ViewUtil.onClick(mStartIm, v -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }

            long targetUserId = getTargetUserId();
            // Chat opens only for a positive id while logged in and when the target is not the
            // session user. Otherwise the click does nothing.
            if (targetUserId > 0 && SessionManager.getInstance().isLogin()
                    && targetUserId != SessionManager.getInstance().getSessionUserId()) {
                SingleChatActivity.start(activity, targetUserId);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Computed lazily on the first scroll that finds a positive value, because the header
            // view has no size before layout. It then stays fixed.
            private float mTargetScrollY;
            private float mTopBarBottomSpace = DimenUtil.dp2px(30f);

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // 第一项 item 不可见或滑动距离超出 mTargetScrollY 时，展示底色和头像名字

                if (mTargetScrollY <= 0) {
                    // For example, width 1080, height 400, y 0 and 30dp equal to 90px give
                    // 1080-400-0-90 = 590px of scroll before the compact header appears.
                    float y = mTopFg.getWidth() - mTopFg.getHeight() - mTopFg.getY() - mTopBarBottomSpace;
                    mTargetScrollY = y;
                }
                // A non-positive value (for example, before layout when width is 0) skips this
                // scroll event; the next event tries the computation again.
                if (mTargetScrollY <= 0) {
                    Timber.e("invalid mTargetScrollY:%s", mTargetScrollY);
                    return;
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }

                View view = layoutManager.findViewByPosition(0);
                boolean isFirstItemIsLayoutItem = false;
                // Shows the compact header when item 0 is detached, or when its top has moved
                // above -mTargetScrollY. With a target of 590, y = -600 shows it and y = -500 does
                // not.
                if (view == null || mTargetScrollY < -view.getY()) {
                    isFirstItemIsLayoutItem = true;
                }
                if (!isFirstItemIsLayoutItem) {
                    ViewUtil.setVisibilityIfChanged(mTopBg, View.GONE);
                    ViewUtil.setVisibilityIfChanged(mAvatarUsernameContainer, View.GONE);
                    return;
                }

                ViewUtil.setVisibilityIfChanged(mTopBg, View.VISIBLE);
                ViewUtil.setVisibilityIfChanged(mAvatarUsernameContainer, View.VISIBLE);
            }
        });
    }

    private void syncTopBarAction() {
        long targetUserId = getTargetUserId();
        // Decides between own-profile actions (edit and settings) and other-user actions (the
        // overflow menu); the two sets are never shown together.
        boolean isMe = (targetUserId == SessionManager.getInstance().getSessionUserId());
        if (isMe) {
            ViewUtil.setVisibilityIfChanged(mActionEdit, View.VISIBLE);
            ViewUtil.setVisibilityIfChanged(mActionSetting, View.VISIBLE);
            ViewUtil.setVisibilityIfChanged(mActionMoreOverflow, View.GONE);
        } else {
            ViewUtil.setVisibilityIfChanged(mActionEdit, View.GONE);
            ViewUtil.setVisibilityIfChanged(mActionSetting, View.GONE);
            ViewUtil.setVisibilityIfChanged(mActionMoreOverflow, View.VISIBLE);
        }
    }

    /**
     * A null userInfo clears the header: the avatar URL becomes null, the avatar user id 0 and the
     * name null, and chat is hidden. Each bound view is null-checked before use.
     */
    public void showUserInfoUnsafe(@Nullable UserInfo userInfo) {
        syncTopBarAction();

        long userId = 0;
        String avatar = null;
        if (userInfo != null) {
            avatar = userInfo.avatar;
            userId = userInfo.userId;
        }

        if (mTopBgAvatar != null) {
            // The background shows the same avatar URL, blurred.
            mTopBgAvatar.setBlur(true);
            mTopBgAvatar.setUrl(avatar);
        }

        if (mUserAvatar != null) {
            mUserAvatar.setTargetUserId(userId);
        }

        String username = null;
        if (userInfo != null) {
            username = userInfo.username;
        }
        if (mUsername != null) {
            mUsername.setText(username);
        }

        if (userInfo == null
                || !SessionManager.getInstance().isLogin()
                || userInfo.userId == SessionManager.getInstance().getSessionUserId()) {
            ViewUtil.setVisibilityIfChanged(mStartIm, View.GONE);
        } else {
            // Chat is offered to another logged-in user only when both niceMe and hasNice are
            // positive.
            if (userInfo.niceMe > 0 && userInfo.hasNice > 0) {
                ViewUtil.setVisibilityIfChanged(mStartIm, View.VISIBLE);
            } else {
                ViewUtil.setVisibilityIfChanged(mStartIm, View.GONE);
            }
        }
    }

    @Override
    protected UserProfileFragmentPresenter newRefreshPagePresenterInstance() {
        return new UserProfileFragmentPresenter(this);
    }

    /**
     * Returns 0 without a presenter, which UserProfileActivity rejects as an invalid page number.
     */
    public int getPageNo() {
        if (mRefreshPagePresenter != null) {
            return mRefreshPagePresenter.getPageNo();
        }
        return 0;
    }

    @Nullable
    public ArrayList<UgcInfo> getTmpUgcInfos() {
        if (mRefreshPagePresenter != null) {
            return mRefreshPagePresenter.getTmpUgcInfos();
        }
        return null;
    }

    @Nullable
    public UserInfo getUserInfo() {
        if (mRefreshPagePresenter != null) {
            return mRefreshPagePresenter.getUserInfo();
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDeleteUgcEvent(DeleteUgcEvent event) {
        if (DEBUG) {
            Timber.v("onDeleteUgcEvent");
        }
        long targetUserId = getTargetUserId();
        if (event.ugcdata != null && event.ugcdata.user_id == targetUserId) {
            if (DEBUG) {
                Timber.v("onDeleteUgcEvent match, targetUserId:%s", targetUserId);
            }
            if (mRefreshPagePresenter != null) {
                mRefreshPagePresenter.startInitRequest(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onUserCacheChanged(LocalEventUserCacheChanged event) {
        long targetUserId = getTargetUserId();
        if (event.targetUserId == targetUserId) {
            if (DEBUG) {
                Timber.v("onUserCacheChanged match, targetUserId:%s", targetUserId);
            }
            if (mRefreshPagePresenter != null) {
                UserInfo userInfo = mRefreshPagePresenter.getUserInfo();
                if (userInfo != null) {
                    CacheUserInfo cacheUserInfo = UserCacheManager.getInstance().getByUserId(userInfo.userId, false);
                    // Skips the reload when the cached entry's lastModify equals the loaded user
                    // info's, since the header would not change.
                    if (cacheUserInfo != null && cacheUserInfo.lastModify == userInfo.lastModify) {
                        return;
                    }
                }
                mRefreshPagePresenter.startInitRequest(false);
            }
        }
    }

    public void showLoading(String text) {
        // Any previous dialog is hidden first, so at most one loading dialog is shown.
        hideLoading();
        Activity activity = getActivity();
        if (activity == null) {
            Timber.e("activity is null");
            return;
        }
        mSimpleLoadingDialog = new SimpleLoadingDialog(activity, activity.findViewById(android.R.id.content), text);
        mSimpleLoadingDialog.show();
    }

    public void hideLoading() {
        if (mSimpleLoadingDialog != null) {
            mSimpleLoadingDialog.hide();
            mSimpleLoadingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference to the destroyed fragment and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }
}
