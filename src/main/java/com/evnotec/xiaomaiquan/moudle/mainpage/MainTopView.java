/*
 * Renders the main screen's top bar: a user avatar, two tabs for the meet and chat pages, an
 * option button, a publish image and an unread-count badge. Tab switching goes through one method
 * that keeps the selected-tab field, the text styling and the indicators in step and then tells
 * the attached IMainPage which page to show. The page callback is optional and set later through
 * setMainPage, so each call into it is guarded. The chat tab is gated on login, and the avatar
 * opens either the user's profile or the login screen.
 */
package com.evnotec.xiaomaiquan.moudle.mainpage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.login.LoginActivity;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;
import com.evnotec.xiaomaiquan.widget.IMConversationUnreadCountView;
import com.evnotec.xiaomaiquan.widget.SessionUserCacheAvatar;

public class MainTopView extends FrameLayout {

    public MainTopView(@NonNull Context context) {
        super(context);
        initView();
    }

    public MainTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainTopView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private SessionUserCacheAvatar mAvatar;

    private View mTabMeet;
    private View mMeetIndicator;
    private TextView mMeetText;

    private View mTabChat;
    private View mChatIndicator;
    private TextView mChatText;

    private View mScreenBt;

    private ImageView mPublishView;
    private IMConversationUnreadCountView mUnreadCountView;

    /**
     * Null until the first selection in initData; compared by identity against the two tab views,
     * and setSelectTab's early return depends on it holding the last accepted tab.
     */
    @Nullable
    private View mCurrentSelectedTabView;

    /**
     * Stays null until setMainPage is called; until then tab switches only restyle the bar and no
     * page is shown.
     */
    @Nullable
    private IMainPage mMainPage;

    /**
     * The layout is inflated straight into this FrameLayout, so the lookups below can only run
     * after it; initData and initListener then rely on every view field being set.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_main_top_layout, this);
        mTabMeet = findViewById(R.id.tab_meet);
        mTabChat = findViewById(R.id.tab_chat);
        mMeetIndicator = findViewById(R.id.meet_indicator);
        mChatIndicator = findViewById(R.id.chat_indicator);
        mMeetText = findViewById(R.id.meet_text);
        mChatText = findViewById(R.id.chat_text);
        mAvatar = findViewById(R.id.avatar);
        mUnreadCountView = findViewById(R.id.im_unread_dot);
        mPublishView = findViewById(R.id.publish_view);
        mScreenBt=findViewById(R.id.meet_option_btn);

        initData();
        initListener();
    }

    private void initData() {
        // This runs from the constructor before any IMainPage can be attached, so it only styles
        // the meet tab as selected and calls no page method.
        setSelectTab(mTabMeet);
        mUnreadCountView.setTargetConversationId(-2147483648L);
    }

    private void initListener() {
        ViewUtil.onClick(mAvatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainTopView.this.onAvatarClick();
            }
        });

        ViewUtil.onClick(mTabMeet, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectTab(mTabMeet);
            }
        });
        // Scrolling is checked before switching: tapping chat while chat is already current
        // scrolls it to top, and setSelectTab then returns early; tapping it from meet skips the
        // scroll and switches.
        ViewUtil.onClick(mTabChat, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTopIfCurrentIsChat();
                setSelectTab(mTabChat);
            }
        });

        ViewUtil.onClick(mScreenBt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMainPage!=null){
                    mMainPage.meetOptionClick();
                }
            }
        });
    }

    /**
     * Records an analytics event on every tap. A target id above zero opens that user's profile;
     * zero or a negative id opens login.
     */
    private void onAvatarClick() {
        MobclickAgent.onEvent(ContextUtil.getContext(), "click_meet_my");
        long targetUserId = mAvatar.getTargetUserId();
        if (targetUserId > 0) {
            UserProfileActivity.start(getContext(), targetUserId);
        } else {
            LoginActivity.start(getContext());
        }
    }

    public void setSelectedTabMeet() {
        setSelectTab(mTabMeet);
    }

    public void setSelectedTabChat() {
        setSelectTab(mTabChat);
    }

    /**
     * True right after construction because initData selects the meet tab; false once chat is
     * selected.
     */
    public boolean isMeetPage(){
        return mCurrentSelectedTabView==mTabMeet;
    }

    /**
     * Re-selecting the current tab does nothing. Otherwise the field is updated first, then both
     * labels, sizes and indicators are set so exactly one tab looks active, and finally the page
     * callback runs if one is attached.
     */
    private void setSelectTab(View tab) {
        if (tab == mCurrentSelectedTabView) {
            return;
        }

        // Without a login the chat tab is refused: login opens and the field keeps the previous
        // tab, so the bar still shows meet.
        if (tab == mTabChat) {
            if (!SessionManager.getInstance().isLogin()) {
                LoginActivity.start(getContext());
                return;
            }
        }

        mCurrentSelectedTabView = tab;
        if (tab == mTabMeet) {
            mMeetText.setTextColor(Color.WHITE);
            // The inactive label is white with alpha 0x66, and the active one is full white at the
            // larger size.
            mChatText.setTextColor(0x66ffffff);

            mMeetText.setTextSize(20);
            mChatText.setTextSize(16);

            mMeetIndicator.setVisibility(View.VISIBLE);
            mChatIndicator.setVisibility(View.GONE);

            if (mMainPage != null) {
                mMainPage.showMeetPage();
            }
        } else if (tab == mTabChat) {
            mMeetText.setTextColor(0x66ffffff);
            mChatText.setTextColor(Color.WHITE);

            mMeetText.setTextSize(16);
            mChatText.setTextSize(20);

            mMeetIndicator.setVisibility(View.GONE);
            mChatIndicator.setVisibility(View.VISIBLE);

            // The chat analytics event is recorded only when a page is attached, so the initial or
            // unattached switch is not counted.
            if (mMainPage != null) {
                MobclickAgent.onEvent(ContextUtil.getContext(), "click_meet_chat");
                mMainPage.showChatPage();
            }
        }
    }

    /**
     * Acts only when chat is already the current tab and a page is attached; otherwise it is a
     * no-op.
     */
    private void scrollToTopIfCurrentIsChat() {
        if (mCurrentSelectedTabView == mTabChat) {
            if (mMainPage != null) {
                mMainPage.scrollChatPageToTop();
            }
        }
    }

    public void setMainPage(@Nullable IMainPage mainPage) {
        mMainPage = mainPage;
    }

    /**
     * No listener is set on this view here, so whoever takes it supplies the click behavior.
     */
    public ImageView getPublishBt(){
        return mPublishView;
    }
}
