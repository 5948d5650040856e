/*
 * Shows a non-cancelable dialog inside a given parent view where the user picks the boy or girl
 * meet option, with the value held in the current session's user info preselected. The constructor
 * inflates the layout, finds the close button and the two MeetOptionView children, selects one of
 * them, then routes their clicks to this class. Clicking an option that differs from the session's
 * value logs an analytics event, reselects the views, passes the new value to the listener given
 * to setListener, and hides the dialog. The session is not written here, so any update of it is
 * left to the listener.
 */
package com.evnotec.xiaomaiquan.moudle.meet.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.manager.SessionManager;

public class MeetOptionDialog implements View.OnClickListener{

    private View mCloseBtn;
    private MeetOptionView mBoyView;
    private MeetOptionView mGirlView;
    private MeetOptionRequestCallbackListener mListener;
    private ViewDialog mViewDialog;

    public MeetOptionDialog(Activity activity, ViewGroup viewGroup) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setOnHideListener(panel -> {

                })
                .setOnShowListener(() -> {

                })
                .setParentView(viewGroup)
                .setContentView(R.layout.meet_option_dialog)
                .setCancelable(false)
                .create();

        // The order matters: initData selects the views that initView finds, and initListener also
        // needs them to be non-null.
        initView(mViewDialog);
        initData();
        initListener();
    }

    private void initView(ViewDialog viewDialog) {
        mCloseBtn = viewDialog.findViewById(R.id.close_bt);
        mBoyView = viewDialog.findViewById(R.id.boy_view);
        mGirlView = viewDialog.findViewById(R.id.girl_view);
    }

    private void initData() {
        // The session is read only at construction, so a reused dialog keeps its earlier selection
        // until an option is clicked.
        int meetOption = SessionManager.getInstance().getSession().userInfo.meetOption;
        setMeetOption(meetOption);
    }

    private void initListener() {
        ViewUtil.onClick(mCloseBtn, this);
        ViewUtil.onClick(mBoyView, this);
        ViewUtil.onClick(mGirlView, this);
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
    }

    // 128 (binary 10000000) selects boys, anything else selects girls
    private void setMeetOption(int meetOption) {
        if (meetOption == 128){
            mBoyView.setSelected(true);
            mGirlView.setSelected(false);
        } else {
            mBoyView.setSelected(false);
            mGirlView.setSelected(true);
        }
    }

    public interface MeetOptionRequestCallbackListener {
        void onCallback(int meetOption);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.girl_view:
                // This parses to 64. If the session already holds it, the dialog just closes, with
                // no event and no callback.
                int girlOption = Integer.valueOf("01000000", 2);
                if (SessionManager.getInstance().getSession().userInfo.meetOption == girlOption){
                    hide();
                    return;
                }

                MobclickAgent.onEvent(ContextUtil.getContext(), "click_meet_girl");
                setMeetOption(girlOption);
                // The listener is optional and is only set after construction, so it may still be
                // null here.
                if (mListener != null) {
                    mListener.onCallback(girlOption);
                }
                hide();
                break;
            case R.id.boy_view:
                // This parses to 128, the value that setMeetOption treats as boys.
                int boyOption = Integer.valueOf("10000000", 2);
                if (SessionManager.getInstance().getSession().userInfo.meetOption == boyOption){
                    hide();
                    return;
                }
                MobclickAgent.onEvent(ContextUtil.getContext(), "click_meet_boy");
                setMeetOption(boyOption);
                if (mListener != null) {
                    mListener.onCallback(boyOption);
                }
                hide();
                break;
            case R.id.close_bt:
                hide();
                break;
        }
    }

    /**
     * Replaces any earlier listener, so only one listener receives the chosen option.
     */
    public void setListener(MeetOptionRequestCallbackListener listener) {
        this.mListener = listener;
    }
}
