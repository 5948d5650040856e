/*
 * Shows the profile edit page with pull refresh and paging turned off. It reads the target user id
 * from the host activity's intent and the shared user object from the host activity's cache. Back
 * and submit both check the presenter's hasEditorChange: with no change the activity closes. With
 * a change, submit calls requestSubmit directly, while back first asks in a dialog. showLoading,
 * hideLoading and finishSubmit are public hooks for the save flow.
 */
package com.evnotec.xiaomaiquan.moudle.userprofile.edit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleContentConfirmDialog;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleLoadingDialog;
import com.evnotec.xiaomaiquan.common.uniontype.app.refreshpage.RefreshPageFragment;
import com.evnotec.xiaomaiquan.utils.FragmentUtil;
import com.evnotec.xiaomaiquan.utils.TipUtil;

import timber.log.Timber;

public class UserProfileEditFragment extends RefreshPageFragment<UserProfileEditFragmentPresenter> {

    private long mTargetUserId;
    @BindView(R.id.back)
    View mBack;
    @BindView(R.id.submit)
    View mSubmit;

    private SimpleLoadingDialog mLoadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 when the extra is missing.
        mTargetUserId = FragmentUtil.getActivityLongExtra(this, "user_id_20190619", 0L);
    }

    public long getTargetUserId() {
        return mTargetUserId;
    }

    @Nullable
    public UserInfo getSharedUserInfo(long userId) {
        FragmentActivity activity = getActivity();
        // Only the edit activity holds the shared cache; any other host, or no activity at all,
        // gives null.
        if (activity instanceof UserProfileEditActivity) {
            return ((UserProfileEditActivity) activity).getUnsafeShareUserInfo(userId);
        }
        return null;
    }

    @Override
    protected void onViewCreatedCustomConfig(@NonNull View customView, @Nullable Bundle savedInstanceState) {
        super.onViewCreatedCustomConfig(customView, savedInstanceState);
        ButterKnife.bind(this, customView);

        // Only refresh is disabled here; paging is turned off by the supportLoad overrides below.
        mRefreshLayout.setEnableRefresh(false);

        ViewUtil.onClick(mBack, v -> {
            FragmentUtil.requestActivityOnBackPressed(UserProfileEditFragment.this);
        });

        ViewUtil.onClick(mSubmit, v -> {
            Activity activity = getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }

            // With no edits, submit just closes the activity and skips the request.
            if (!mRefreshPagePresenter.hasEditorChange()) {
                activity.finish();
            } else {
                mRefreshPagePresenter.requestSubmit();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Before a presenter exists, the default back handling applies.
        if (mRefreshPagePresenter == null) {
            return super.onBackPressed();
        }

        if (mRefreshPagePresenter.hasEditorChange()) {
            Activity activity = getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                // Returns true so back is consumed even without an activity, and nothing closes.
                return true;
            }
            // The left button discards the edits by finishing the activity; the right button
            // submits instead of closing.
            new SimpleContentConfirmDialog(activity, "你有未保存的修改，要保存吗？")
                    .setOnBtnLeftClickListener(activity::finish)
                    .setOnBtnRightClickListener(() -> {
                        if (mRefreshPagePresenter != null) {
                            mRefreshPagePresenter.requestSubmit();
                        }
                    })
                    .show();
            return true;
        }

        return super.onBackPressed();
    }

    public void showLoading(CharSequence text) {
        // Hides any earlier dialog first, so only one loading dialog is tracked.
        hideLoading();

        Activity activity = getActivity();
        if (activity == null) {
            Timber.e("activity is null");
            return;
        }

        // Attached to the activity's content view and not cancelable, so the user can't dismiss it
        // while it shows.
        mLoadingDialog = new SimpleLoadingDialog(
                activity,
                (ViewGroup) activity.findViewById(android.R.id.content),
                text)
                .setCancelable(false);
        mLoadingDialog.show();
    }

    public void hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.hide();
            mLoadingDialog = null;
        }
    }

    @Override
    protected UserProfileEditFragmentPresenter newRefreshPagePresenterInstance() {
        return new UserProfileEditFragmentPresenter(this);
    }

    @Override
    protected boolean supportLoadNextPage() {
        return false;
    }

    @Override
    protected boolean supportLoadPrePage() {
        return false;
    }

    public void finishSubmit() {
        // The success tip is shown even if the activity is already gone.
        TipUtil.showSuccessText("修改成功");

        Activity activity = getActivity();
        if (activity == null) {
            Timber.e("activity is null");
            return;
        }

        activity.finish();
    }

    @Override
    protected int getSimpleCustomLayout() {
        return R.layout.fragment_user_profile_edit;
    }
}
