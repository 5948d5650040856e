/*
 * Builds the main page's top bar, with two tabs, an avatar, an unread-count view and an indicator
 * drawn under the tabs. Tab taps go through setSelectTab, which records the current tab, recolors
 * both labels and asks the IMainPage host to show that page. Tapping the tab already shown instead
 * asks the host to refresh meet or scroll chat to the top. One progress value, where 1 means meet
 * and 0 means chat, drives both the indicator position and the tab scales, and
 * setIndicatorProgress sets or animates it. Selecting chat without a logged-in session opens login
 * instead.
 */
package com.evnotec.xiaomaiquan.moudle.mainpage;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.math.MathUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.login.LoginActivity;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;
import com.evnotec.xiaomaiquan.widget.IMConversationUnreadCountView;
import com.evnotec.xiaomaiquan.widget.SessionUserCacheAvatar;

import timber.log.Timber;

public class MainPageTopBar extends FrameLayout {

    private static final boolean DEBUG = Debug.isDebugWidget();

    private boolean mFirstLayout = true;

    @BindView(R.id.tab_meet)
    TextView mTabMeet;
    @BindView(R.id.tab_chat)
    TextView mTabChat;
    @BindView(R.id.im_unread_dot)
    IMConversationUnreadCountView mUnreadCountView;
    @BindView(R.id.avatar)
    SessionUserCacheAvatar mAvatar;

    public MainPageTopBar(@NonNull Context context) {
        this(context, null);
    }

