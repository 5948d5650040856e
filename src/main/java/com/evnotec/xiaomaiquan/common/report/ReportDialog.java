/*
 * Shows a report form in an in-window ViewDialog: the user picks a category, types text and may
 * attach images, then submits through a ReportPresenter. The presenter receives those selections
 * together with the reported object's type and id. The constructor creates the dialog, binds views
 * with ButterKnife and wires listeners, and only then creates the presenter and asks it for
 * categories. inflateCategories, showLoading and hideLoading are public so those results can be
 * shown. Submit stays disabled until a category is chosen and the text is within the limit;
 * syncSubmitStatus and syncEditCountFlag recompute this after each text change or category tap.
 */
package com.evnotec.xiaomaiquan.common.report;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.SystemUtil;
import com.idonans.lang.util.ViewUtil;
import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.Category;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleLoadingDialog;
import com.evnotec.xiaomaiquan.utils.StringLengthUtil;
import com.evnotec.xiaomaiquan.widget.SimpleImageInputView;
import com.evnotec.xiaomaiquan.widget.systeminsets.SoftKeyboardListenerLayout;

import java.util.List;

import timber.log.Timber;

public class ReportDialog {

    /**
     * The counter appears at 3970 counted characters, 30 before the limit.
     */
    private static final int SHOW_EDIT_INPUT_SIZE_LIMIT = 3970;
    // 最大可以输入的字符数量
    private static final int MAX_EDIT_INPUT_LENGTH = 4000;

    private final Activity mActivity;
    private final LayoutInflater mInflater;
    private ViewDialog mViewDialog;
    @BindView(R.id.soft_keyboard_listener_layout)
    SoftKeyboardListenerLayout mSoftKeyboardListenerLayout;
    @BindView(R.id.close)
    ImageView mClose;
    @BindView(R.id.submit)
    TextView mSubmit;
    @BindView(R.id.scroll_vew)
    NestedScrollView mScrollView;
    @BindView(R.id.edit_container)
    NestedScrollView mEditContainer;
    @BindView(R.id.category_container)
    LinearLayout mCategoryContainer;
    @BindView(R.id.edit)
    EditText mEdit;
    @BindView(R.id.edit_text_count_flag)
    TextView mEditTextCountFlag;
    @BindView(R.id.image_input)
    SimpleImageInputView mImageInputView;
    /**
     * Null until a category is tapped, and syncSubmitStatus keeps submit disabled while it is
     * null.
     */
    @Nullable
    private Category mSelected;
    /**
     * The tapped item's view, kept so the next tap can clear its selected state.
     */
    private View mSelectedCategoryItemView;

    private ReportPresenter mPresenter;

    private int mObjectType;
    private long mObjectId;

    /**
     * Every constructor leads to the five-argument one: without a parent view the dialog attaches
     * to the activity's content view, and animation stays on unless disabled.
     */
    public ReportDialog(Activity activity, int objectType, long objectId) {
        this(activity, false, objectType, objectId);
    }

    public ReportDialog(Activity activity, boolean disableAnimation, int objectType, long objectId) {
        this(activity, (ViewGroup) activity.findViewById(android.R.id.content), disableAnimation, objectType, objectId);
    }

    public ReportDialog(Activity activity, ViewGroup parentView, int objectType, long objectId) {
        this(activity, parentView, false, objectType, objectId);
    }

    public ReportDialog(Activity activity, ViewGroup parentView, boolean disableAnimation, int objectType, long objectId) {
        mActivity = activity;
        mInflater = activity.getLayoutInflater();

        mObjectType = objectType;
        mObjectId = objectId;

        // The hide listener closes the keyboard before it calls the onHide hook.
        ViewDialog.Builder builder = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_report_dialog)
                .setParentView(parentView)
                .setOnShowListener(() -> onShow(this))
                .setOnHideListener((initiativeCancel) -> {
                    hideSoftKeyboard();
                    onHide(this);
                })
                .setCancelable(true);
        if (!disableAnimation) {
            builder.defaultAnimation();
        }
        mViewDialog = builder.create();

