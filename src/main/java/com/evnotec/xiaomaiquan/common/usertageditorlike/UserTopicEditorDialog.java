/*
 * Edits the user's topics in a ViewDialog, allowing at most mMaxSelectedSize of them. The
 * constructor seeds DynamicTopicView with the given topics and wires close, submit and
 * custom-topic input. Submit goes through SubmitTask: it shows a loading dialog, sends the topics
 * through CommonHttpApi.updateUserInfo on an io thread, and handles the reply on the main thread.
 * Success calls the listener with the submitted list and then hides the editor; an error shows a
 * tip and leaves it open. Hiding the editor, by any path, aborts the task, so a reply that comes
 * later is ignored.
 */
package com.evnotec.xiaomaiquan.common.usertageditorlike;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.DisposableHolder;
import com.idonans.lang.WeakAbortSignal;
import com.idonans.lang.util.ViewUtil;
import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleLoadingDialog;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleTextInputDialog;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.evnotec.xiaomaiquan.widget.DynamicTopicView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Topic editor of the own profile, the topic twin of {@link UserTagEditorDialog}: pick up to 3
 * suggested or custom topics and submit them as "topics" (Member/editinfo).
 */
public class UserTopicEditorDialog {

    private final TextView mTagStatusLabel;
    private final DynamicTopicView mDynamicTopicView;
    /**
     * One limit drives three things: the view's selection cap, the status label text and the guard
     * on adding custom topics.
     */
    private final int mMaxSelectedSize = 3;

    public interface OnSubmitListener {
        void onSubmit(UserTopicEditorDialog dialog, List<String> topics);
    }

    private OnSubmitListener mOnSubmitListener;
    private final Activity mActivity;
    private final ViewDialog mViewDialog;
    private final SubmitTask mSubmitTask = new SubmitTask(this);
    @Nullable
    private SimpleLoadingDialog mLoadingDialog;

    public UserTopicEditorDialog(Activity activity, ViewGroup parentView, List<String> topics) {
        mActivity = activity;
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_user_topic_editor_dialog)
                .setOnShowListener(() -> UserTopicEditorDialog.this.onShow(this))
                .setOnHideListener(immediately -> {
                    // Aborting makes getView return null, so a reply that arrives after hiding
                    // neither touches this dialog nor calls the listener.
                    mSubmitTask.setAbort();
                    hideLoading();
                    UserTopicEditorDialog.this.onHide(this);
                })
                .setParentView(parentView)
                .dimBackground(true)
                .setCancelable(true)
                .create();

        View contentView = mViewDialog.getContentView();
        mTagStatusLabel = contentView.findViewById(R.id.tag_status_label);
        mDynamicTopicView = contentView.findViewById(R.id.dynamic_tag_view);

        mDynamicTopicView.setMaxSelectedSize(mMaxSelectedSize);
        // The view gets a copy, so its edits never change the caller's list. A null list starts
        // with no selection.
        mDynamicTopicView.setTagSelected(topics != null ? new ArrayList<>(topics) : new ArrayList<>());
        mDynamicTopicView.setOnTagSelectedChangedListener(view -> syncTagStatusLabel());
        // The changed-listener covers later edits; this call sets the label for the initial
        // selection.
        syncTagStatusLabel();

