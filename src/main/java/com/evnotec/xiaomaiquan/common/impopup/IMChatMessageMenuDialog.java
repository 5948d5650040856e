package com.evnotec.xiaomaiquan.common.impopup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;

import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;

/**
 * Long-press menu of a chat message: an {@link IMChatMessagePopupView} with the menus beside the
 * anchor, which is covered by the cover drawable (0: none) while shown. A menu tap closes the menu
 * and then reports the tap; a tap elsewhere only closes it.
 */
public class IMChatMessageMenuDialog {

    private final ViewDialog mViewDialog;
    private final IMChatMessagePopupView mPopupView;
    private OnIMMenuClickListener mOnIMMenuClickListener;

    public IMChatMessageMenuDialog(Activity activity, ViewGroup parentView, View anchor, @DrawableRes int anchorCover, String... menus) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_im_chat_message_menu_dialog)
                .setParentView(parentView)
                .setOnShowListener(this::onShow)
                .setOnHideListener(immediately -> onHide())
                .dimBackground(false)
                .setCancelable(true)
                .create();
        mPopupView = mViewDialog.getContentView().findViewById(R.id.popup_view);
        mPopupView.showForAnchorView(anchor, anchorCover, menus);
        mPopupView.setOnIMMenuClickListener((menuText, menuIndex) -> {
            mViewDialog.hide(false);
            if (mOnIMMenuClickListener != null) {
                mOnIMMenuClickListener.onItemMenuClick(menuText, menuIndex);
            }
        });
        ViewUtil.onClick(mPopupView, v -> mViewDialog.hide(false));
    }

    public void setOnIMMenuClickListener(OnIMMenuClickListener listener) {
        mOnIMMenuClickListener = listener;
    }

    public void show() {
        mViewDialog.show();
    }

    protected void onShow() {
        mPopupView.showAnchorViewCover();
    }

    protected void onHide() {
        mPopupView.hideAnchorViewCover();
    }
}