        // Binding must follow create(), which builds the content view, and precede any field use
        // below; every bound field is null until then.
        ButterKnife.bind(this, mViewDialog.getContentView());

        mImageInputView.setHost(activity);

        // The category list stays hidden until inflateCategories receives at least one category.
        ViewUtil.setVisibilityIfChanged(mCategoryContainer, View.GONE);

        ViewUtil.onClick(mClose, (v) -> hide());
        // Clicks made before the presenter exists do nothing; the text is trimmed for submission,
        // while the length checks count the untrimmed text.
        ViewUtil.onClick(mSubmit, (v) -> {
            hideSoftKeyboard();

            if (mPresenter != null) {
                mPresenter.requestSubmit(mSelected, mEdit.getText().toString().trim(), mImageInputView.getSelectedImageInfos(), mObjectType, mObjectId);
            }
        });
        mSoftKeyboardListenerLayout.setOnSoftKeyboardChangedListener(new SoftKeyboardListenerLayout.OnSoftKeyboardChangedListener() {
            @Override
            public void onSoftKeyboardShown() {

            }

            @Override
            public void onSoftKeyboardHidden() {

            }
        });
        // A finger-down that isTouchOutside places outside the edit area hides the keyboard 50 ms
        // later; other actions, and touches inside, have no effect here.
        mSoftKeyboardListenerLayout.setOnDispatchTouchEventListener((event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (isTouchOutside(event.getRawX(), event.getRawY())) {
                    final ReportDialog self = this;
                    Threads.postUi(() -> self.hideSoftKeyboard(), 50);
                }
            }
        });

        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The length comes from StringLengthUtil.getCharLength, not String.length(), so
                // both limits are measured in that unit.
                int length = StringLengthUtil.getCharLength(s);
                syncEditCountFlag(length);
                syncSubmitStatus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Initial sync: with no category chosen submit starts disabled, and the counter reflects
        // any text already in the field.
        syncSubmitStatus();
        syncEditCountFlag(StringLengthUtil.getCharLength(mEdit.getText()));
        // The presenter is created last, so until this line the submit and category click handlers
        // skip their work.
        mPresenter = new ReportPresenter(this);
        mPresenter.requestAllCategories();
    }

    // 检测当前状态，是否可以提交
    private void syncSubmitStatus() {
        // For example, with a category chosen, 4000 characters enables submit and 4001 disables
        // it.
        boolean enable = false;
        if (mSelected != null) {
            int length = StringLengthUtil.getCharLength(mEdit.getText());
            if (length <= MAX_EDIT_INPUT_LENGTH) {
                enable = true;
            }
        }
        mSubmit.setEnabled(enable);
    }

    // 同步\检测输入文本数量栏，是否需要显示或者提示超长
    private void syncEditCountFlag(int length) {
        // Below 3970 the counter is hidden but keeps its space (INVISIBLE, not GONE). From 3970 up
        // it shows the limit minus the length: 3980 shows 20 in dark grey, and 4010 shows -10 in
        // red.
        if (length < SHOW_EDIT_INPUT_SIZE_LIMIT) {
            ViewUtil.setVisibilityIfChanged(mEditTextCountFlag, View.INVISIBLE);
            return;
        }
        ViewUtil.setVisibilityIfChanged(mEditTextCountFlag, View.VISIBLE);
        mEditTextCountFlag.setText(String.valueOf(MAX_EDIT_INPUT_LENGTH - length));
        if (length <= MAX_EDIT_INPUT_LENGTH) {
            // 在限制范围内，字体黑色显示剩余可输入数量
            mEditTextCountFlag.setTextColor(0xff333333);
        } else {
            // 超过限制字数，字体红色显示超出的字数
            mEditTextCountFlag.setTextColor(0xfffe486c);
        }
    }

    protected boolean isTouchOutside(float x, float y) {
        // Only y is tested. Touches above the scroll view's top never count, and below it a touch
        // counts when it falls outside the edit container's vertical span. For example, with the
        // scroll view at 100 and the container spanning 300 to 500, y 250 or 520 is outside, y 400
        // is inside, and y 80 is not counted. After unbind the views are null and the result is
        // false.
        boolean touchOutside = false;
        if (mScrollView != null && mEditContainer != null) {
            int[] location = new int[2];
            mScrollView.getLocationInWindow(location);
            if (y > location[1]) {
                mEditContainer.getLocationInWindow(location);
                touchOutside = y < location[1] || y > location[1] + mEditContainer.getHeight();
            }
        }
        return touchOutside;
    }

    private void hideSoftKeyboard() {
        if (this.mEdit != null) {
            SystemUtil.hideSoftKeyboard(this.mEdit);
        }
    }

    public ReportDialog setCancelable(boolean cancelable) {
        mViewDialog.setCancelable(cancelable);
        return this;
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
     * Any earlier loading dialog is hidden first, so at most one is kept, and nothing is shown
     * once the activity is finishing. The user cannot cancel it, so hideLoading must be called to
     * remove it.
     */
    public void showLoading() {
        hideLoading();
        if (mActivity.isFinishing()) {
            Timber.e("activity is finishing");
            return;
        }

        mLoadingDialog = new SimpleLoadingDialog(mActivity, (ViewGroup) mActivity.findViewById(android.R.id.content), "提交中");
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
    }

    public void hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.hide();
            mLoadingDialog = null;
        }
    }

    public void inflateCategories(List<Category> categories) {
        // The list is rebuilt from scratch, and a null or empty list hides it. The old selected
        // view is dropped, but mSelected keeps its category until another tap.
        mCategoryContainer.removeAllViews();

        mSelectedCategoryItemView = null;
        if (categories == null || categories.isEmpty()) {
            // no category
            ViewUtil.setVisibilityIfChanged(mCategoryContainer, View.GONE);
            return;
        }

        ViewUtil.setVisibilityIfChanged(mCategoryContainer, View.VISIBLE);
        for (Category category : categories) {
            View item = mInflater.inflate(R.layout.common_report_dialog_category_item, mCategoryContainer, false);

            TextView text1 = (TextView) item.findViewById(R.id.text_1);

            text1.setText(category.categoryName);

            // A tap moves the selected state to this item and records its category; taps before
            // the presenter exists do nothing.
            ViewUtil.onClick(item, (v) -> {
                if (mPresenter != null) {
                    if (mSelectedCategoryItemView != null) {
                        mSelectedCategoryItemView.setSelected(false);
                    }
                    mSelectedCategoryItemView = item;
                    mSelectedCategoryItemView.setSelected(true);
                    mSelected = category;

                    syncSubmitStatus();
                }
            });

            mCategoryContainer.addView(item);
        }
    }

    /**
     * Hook run on show; it switches the status bar to light mode, and subclasses may override it.
     */
    protected void onShow(ReportDialog dialog) {
        setLightStatusBar(true);
    }

    /**
     * Returns without change once the activity is finishing; otherwise it applies the light flag
     * and stable status-bar layout to the activity's window.
     */
    public void setLightStatusBar(boolean lightStatusBar) {
        if (mActivity.isFinishing()) {
            Timber.e("activity is finishing");
            return;
        }
        SystemUiHelper.from(mActivity.getWindow())
                .setLightStatusBar(lightStatusBar)
                .layoutStatusBar().layoutStable()
                .apply();
    }

    /**
     * Empty hook that runs after the keyboard is hidden when the dialog hides, for subclasses to
     * override.
     */
    protected void onHide(ReportDialog dialog) {
    }
}
