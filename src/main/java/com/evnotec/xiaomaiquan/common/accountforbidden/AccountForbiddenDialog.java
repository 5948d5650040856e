/*
 * Shows a non-cancelable overlay that tells the user the account is blocked, with a title and a
 * slightly faded message. It offers two ways out: opening the feedback screen for the session
 * user, or logging out. The constructor builds the dialog, binds its views, fills the texts and
 * wires the buttons and the back key, so show() and hide() only toggle a dialog that is already
 * prepared.
 */
package com.evnotec.xiaomaiquan.common.accountforbidden;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.backstack.ViewBackLayer;
import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.MainActivity;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.setting.feedback.FeedbackActivity;

public class AccountForbiddenDialog {

    @BindView(R.id.message_title)
    TextView mMessageTitle;

    @BindView(R.id.message_text)
    TextView mMessageText;

    @BindView(R.id.action_feedback)
    View mActionFeedback;

    @BindView(R.id.action_signin)
    View mActionSigninIn;

    /**
     * Listeners ask this dialog for its activity at click time rather than keeping the Activity
     * passed to the constructor.
     */
    private ViewDialog mViewDialog;

    private final long mSessionUserId;
    private final String mToken;

    public AccountForbiddenDialog(Activity activity, String messageTitle, String messageText, long sessionUserId, String sessionToken) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_account_forbidden_dialog)
                .setParentView((ViewGroup) activity.findViewById(android.R.id.content))
                .dimBackground(false)
                .setCancelable(false)
                .create();
        this.mSessionUserId = sessionUserId;
        this.mToken = sessionToken;

        // Binding has to follow create(), because the views are looked up in the dialog's content
        // view; the setText calls below depend on these fields being set.
        ButterKnife.bind(this, mViewDialog.getContentView());

        mMessageTitle.setText(messageTitle);
        mMessageText.setText(messageText);
        // An alpha of 0.7 draws the message at 70% opacity, so it reads as secondary to the title.
        mMessageText.setAlpha(0.7f);

        ViewUtil.onClick(mActionFeedback, new ViewUtil.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback screen gets the user id captured when the dialog was built, not one
                // read later from the session.
                FeedbackActivity.start(mViewDialog.getActivity(), mSessionUserId);
            }
        });
        ViewUtil.onClick(mActionSigninIn, new ViewUtil.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.logout(mViewDialog.getActivity());
            }
        });

        // Pressing back logs out, the same as the sign-in button, and returns true to report the
        // press as handled.
        mViewDialog.setOnBackPressedListener(new ViewBackLayer.OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                MainActivity.logout(mViewDialog.getActivity());
                return true;
            }
        });
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
    }
}
