/*
 * Builds the options dialog for a one-to-one conversation: it shows the peer's avatar and name, a
 * pin-to-top switch, and clear, report and block actions. Switch changes are buffered in
 * mEditConversationTop and applied only when the dialog hides; if the value differs from the
 * conversation's top, the field is updated and IMManager is asked on a background thread to save
 * it. Each action calls its optional listener and then hides the dialog, and tapping the avatar or
 * name opens the user profile.
 */
package com.evnotec.xiaomaiquan.moudle.chat.single;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.backstack.ViewBackLayer;
import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ViewUtil;
import com.kyleduo.switchbutton.SwitchButton;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.SafetyRunnable;
import com.evnotec.xiaomaiquan.im.IMManager;
import com.evnotec.xiaomaiquan.im.entity.ChatConversation;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;
import com.evnotec.xiaomaiquan.widget.UserCacheAvatar;
import com.evnotec.xiaomaiquan.widget.UserCacheNameText;

public class MoreDialog {

    private final ViewDialog mViewDialog;

    @BindView(R.id.user_avatar)
    UserCacheAvatar mUserAvatar;

    @BindView(R.id.username)
    UserCacheNameText mUsername;

    @BindView(R.id.action_top_switch)
    SwitchButton mTopSwitch;

    @BindView(R.id.action_clear_container)
    View mActionClear;

    @BindView(R.id.action_report_container)
    View mActionReport;

    @BindView(R.id.action_add_black_container)
    View mActionAddBlack;

    private final ChatConversation mConversation;

    // 修改会话是否在最上方的值，如果不变，则不去特意修改。所有修改在对话框关闭之时一起进行
    private int mEditConversationTop = -1;

    private OnActionClearClickListener mOnActionClearClickListener;

    private OnActionReportClickListener mOnActionReportClickListener;
    private OnActionAddBlackClickListener mOnActionAddBlackClickListener;

    public MoreDialog(Activity activity, ViewGroup parentView, ChatConversation conversation) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setParentView(parentView)
                .setContentView(R.layout.chat_single_more_dialog)
                .setOnHideListener(new ViewBackLayer.OnHideListener() {
                    @Override
                    public void onHide(boolean clickBack) {
                        // A value of -1 means the switch was never touched, so nothing is written.
                        if (mEditConversationTop < 0 || mConversation == null) {
                            return;
                        }

                        // Flipping the switch on and then off leaves the value equal to the stored
                        // one, so no write happens; for example, stored top 0 and edit 0 are
                        // skipped. A stored top of 2 with the switch left on but touched gives
                        // edit 1, so it is rewritten as 1.
                        if (mEditConversationTop != mConversation.top) {
                            // The field is set on the UI thread before posting, so the background
                            // update sees the new value.
                            mConversation.top = mEditConversationTop;
                            Threads.postBackground(new SafetyRunnable(() ->
                                    IMManager.getInstance().updateConversationTopStatus(mConversation)));
                        }
                    }
                })
                .setCancelable(true)
                .dimBackground(true)
                .create();

        // Binding fills the @BindView fields from the content view, so it must run before any of
        // those fields are used below.
        ButterKnife.bind(this, mViewDialog.getContentView());
        mConversation = conversation;
        mUserAvatar.setTargetUserId(mConversation.targetUserId);
        mUserAvatar.setShowBorder(false);

        mUsername.setTargetUserId(mConversation.targetUserId);

        // Setting the state without an event keeps the listener from firing, which would otherwise
        // mark the value as edited and cause a needless write on hide.
        mTopSwitch.setCheckedImmediatelyNoEvent(mConversation.top > 0);
        mTopSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> mEditConversationTop = isChecked ? 1 : 0);

        // The listener runs before hide, so the top-status write in onHide happens after the
        // caller's clear action starts.
        ViewUtil.onClick(mActionClear, v -> {
            if (mOnActionClearClickListener != null) {
                mOnActionClearClickListener.onActionClearClick();
            }
            hide();
        });

        ViewUtil.onClick(mUserAvatar, v -> {
            UserProfileActivity.start(activity, mConversation.targetUserId);
            hide();
        });

        ViewUtil.onClick(mUsername, v -> {
            UserProfileActivity.start(activity, mConversation.targetUserId);
            hide();
        });

        ViewUtil.onClick(mActionReport, v -> {
            if (mOnActionReportClickListener != null) {
                mOnActionReportClickListener.onActionReportClick();
            }
            hide();
        });

        ViewUtil.onClick(mActionAddBlack, v -> {
            if (mOnActionAddBlackClickListener != null) {
                mOnActionAddBlackClickListener.onActionAddBlackClick();
            }
            hide();
        });
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
    }

    /**
     * Listeners are read at click time, so they may be set after construction or even after show;
     * each setter returns this for chaining.
     */
    public MoreDialog setOnActionClearClickListener(OnActionClearClickListener onActionClearClickListener) {
        mOnActionClearClickListener = onActionClearClickListener;
        return this;
    }

    public MoreDialog setOnActionReportClickListener(OnActionReportClickListener onActionReportClickListener) {
        mOnActionReportClickListener = onActionReportClickListener;
        return this;
    }

    public MoreDialog setOnActionAddBlackClickListener(OnActionAddBlackClickListener onActionAddBlackClickListener) {
        mOnActionAddBlackClickListener = onActionAddBlackClickListener;
        return this;
    }

    public interface OnActionClearClickListener {
        void onActionClearClick();
    }

    public interface OnActionReportClickListener {
        void onActionReportClick();
    }

    public interface OnActionAddBlackClickListener {
        void onActionAddBlackClick();
    }

}
