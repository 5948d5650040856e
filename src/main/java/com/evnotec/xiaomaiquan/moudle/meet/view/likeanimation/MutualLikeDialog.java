/*
 * Shows a non-cancelable ViewDialog holding a MutualLikedView for a matched user and opens a
 * single chat with that user when the chat button is pressed. If no conversation with the user
 * exists yet, the dialog enters a waiting state. It then retries whenever a conversation-changed
 * IM event arrives while it is shown. After 5 seconds the button's waiting indicator is turned
 * off, but the waiting flag itself stays set. Cancel, or a chat that opens, hides the dialog.
 */
package com.evnotec.xiaomaiquan.moudle.meet.view.likeanimation;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.idonans.backstack.ViewBackLayer;
import com.idonans.backstack.dialog.ViewDialog;
import com.evnotec.xiaomaiquan.GlobalEventLink;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.im.IMManager;
import com.evnotec.xiaomaiquan.im.eventbus.IMLocalEventConversationChanged;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.chat.single.SingleChatActivity;

public class MutualLikeDialog {

    private ViewDialog mViewDialog;
    private UserInfo userInfo;
    private MutualLikedView mMutualLikedView;

    private GlobalEventLink.OnIMLocalEventConversationChangedWeakEventListener listener;
    private boolean isWaiting;

    public MutualLikeDialog(Activity activity, @NonNull UserInfo userInfo) {
        // The parent defaults to the activity's content view.
        this(activity, (ViewGroup) activity.findViewById(android.R.id.content), userInfo);
    }

    public MutualLikeDialog(Activity activity, ViewGroup parentView, UserInfo userInfo) {
        // Both the show and hide listeners are empty; the dialog cannot be dismissed by cancel and
        // leaves the background undimmed.
        mViewDialog = new ViewDialog.Builder(activity)
                .setOnHideListener(new ViewBackLayer.OnHideListener() {
                    @Override
                    public void onHide(boolean byBackPress) {
                    }
                })
                .setOnShowListener(new ViewBackLayer.OnShowListener() {
                    @Override
                    public void onShow() {
                    }
                })
                .setParentView(parentView)
                .setCancelable(false)
                .dimBackground(false)
                .setContentView(R.layout.dialog_mutual_like_layout)
                .create();
        this.userInfo = userInfo;
        initView(mViewDialog);
        listener = new GlobalEventLink.OnIMLocalEventConversationChangedWeakEventListener() {
            @Override
            public void onIMLocalEventConversationChanged(IMLocalEventConversationChanged event) {
                // Passes false, so a chat opens from an event only if an earlier tap set the
                // waiting flag.
                if(mViewDialog.isShown()) {
                    dispatchChat(false);
                }
            }
        };
        GlobalEventLink.addOnIMLocalEventConversationChangedWeakEventListener(listener);
        initData();
        initListener();
    }


    protected  void initView(ViewDialog view){
        mMutualLikedView = view.findViewById(R.id.mMutualLikedView);
    }

    private void initData(){
        // start runs only when the session user id is positive.
        if(SessionManager.getInstance().getSessionUserId() > 0){
            mMutualLikedView.start(userInfo,SessionManager.getInstance().getSessionUserId());
        }
    }

    private void initListener(){
        mMutualLikedView.setOnMutualLikedViewClickListener(new MutualLikedView.OnMutualLikedViewClickListener() {
            @Override
            public void onCancle() {
                hide();
            }

            @Override
            public void doChat() {
                // Tries to open the chat at once; if no conversation exists yet, it waits for a
                // conversation-changed event.
                if(!dispatchChat(true)) {
                    setWaitingState(true);
                }
            }
        });
    }

    private boolean isWaitingState() {
        return isWaiting;
    }

    private void setWaitingState(boolean isWaiting) {
        this.isWaiting = isWaiting;
        mMutualLikedView.setChatButtonWaiting(isWaiting);
        if(isWaiting) {
            // After 5 seconds only the button indicator is cleared, and only if the dialog is
            // still shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!mViewDialog.isShown()) {
                        return;
                    }
                    mMutualLikedView.setChatButtonWaiting(false);
                }
            }, 5000);
        }
    }

    @UiThread
    private boolean dispatchChat(boolean isWaitingState) {
        if(!mViewDialog.isShown()) {
            return false;
        }
        if(isWaitingState || isWaitingState()) {
            boolean existChatConversationWithTargetUserId = IMManager.getInstance().existChatConversationWithTargetUserId(userInfo.userId);
            if(existChatConversationWithTargetUserId) {
                Activity activity = mViewDialog.getActivity();
                SingleChatActivity.start(activity, userInfo.userId);
                hide();
                return true;
            }
        }
        return false;
    }

    public void show(){
        mViewDialog.show();
    }

    public void hide(){
        mViewDialog.hide(false);
    }
}
