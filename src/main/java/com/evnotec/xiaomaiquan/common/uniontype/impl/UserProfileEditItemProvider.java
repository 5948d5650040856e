/*
 * Binds one UserInfo to an editable profile form, and every edit is written straight back into
 * that same UserInfo object. Username and signature follow their EditTexts through text-change
 * subscriptions. Birthday, height and school are set from pickers, and each picker updates both
 * the field and its text view. Each text subscription is held in a DisposableHolder stored as a
 * tag on its EditText, and it is cleared at the start of every bind. Avatar picks start a
 * FileUploadHelper that is tagged on the avatar view, and AvatarUploadListener compares against
 * that tag to ignore uploads that have been replaced.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.app.Activity;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.collect.Lists;
import com.idonans.lang.DisposableHolder;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.SystemUtil;
import com.idonans.lang.util.ViewUtil;
import com.jakewharton.rxbinding3.widget.RxTextView;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.FileUploadHelper;
import com.evnotec.xiaomaiquan.common.StringLengthInputFilter;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.heightpicker.HeightPickerDialog;
import com.evnotec.xiaomaiquan.common.imagepreview.ImagePreviewDialog;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.moudle.login.view.HeadChoiceDialog;
import com.evnotec.xiaomaiquan.moudle.userprofile.edit.UserProfileEditActivity;
import com.evnotec.xiaomaiquan.utils.DateUtils;
import com.evnotec.xiaomaiquan.utils.FormatUtil;
import com.evnotec.xiaomaiquan.utils.GenderUtil;
import com.evnotec.xiaomaiquan.utils.KeyboardUtils;
import com.evnotec.xiaomaiquan.utils.file.UriFileUtils;
import com.evnotec.xiaomaiquan.widget.UserHeadImageView;
import com.evnotec.xiaomaiquan.widget.datapicker.CustomDatePicker;

import java.util.Calendar;

import timber.log.Timber;

public class UserProfileEditItemProvider extends BaseUnionTypeItemProvider<UserInfo> {
    private static final boolean DEBUG = Debug.isDebug();

    /**
     * mAvatar is package-visible so AvatarUploadListener can read its tag, which identifies the
     * upload in progress; the other views stay private.
     */
    static class Viewer {
        private View mAvatarEdit;
        UserHeadImageView mAvatar;
        private View mUsernameSpan;
        private EditText mUsernameEdit;
        private View mBirthdaySpan;
        private TextView mBirthdayEdit;
        private View mGenderSpan;
        private TextView mGenderEdit;
        private View mHeightSpan;
        private TextView mHeightEdit;
        private View mSignSpan;
        private EditText mSignEdit;
        private View mSchoolSpan;
        private TextView mSchoolEdit;

        private Viewer(BaseViewHolder holder) {
            mAvatarEdit = holder.getView(R.id.avatar_edit);
            mAvatar = (UserHeadImageView) holder.getView(R.id.avatar);
            mUsernameSpan = holder.getView(R.id.username_span);
            mUsernameEdit = (EditText) holder.getView(R.id.username_edit);
            mBirthdaySpan = holder.getView(R.id.birthday_span);
            mBirthdayEdit = (TextView) holder.getView(R.id.birthday_edit);
            mGenderSpan = holder.getView(R.id.gender_span);
            mGenderEdit = (TextView) holder.getView(R.id.gender_edit);
            mHeightSpan = holder.getView(R.id.height_span);
            mHeightEdit = (TextView) holder.getView(R.id.height_edit);
            mSignSpan = holder.getView(R.id.sign_span);
            mSignEdit = (EditText) holder.getView(R.id.sign_edit);
            mSchoolSpan = holder.getView(R.id.school_span);
            mSchoolEdit = (TextView) holder.getView(R.id.school_edit);
        }
    }

    /**
     * This holder is static, so a single holder is shared by every instance of this provider.
     * AvatarUploadListener stores the updateUserInfo subscription in it.
     */
    static final DisposableHolder sHeaderUploadRequest = new DisposableHolder();

    public UserProfileEditItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        return 38;
    }

    @Override
    public int layout() {
        return R.layout.union_type_user_profile_edit_item;
    }

    @Override
    protected void onBindViewHolder(final BaseViewHolder holder, final UnionTypeDataObject unionDataObject, DataObject<UserInfo> dataObject) {
        final Viewer viewer = new Viewer(holder);
        final UserInfo userInfo = dataObject.object;

        // 解除上次绑定的输入监听，避免写入之前的 UserInfo
        final DisposableHolder usernameChanges = textChangesHolder(viewer.mUsernameEdit, R.id.username_edit);
        // This runs before the setText calls below, because setText fires a text change that the
        // old subscription would otherwise deliver.
        usernameChanges.clear();
        final DisposableHolder signChanges = textChangesHolder(viewer.mSignEdit, R.id.sign_edit);
        signChanges.clear();

        viewer.mAvatar.loadAvatar(userInfo.avatar);
        viewer.mAvatar.setShowBorder(true);
        viewer.mUsernameEdit.setText(userInfo.username);
        viewer.mBirthdayEdit.setText(FormatUtil.formatMsAsYYYYMMDD(userInfo.birthday));
        viewer.mGenderEdit.setText(GenderUtil.formatGenderAsHumanText(userInfo.gender, null));
        // A height of zero or less counts as unset and shows an empty field; for example, 175 is
        // shown as "175cm".
        if (userInfo.height > 0) {
            viewer.mHeightEdit.setText(userInfo.height + "cm");
        } else {
            viewer.mHeightEdit.setText(null);
        }
        viewer.mSignEdit.setText(userInfo.sign);
        viewer.mSchoolEdit.setText(userInfo.collegeName);

        ViewUtil.onClick(viewer.mAvatar, v -> onAvatarClick(viewer, userInfo, holder));

        // 更新用户名
        viewer.mUsernameEdit.setFilters(new InputFilter[]{new StringLengthInputFilter(32, true)});
        // RxBinding's textChanges emits the current text on subscribe, so right after binding,
        // username is overwritten with the trimmed text just set. Trimming affects only the stored
        // value: typing "  ab " stores "ab" while the field still shows the spaces.
        usernameChanges.set(RxTextView.textChanges(viewer.mUsernameEdit)
                .subscribe(s -> {
                    if (s == null) {
                        userInfo.username = null;
                    } else {
                        userInfo.username = s.toString().trim();
                    }
                }));

        // 更新签名
        viewer.mSignEdit.setFilters(new InputFilter[]{new StringLengthInputFilter(60, true)});
        // The signature follows the same pattern as the username, with a limit of 60 applied by
        // StringLengthInputFilter.
        signChanges.set(RxTextView.textChanges(viewer.mSignEdit)
                .subscribe(s -> {
                    if (s == null) {
                        userInfo.sign = null;
                    } else {
                        userInfo.sign = s.toString().trim();
                    }
                }));

        // 更新生日
        ViewUtil.onClick(viewer.mBirthdaySpan, view -> {
            // Each picker needs a live Activity; without one the click is logged and ignored, and
            // nothing changes.
            Activity activity = adapter.host.getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }
            // The picker's result string is parsed with the "yyyy-MM-dd HH:mm" pattern into
            // milliseconds and stored as birthday. The allowed range runs from timestamp 0 to the
            // current date, both formatted by DateUtils.
            CustomDatePicker customDatePicker = new CustomDatePicker(activity, result -> {
                if (DEBUG) {
                    Timber.v("mBirthdaySpan click datePicker result:%s", result);
                }
                userInfo.birthday = DateUtils.stringToLong(result, "yyyy-MM-dd HH:mm");
                viewer.mBirthdayEdit.setText(FormatUtil.formatMsAsYYYYMMDD(userInfo.birthday));
            }, DateUtils.stampToDate(0, "yyyy-MM-dd HH:mm"), DateUtils.getCurrentDate("yyyy-MM-dd HH:mm"));
            customDatePicker.showSpecificTime(false);
            customDatePicker.setEditBirthdayMode(true);

            // 默认定位到 18 年前
            Calendar current = Calendar.getInstance();
            // Only the year field is lowered, so the initial month and day stay the same as
            // today's.
            current.set(Calendar.YEAR, current.get(Calendar.YEAR) - 18);
            customDatePicker.show(DateUtils.stampToDate(current.getTimeInMillis(), "yyyy-MM-dd"));
        });

        // 更新身高
        ViewUtil.onClick(viewer.mHeightSpan, v -> {
            Activity activity = adapter.host.getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }

            // The keyboard is hidden before the height dialog opens over the content view.
            SystemUtil.hideSoftKeyboard(viewer.mUsernameEdit);

            int initHeight = userInfo.height;
            // An unset height (0 or less) starts the picker at 170, but userInfo.height stays
            // unchanged until a height is actually selected.
            if (initHeight <= 0) {
                initHeight = 170;// 默认身高 170
            }
            int selectedHeight = initHeight;
            HeightPickerDialog heightPickerDialog = new HeightPickerDialog(activity, (ViewGroup) activity.findViewById(android.R.id.content), selectedHeight);
            heightPickerDialog.setOnHeightSelectedListener(height -> {
                if (DEBUG) {
                    Timber.v("mHeightSpan click HeightPickerDialog result:%s", height);
                }
                // The selected height is stored and then shown with the same format rule used at
                // bind time.
                userInfo.height = height;
                if (userInfo.height > 0) {
                    viewer.mHeightEdit.setText(userInfo.height + "cm");
                } else {
                    viewer.mHeightEdit.setText(null);
                }
            });
            heightPickerDialog.show();
        });

        // 更新院校
        ViewUtil.onClick(viewer.mSchoolSpan, view -> {
            Activity activity = adapter.host.getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }

            // The school picker exists only when the host is UserProfileEditActivity; in any other
            // activity the click does nothing.
            if (activity instanceof UserProfileEditActivity) {
                ((UserProfileEditActivity) activity).requestSchoolPicker(userCollege -> {
                    userInfo.collegeId = userCollege.getCollege_id();
                    userInfo.collegeName = userCollege.getCollege_name();
                    viewer.mSchoolEdit.setText(userInfo.collegeName);
                });
            }
        });
    }

    /**
     * Returns the holder stored under the given tag key, creating and attaching one on first use.
     * Because a recycled view keeps its tags, each EditText keeps the same holder across binds,
     * and this is how the clear() in onBindViewHolder reaches the previous subscription.
     */
    private static DisposableHolder textChangesHolder(View view, int key) {
        Object tag = view.getTag(key);
        if (tag instanceof DisposableHolder) {
            return (DisposableHolder) tag;
        }
        DisposableHolder disposableHolder = new DisposableHolder();
        view.setTag(key, disposableHolder);
        return disposableHolder;
    }

    @Override
    public void onClick(BaseViewHolder holder, UnionTypeDataObject unionTypeDataObject, int position) {
        // A click on the item row closes the keyboard that the username or signature edit may have
        // opened.
        KeyboardUtils.closeKeyboard(adapter.host.getActivity());
    }

    /**
     * Opens the head choice dialog with a preview option. The preview shows userInfo.avatar, which
     * changes only after an upload is saved, so it can still show the old avatar while a new pick
     * is uploading. The host activity must be a FragmentActivity, because the dialog is shown
     * through its support fragment manager; any other activity type causes a ClassCastException.
     */
    private void onAvatarClick(final Viewer viewer, final UserInfo userInfo, final BaseViewHolder holder) {
        Activity activity = adapter.host.getActivity();
        if (activity == null) {
            Timber.e("activity is null");
            return;
        }

        HeadChoiceDialog headChoiceDialog = new HeadChoiceDialog();
        headChoiceDialog.setShowPreviewMenu(true);
        // The activity is fetched again because the host may have lost it between opening the
        // dialog and this tap.
        headChoiceDialog.setOnShowPreviewClickListener(() -> {
            Activity activity1 = adapter.host.getActivity();
            if (activity1 == null) {
                Timber.e("activity is null");
                return;
            }

            ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog(activity1, (ViewGroup) activity1.findViewById(android.R.id.content),
                    Lists.newArrayList(userInfo.avatar));
            imagePreviewDialog.show();
        });
        headChoiceDialog.setOnHeadChoiceListener(uri -> {
            // The picked image is shown at once from its local URI, before the upload finishes.
            viewer.mAvatar.loadAvatar(uri.toString());

            // A new helper is created for each pick, so each upload has its own identity for the
            // tag comparison in AvatarUploadListener.
            FileUploadHelper fileUploadHelper = new FileUploadHelper(sign -> sign.fileDirs.other.images);
            fileUploadHelper.setOnFileUploadListener(new FileUploadHelper.OnSampleFileUploadListener(true, new AvatarUploadListener(this, viewer, fileUploadHelper, userInfo)));
            // 标记当前上传任务，过期的回调会被忽略
            viewer.mAvatar.setTag(R.id.avatar_edit, fileUploadHelper);
            // The tag is set before enqueueing, so even an immediate callback finds its own helper
            // as the current tag.
            fileUploadHelper.enqueueFileUpload(null, UriFileUtils.getRealFilePathFromUri(ContextUtil.getContext(), uri));
        });

        headChoiceDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "UserProfileEditItemProvider.onAvatarClick");
    }
}