    public MainPageTopBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPageTopBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    public MainPageTopBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflates the layout into this frame and binds the annotated fields, which must happen before
     * any of them is used below.
     */
    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.main_page_top_bar, this, true);
        ButterKnife.bind(this, this);

        mTabIndicatorDrawable = context.getDrawable(R.drawable.ic_rect_w8dp_r2dp);
        mTabIndicatorDrawableWidth = DimenUtil.dp2px(8);
        mTabIndicatorDrawableHeight = DimenUtil.dp2px(4);

        mUnreadCountView.setTargetConversationId(-2147483648L);
        mAvatar.setShowBorder(false);

        ViewUtil.onClick(mAvatar, v -> onAvatarClick());
        // The refresh check runs before setSelectTab, so it sees the previous selection: tapping
        // the tab already current refreshes it, while switching tabs does not.
        ViewUtil.onClick(mTabMeet, 0L, v -> {
            refreshIfCurrentIsMeet();
            setSelectTab(mTabMeet);
        });
        ViewUtil.onClick(mTabChat, 0L, v -> {
            scrollToTopIfCurrentIsChat();
            setSelectTab(mTabChat);
        });

        // Starts at progress 1, with meet full-size and the indicator under it;
        // setWillNotDraw(false) lets onDraw run so the indicator gets painted.
        setIndicatorProgress(1f, false);
        setWillNotDraw(false);
    }

    @Nullable
    private IMainPage mMainPage;

    public void setMainPage(@Nullable IMainPage mainPage) {
        mMainPage = mainPage;
    }

    /**
     * Maps progress to white with alpha from half to full, rounded: progress 1 gives 255, progress
     * 0 gives (int)(127.5 + 0.5) = 128.
     */
    private int getProgressColor(float progress) {
        float colorAlphaProgress = progress * 0.5f + 0.5f;

        int a = (int) (colorAlphaProgress * 0xff + 0.5f);
        int r = 0xff;
        int g = 0xff;
        int b = 0xff;

        return Color.argb(a, r, g, b);
    }

    private void onAvatarClick() {
        // A positive target user id opens that profile; zero or negative opens login.
        long userId = mAvatar.getTargetUserId();
        if (userId > 0) {
            // 进入个人主页
            UserProfileActivity.start(getContext(), userId);
        } else {
            // 进入登录页
            LoginActivity.start(getContext());
        }
    }

    public void setSelectedTabMeet() {
        setSelectTab(mTabMeet);
    }

    public void setSelectedTabChat() {
        setSelectTab(mTabChat);
    }

    private void refreshIfCurrentIsMeet() {
        if (mCurrentSelectedTabView == mTabMeet) {
            if (mMainPage != null) {
                mMainPage.refreshMeetPage();
            }
        }
    }

    private void scrollToTopIfCurrentIsChat() {
        if (mCurrentSelectedTabView == mTabChat) {
            if (mMainPage != null) {
                mMainPage.scrollChatPageToTop();
            }
        }
    }

    public boolean isMeetPage() {
        return mCurrentSelectedTabView == mTabMeet;
    }

    @Nullable
    private View mCurrentSelectedTabView;

    /**
     * Only text colors and the host page change here; the indicator and scales follow
     * setIndicatorProgress separately. A chat selection blocked by login leaves
     * mCurrentSelectedTabView unchanged.
     */
    private void setSelectTab(View selectedTabView) {
        if (mCurrentSelectedTabView == selectedTabView) {
            // 相同的 tab，不再处理
            return;
        }

        if (selectedTabView == mTabChat) {
            // 聊聊页面判断有没有登录，登录后可看
            // 未登录的情况下，点击聊聊后先进入登录页
            if (!SessionManager.getInstance().isLogin()) {
                LoginActivity.start(getContext());
                return;
            }
        }

        mCurrentSelectedTabView = selectedTabView;

        if (selectedTabView == mTabMeet) {
            mTabMeet.setTextColor(getProgressColor(1f));
            mTabChat.setTextColor(getProgressColor(0f));
            if (mMainPage != null) {
                mMainPage.showMeetPage();
            }
        } else if (selectedTabView == mTabChat) {
            mTabMeet.setTextColor(getProgressColor(0f));
            mTabChat.setTextColor(getProgressColor(1f));
            if (mMainPage != null) {
                mMainPage.showChatPage();
            }
        }
    }

    private Animator mIndicatorAnimator;

    /**
     * Cancels a running indicator animation so its updates cannot overwrite the new progress.
     */
    private void clearIndicatorAnimator() {
        if (this.mIndicatorAnimator != null) {
            this.mIndicatorAnimator.cancel();
            this.mIndicatorAnimator = null;
        }
    }

    Drawable mTabIndicatorDrawable;
    private float mIndicatorProgress;

    int mTabIndicatorDrawableWidth;
    int mTabIndicatorDrawableHeight;

    public void setIndicatorProgress(float progress) {
        setIndicatorProgress(progress, true);
    }

    private void updateWithIndicatorProgress() {
        // Scales linearly from 0.77 to 1: at progress 1 meet is 1.0 and chat 0.77, and at 0.5 both
        // are 0.885.
        float meetScale = 0.77f + ((1 - 0.77f) * mIndicatorProgress);
        float chatScale = 0.77f + ((1 - 0.77f) * (1 - mIndicatorProgress));

        mTabMeet.setScaleX(meetScale);
        mTabMeet.setScaleY(meetScale);
        mTabChat.setScaleX(chatScale);
        mTabChat.setScaleY(chatScale);

        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Pivots are set once, after the first layout gives real sizes: meet scales about its
        // bottom-left corner and chat about its bottom-right, keeping both bottom edges in place.
        if (mFirstLayout) {
            mFirstLayout = false;

            mTabMeet.setPivotX(0f);
            mTabMeet.setPivotY(mTabMeet.getHeight());
            mTabChat.setPivotX(mTabChat.getWidth());
            mTabChat.setPivotY(mTabChat.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        onDrawTabIndicator(canvas);
    }

    private void onDrawTabIndicator(Canvas canvas) {
        int mTabMeetCenterX = mTabMeet.getLeft() + mTabMeet.getWidth() / 2;
        int mTabChatCenterX = mTabChat.getRight() - mTabChat.getWidth() / 2;

        int y = getHeight();

        // Interpolates the indicator center between the tab centers: with centers 100 and 300 at
        // progress 0.25, x = 100 + 200 * 0.75 = 250.
        int x = (int) (mTabMeetCenterX + (mTabChatCenterX - mTabMeetCenterX) * (1 - mIndicatorProgress));

        // Places the drawable on the bar's bottom edge, horizontally centered on x.
        mTabIndicatorDrawable.setBounds(
                x - mTabIndicatorDrawableWidth / 2,
                y - mTabIndicatorDrawableHeight,
                x + mTabIndicatorDrawableWidth / 2,
                y
        );
        if (DEBUG) {
            Timber.v("onDrawTabIndicator %s", mTabIndicatorDrawable.getBounds());
        }
        mTabIndicatorDrawable.draw(canvas);
    }

    public void setIndicatorProgress(float progress, boolean animation) {
        clearIndicatorAnimator();

        // Jumps straight to the target when no animation is asked for or the stored progress is
        // negative.
        if (!animation || mIndicatorProgress < 0) {
            // no animation
            mIndicatorProgress = progress;
            updateWithIndicatorProgress();
            return;
        }

        ValueAnimator indicatorAnimator = ValueAnimator.ofFloat(mIndicatorProgress, progress);
        // Duration is 200 ms per full unit of distance, clamped to 10–200 ms, so a move of 0.5
        // takes 100 ms.
        indicatorAnimator.setDuration(MathUtils.clamp((int) (Math.abs(progress - mIndicatorProgress) * 200), 10, 200));
        indicatorAnimator.addUpdateListener(animation1 -> {
            mIndicatorProgress = (float) animation1.getAnimatedValue();
            updateWithIndicatorProgress();
        });
        indicatorAnimator.start();
        // Kept so the next call can cancel it through clearIndicatorAnimator.
        mIndicatorAnimator = indicatorAnimator;
    }

}
