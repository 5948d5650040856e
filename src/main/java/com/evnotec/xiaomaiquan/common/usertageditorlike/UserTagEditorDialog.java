/*
 * Shows an overlay dialog where the user picks up to mMaxSelectedSize tags in a DynamicTagView,
 * can add custom ones by typing, and submits the list to the server. The constructor creates the
 * ViewDialog, binds views, seeds the selection from the given list and sets click handlers, while
 * the view's change callback refreshes the status label. SubmitTask shows a loading dialog, sends
 * the selection under "tags" via CommonHttpApi.updateUserInfo, and on success hides the loading
 * dialog, calls the listener and hides. Hiding calls setAbort on the task so responses arriving
 * later are dropped, and removes any loading dialog.
 */
package com.evnotec.xiaomaiquan.common.usertageditorlike;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.DisposableHolder;
import com.idonans.lang.WeakAbortSignal;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.ViewUtil;
import com.idonans.systeminsets.SystemUiHelper;
import com.umeng.analytics.MobclickAgent;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleLoadingDialog;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleTextInputDialog;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.evnotec.xiaomaiquan.widget.DynamicTagView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class UserTagEditorDialog {

    @BindView(R.id.close)
    View mClose;
    @BindView(R.id.submit)
    View mSubmit;

    @BindView(R.id.tag_status_label)
    TextView mTagStatusLabel;

    @BindView(R.id.dynamic_tag_view)
    DynamicTagView mDynamicTagView;
    /**
     * Read once to seed mDynamicTagView; afterwards the selection is read from the view itself.
     */
    private final List<String> mSelectedTags = new ArrayList<>();
    /**
     * Used for the view limit, the label and the custom-tag guard; with 3 and two tags selected
     * the label reports one more allowed.
     */
    private int mMaxSelectedSize = 3;

    @BindView(R.id.action_add_custom_tag)
    View mActionAddCustomTag;

    public interface OnSubmitListener {
        void onSubmit(UserTagEditorDialog dialog, List<String> tags);
    }

    private OnSubmitListener mOnSubmitListener;
    private final Activity mActivity;
    private ViewDialog mViewDialog;

    public UserTagEditorDialog(Activity activity, ViewGroup parentView, List<String> tags) {
        mActivity = activity;
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_user_tag_editor_dialog)
                .setOnShowListener(() -> UserTagEditorDialog.this.onShow(this))
                .setOnHideListener(immediately -> {
                    // After abort, getView returns null, so a late success or error callback
                    // returns early without touching the dialog.
                    mSubmitTask.setAbort();
                    // Closes a loading dialog left by an in-flight submit.
                    hideLoading();
                    UserTagEditorDialog.this.onHide(this);
                })
                .setParentView(parentView)
                .dimBackground(true)
                .setCancelable(true)
                .create();

        // The bound fields are null until this call, so it must precede the setup below.
        ButterKnife.bind(this, mViewDialog.getContentView());

        if (tags != null) {
            mSelectedTags.addAll(tags);
        }

        mDynamicTagView.setMaxSelectedSize(mMaxSelectedSize);
        mDynamicTagView.setTagSelected(mSelectedTags);
        mDynamicTagView.setOnTagSelectedChangedListener(dynamicTagView -> UserTagEditorDialog.this.syncTagStatusLabel());
        // Needed because the listener was set after seeding, so the seeded tags never triggered
        // it.
        syncTagStatusLabel();

        ViewUtil.onClick(mClose, v -> UserTagEditorDialog.this.hide());
        ViewUtil.onClick(mSubmit, v -> UserTagEditorDialog.this.requestSubmit());

        ViewUtil.onClick(mActionAddCustomTag, v -> {
            MobclickAgent.onEvent(ContextUtil.getContext(), "click_custom_tag");
            // A full selection shows a tip and opens no input, e.g. 3 of 3 selected.
            if (mDynamicTagView.getTagSelectedSize() >= mMaxSelectedSize) {
                TipUtil.show("最多添加" + mMaxSelectedSize + "个标签");
                return;
            }
            // Input attached to the activity's content view, with 16 passed next to a hint of 1-16
            // characters.
            new SimpleTextInputDialog(activity, (ViewGroup) activity.findViewById(android.R.id.content),
                    "自定义标签", "完成", 0, null, "输入你的标签", 16, "自定义标签，1-16个字符")
                    .setOnSubmitListener(text -> {
                        // Copies the view's selection, skips text that is already present, else
                        // appends it and sets the new list.
                        List<String> newSelection = new ArrayList<>(mDynamicTagView.getTagSelected());
                        if (newSelection.contains(text)) {
                            return;
                        }
                        newSelection.add(text);
                        mDynamicTagView.setTagSelected(newSelection);
                    })
                    .show();
        });
    }

    /**
     * Label cases: at or above the limit says no more can be added, zero offers the full limit,
     * otherwise shows count and remainder (2 of 3 gives one more).
     */
    private void syncTagStatusLabel() {
        int selectedSize = mDynamicTagView.getTagSelectedSize();
        if (selectedSize >= mMaxSelectedSize) {
            mTagStatusLabel.setText("已经添加" + selectedSize + "个标签，不能添加了");
        } else if (selectedSize == 0) {
            mTagStatusLabel.setText("可以添加" + mMaxSelectedSize + "个标签");
        } else {
            mTagStatusLabel.setText("已经添加" + selectedSize + "个标签，还可以添加" + (mMaxSelectedSize - selectedSize) + "个");
        }
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
    }

    @Nullable
    private SimpleLoadingDialog mLoadingDialog;

    /**
     * Any previous loading dialog is closed first; none is shown for a finishing activity, and it
     * cannot be cancelled by the user.
     */
    public void showLoading(CharSequence text) {
        hideLoading();
        if (mActivity.isFinishing()) {
            return;
        }
        mLoadingDialog = new SimpleLoadingDialog(mActivity, (ViewGroup) mActivity.findViewById(android.R.id.content), text)
                .setCancelable(false);
        mLoadingDialog.show();
    }

    /**
     * The field is cleared so a second call is a no-op.
     */
    public void hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.hide();
            mLoadingDialog = null;
        }
    }

    public UserTagEditorDialog setOnSubmitListener(OnSubmitListener listener) {
        mOnSubmitListener = listener;
        return this;
    }

    /**
     * Created with this dialog during field initialisation; all submits share it.
     */
    private SubmitTask mSubmitTask = new SubmitTask(this);

    private void requestSubmit() {
        mSubmitTask.requestSubmit(mDynamicTagView.getTagSelected());
    }

    private static class SubmitTask extends WeakAbortSignal {

        /**
         * Stores the current request subscription; cleared before a new one is set.
         */
        private final DisposableHolder mRequestHolder = new DisposableHolder();

        public SubmitTask(@Nullable UserTagEditorDialog view) {
            super(view);
        }

        /**
         * Null after abort; otherwise the dialog given at construction, as returned by getObject.
         */
        @Nullable
        private UserTagEditorDialog getView() {
            if (isAbort()) {
                return null;
            }
            return (UserTagEditorDialog) getObject();
        }

        private void requestSubmit(final List<String> tags) {
            UserTagEditorDialog view = getView();
            if (view == null) {
                Timber.v("view is null");
                return;
            }

            view.showLoading("提交中");
            mRequestHolder.clear();
            // A null selection is sent as an empty list.
            final List<String> submitted = tags != null ? tags : new ArrayList<>();

            Map<String, Object> args = new HashMap<>();
            args.put("tags", submitted);
            // Only the first emission is used; work runs on the io scheduler and callbacks on the
            // main thread.
            mRequestHolder.set(CommonHttpApi.updateUserInfo(args).firstOrError()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(jsonObject -> {
                        // The dialog may have been hidden during the request, so it is fetched
                        // again.
                        UserTagEditorDialog currentView = getView();
                        if (currentView == null) {
                            Timber.v("view is null");
                            return;
                        }

                        // Here the loading dialog is removed before the listener runs, and the
                        // listener gets the exact list that was sent.
                        currentView.hideLoading();

                        if (currentView.mOnSubmitListener != null) {
                            currentView.mOnSubmitListener.onSubmit(currentView, submitted);
                        }
                        currentView.hide();
                    }, throwable -> {
                        UserTagEditorDialog currentView = getView();
                        if (currentView == null) {
                            Timber.v("view is null");
                            return;
                        }

                        // The dialog stays open after an error, keeping the selection for another
                        // attempt.
                        currentView.hideLoading();
                        TipUtil.showNetworkOrServerError(throwable, null);
                    }));
        }
    }

    protected void onShow(UserTagEditorDialog dialog) {
        // Each show sets a light status bar on the activity window.
        setLightStatusBar(true);
    }

    public void setLightStatusBar(boolean light) {
        // Skipped for a finishing activity, only logged.
        if (mActivity.isFinishing()) {
            Timber.e("activity is finishing");
            return;
        }
        SystemUiHelper.from(mActivity.getWindow()).setLightStatusBar(light).layoutStatusBar().layoutStable().apply();
    }

    /**
     * Empty hook called after the task is aborted and loading is hidden.
     */
    protected void onHide(UserTagEditorDialog dialog) {
    }
}