        ViewUtil.onClick(contentView.findViewById(R.id.close), v -> hide());
        ViewUtil.onClick(contentView.findViewById(R.id.submit), v -> mSubmitTask.requestSubmit(mDynamicTopicView.getTagSelected()));
        ViewUtil.onClick(contentView.findViewById(R.id.action_add_custom_tag), v -> {
            // With 3 topics selected, the input dialog is not opened; a tip says at most 3 topics
            // can be added.
            if (mDynamicTopicView.getTagSelectedSize() >= mMaxSelectedSize) {
                TipUtil.show("最多添加" + mMaxSelectedSize + "个话题");
                return;
            }
            new SimpleTextInputDialog(activity, (ViewGroup) activity.findViewById(android.R.id.content),
                    "自定义话题", "完成", 0, null, "输入你的话题", 16, "自定义话题，1-16个字符")
                    .setOnSubmitListener(text -> {
                        // A new list is built and set as a whole. Text already selected is
                        // ignored, so the same topic cannot appear twice.
                        List<String> newSelection = new ArrayList<>(mDynamicTopicView.getTagSelected());
                        if (newSelection.contains(text)) {
                            return;
                        }
                        newSelection.add(text);
                        mDynamicTopicView.setTagSelected(newSelection);
                    })
                    .show();
        });
    }

    /**
     * With a limit of 3, a count of 3 says nothing more can be added, 0 says 3 can be added, and 2
     * says 2 added and 3 − 2 = 1 more.
     */
    private void syncTagStatusLabel() {
        int selectedSize = mDynamicTopicView.getTagSelectedSize();
        if (selectedSize >= mMaxSelectedSize) {
            mTagStatusLabel.setText("已经添加" + selectedSize + "个话题，不能添加了");
        } else if (selectedSize == 0) {
            mTagStatusLabel.setText("可以添加" + mMaxSelectedSize + "个话题");
        } else {
            mTagStatusLabel.setText("已经添加" + selectedSize + "个话题，还可以添加" + (mMaxSelectedSize - selectedSize) + "个");
        }
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
    }

    /**
     * Any earlier loading dialog is hidden first, so at most one exists. None is shown when the
     * activity is finishing. The dialog is not cancelable, so it stays until the reply is handled.
     */
    private void showLoading(CharSequence text) {
        hideLoading();
        if (mActivity.isFinishing()) {
            return;
        }
        mLoadingDialog = new SimpleLoadingDialog(mActivity, (ViewGroup) mActivity.findViewById(android.R.id.content), text)
                .setCancelable(false);
        mLoadingDialog.show();
    }

    private void hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.hide();
            mLoadingDialog = null;
        }
    }

    public UserTopicEditorDialog setOnSubmitListener(OnSubmitListener listener) {
        mOnSubmitListener = listener;
        return this;
    }

    /**
     * Reaches the editor only through getView, which returns null once the task is aborted.
     */
    private static class SubmitTask extends WeakAbortSignal {

        private final DisposableHolder mRequestHolder = new DisposableHolder();

        SubmitTask(@Nullable UserTopicEditorDialog view) {
            super(view);
        }

        @Nullable
        private UserTopicEditorDialog getView() {
            if (isAbort()) {
                return null;
            }
            return (UserTopicEditorDialog) getObject();
        }

        private void requestSubmit(final List<String> topics) {
            UserTopicEditorDialog view = getView();
            if (view == null) {
                Timber.v("view is null");
                return;
            }
            view.showLoading("提交中");
            // The holder is cleared before the new request is set, so it holds one request at a
            // time even after repeated taps on submit.
            mRequestHolder.clear();
            // A null selection is sent as an empty list, and the same list object is later passed
            // to the listener.
            final List<String> submitted = topics != null ? topics : new ArrayList<>();
            Map<String, Object> args = new HashMap<>();
            args.put("topics", submitted);
            // firstOrError takes the first emission; a stream that ends without one goes to the
            // error branch.
            mRequestHolder.set(CommonHttpApi.updateUserInfo(args).firstOrError()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(jsonObject -> {
                        // The editor is looked up again because it may have been hidden while the
                        // request ran.
                        UserTopicEditorDialog currentView = getView();
                        if (currentView == null) {
                            return;
                        }
                        currentView.hideLoading();
                        if (currentView.mOnSubmitListener != null) {
                            currentView.mOnSubmitListener.onSubmit(currentView, submitted);
                        }
                        // The listener runs before the hide. The hide then fires the hide
                        // listener, which aborts the task; that is harmless once the reply is
                        // handled.
                        currentView.hide();
                    }, throwable -> {
                        UserTopicEditorDialog currentView = getView();
                        if (currentView == null) {
                            return;
                        }
                        currentView.hideLoading();
                        // The editor stays open, so the user can submit again.
                        TipUtil.showNetworkOrServerError(throwable, null);
                    }));
        }
    }

    protected void onShow(UserTopicEditorDialog dialog) {
        setLightStatusBar(true);
    }

    /**
     * Does nothing once the activity is finishing, so the window is not changed during teardown.
     */
    public void setLightStatusBar(boolean light) {
        if (mActivity.isFinishing()) {
            Timber.e("activity is finishing");
            return;
        }
        SystemUiHelper.from(mActivity.getWindow()).setLightStatusBar(light).layoutStatusBar().layoutStable().apply();
    }

    /**
     * A hook for subclasses. onShow sets a light status bar, but nothing here sets it back on
     * hide.
     */
    protected void onHide(UserTopicEditorDialog dialog) {
    }
}
