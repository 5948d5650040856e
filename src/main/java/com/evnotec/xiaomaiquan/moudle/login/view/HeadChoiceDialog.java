/*
 * Lets the user pick a new head image from the camera or the gallery, obtains the needed runtime
 * permissions, crops the picture through UCrop to a square of at most 500×500, and reports the
 * resulting Uri to the registered listeners. A click checks permissions and then launches a system
 * camera or picker activity. onActivityResult routes the returned image into UCrop, and the crop
 * result comes back to the same method under UCrop.REQUEST_CROP. The uri field carries the
 * pre-crop image across those two results, so the original and cropped Uris can be reported
 * together. The host activity window is dimmed from onCreateDialog until onDestroy restores it.
 */
package com.evnotec.xiaomaiquan.moudle.login.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.FileUtil;
import com.idonans.lang.util.SystemUtil;
import com.idonans.lang.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.PermissionUtil;
import com.evnotec.xiaomaiquan.widget.dialog.BaseChooser;
import com.evnotec.xiaomaiquan.widget.dialog.KqDialogSureCancel;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import timber.log.Timber;

public class HeadChoiceDialog extends BaseChooser implements View.OnClickListener {

    /**
     * Request codes for the camera and gallery activities and for the two permission requests;
     * results are routed by comparing against these values.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_PHOTO = 101;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private static final int REQUECT_CODE_CAMERA = 1002;
    private View photographBt;
    private View albumBt;
    private View empty_view;


    /**
     * 圖像保存路徑
     */
    private File originalFile;
    /**
     * Destination of the UCrop output; createUri wraps it as a file Uri.
     */
    private File cropFile;

    /**
     * 圖像url
     */
    private Uri uri;

    /**
     * Receives only the final Uri; when it is null, no callback is made.
     */
    private HeadChoiceDialog.OnHeadChoiceListener onHeadChoiceListener;

    public void setOnOriginalHeadChoiceListener(HeadChoiceDialog.OnOriginalHeadChoiceListener onOriginalHeadChoiceListener) {
        this.onOriginalHeadChoiceListener = onOriginalHeadChoiceListener;
    }

    /**
     * Receives both the pre-crop and the final Uri; it is independent of onHeadChoiceListener, and
     * both are called when both are set.
     */
    private HeadChoiceDialog.OnOriginalHeadChoiceListener onOriginalHeadChoiceListener;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_head_cgoice_layout;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Lowers the alpha of the host activity's whole window to 0.6 while the dialog exists;
        // onDestroy sets it back to 1.0, so the two must stay paired.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.6f;
        getActivity().getWindow().setAttributes(lp);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        photographBt = getView(R.id.photographBt);
        albumBt = getView(R.id.albumBt);
        empty_view = getView(R.id.empty_view);
        empty_view.setOnClickListener(this);
        photographBt.setOnClickListener(this);
        albumBt.setOnClickListener(this);
        mShowPreview = getView(R.id.show_preview);
        // Applies the flag stored by setShowPreviewMenu, which may have been called before this
        // view existed.
        ViewUtil.setVisibilityIfChanged(mShowPreview, mShowPreviewMenu ? View.VISIBLE : View.GONE);
        // The dialog is dismissed before the preview callback runs.
        ViewUtil.onClick(mShowPreview, view1 -> {
            dismiss();
            if (mOnShowPreviewClickListener != null) {
                mOnShowPreviewClickListener.onShowPreviewClick();
            }
        });
    }

    private View mShowPreview;
    private boolean mShowPreviewMenu;

    public void setShowPreviewMenu(boolean mShowPreviewMenu) {
        // Only a change is applied; if the view is not created yet, the stored flag is picked up
        // by initView.
        if (this.mShowPreviewMenu != mShowPreviewMenu) {
            this.mShowPreviewMenu = mShowPreviewMenu;
            if (mShowPreview != null) {
                ViewUtil.setVisibilityIfChanged(mShowPreview, this.mShowPreviewMenu ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Each call picks new names from the clock, e.g. 1234.jpg and 1234_crop.jpg; the two clock
        // reads can differ, so the names need not share a prefix.
        originalFile = new File(FileUtil.getAppMediaDir(), System.currentTimeMillis() + ".jpg");
        cropFile = new File(FileUtil.getAppMediaDir(), System.currentTimeMillis() + "_crop.jpg");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the dimming set in onCreateDialog.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1.0f;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_view:
                dismiss();
                break;
            case R.id.photographBt:
                // Clicks that AntiShakeUtils rejects return before analytics or any permission
                // prompt.
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                // The analytics event is sent before the permission check, so taps that end at a
                // permission prompt are counted too; the album branch does the same.
                MobclickAgent.onEvent(ContextUtil.getContext(),"click_portrait_photograph");
                //检测是否申请相机权限
                if (!PermissionUtil.isHasPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Ask at runtime on the first request, or if each missing permission is held or
                    // its rationale flag is true. After a permanent denial the rationale flag is
                    // false, and that case shows the settings dialog.
                    if (isFirstRequest("camera") || ((PermissionUtil.isHasPermissions(Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA))
                            && (PermissionUtil.isHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)))) {
                        PermissionUtil.requestPermissions(this, REQUECT_CODE_CAMERA, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        // Reached after a permanent denial: the dialog explains the need and
                        // offers to open the app's system settings page.
                        KqDialogSureCancel kqDialogSureCancel = new KqDialogSureCancel(getContext());
                        kqDialogSureCancel.setTitleText("相机照片权限申请")
                                .setContentText("请在“设置-应用-扩聊权限管理”中开启相机权限，开通后，可使用拍照录制视频")
                                .setSureText("去设置").setRightBlack().setSureListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                kqDialogSureCancel.dismiss();
                                openPermissionSettings(getActivity());
                            }
                        }).show();
                        kqDialogSureCancel.show();
                    }
                } else {
                    //通过了
                    goToCamera();
                }
                break;
            case R.id.albumBt:
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                MobclickAgent.onEvent(ContextUtil.getContext(),"click_portrait_album");
                //检测是否申请存储卡权限
                if (!PermissionUtil.isHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (isFirstRequest("album") || ((PermissionUtil.isHasPermissions(Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE))
                            && (PermissionUtil.isHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)))) {
                        // Unlike the camera branch, only WRITE_EXTERNAL_STORAGE is requested, and
                        // through this fragment.
                        PermissionUtil.requestPermissions(this, READ_EXTERNAL_STORAGE_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        // Same settings prompt as in the camera branch, worded for storage.
                        KqDialogSureCancel kqDialogSureCancel = new KqDialogSureCancel(getContext());
                        kqDialogSureCancel.setTitleText("存储权限申请")
                                .setContentText("请在“设置-应用-扩聊权限管理”中开启存储权限，开通后，可从相册中选择照片视频")
                                .setSureText("去设置").setRightBlack().setSureListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                kqDialogSureCancel.dismiss();
                                openPermissionSettings(getActivity());
                            }
                        }).show();
                        kqDialogSureCancel.show();
                    }
                } else {
                    //通过了
                    goToPhoto();
                }
                break;
        }
    }


    /**
     * Returns true only the first time a key is seen and stores the mark at once, so the mark
     * survives restarts; as the left operand of ||, it runs on every click that lacks permissions.
     */
    private boolean isFirstRequest(String key) {
        SharedPreferences sp = ContextUtil.getContext().getSharedPreferences("head_choice_permission_asked", Context.MODE_PRIVATE);
        if (sp.getBoolean(key, false)) {
            return false;
        }
        sp.edit().putBoolean(key, true).apply();
        return true;
    }

    /**
     * 前往相册
     */
    private void goToPhoto() {
        //由系统Action打开相册
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The gallery pick is limited to images; the chosen Uri arrives in onActivityResult as
        // data.getData().
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    /**
     * 前往相机
     */
    private void goToCamera() {
        //由系统Action打开相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, originalFile.getAbsolutePath());
            // This local uri is separate from the field; the field is set from originalFile only
            // when the camera result returns.
            Uri uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else { // 7.0以下
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(originalFile));
        }
        // The result arrives with REQUEST_CAMERA, and its data intent is not read, because the
        // image is already in originalFile.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private OnShowPreviewClickListener mOnShowPreviewClickListener;

    public void setOnShowPreviewClickListener(OnShowPreviewClickListener l) {
        mOnShowPreviewClickListener = l;
    }

    public Uri createUri() {
        // Crop destination handed to UCrop; every call wraps the same cropFile.
        Uri uri = Uri.fromFile(cropFile);
        return uri;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode first: UCrop's error result, success, or anything else, such as a
        // cancel, which just dismisses.
        switch (resultCode) {
            case UCrop.RESULT_ERROR:
                UCrop.getError(data);
                // On a crop failure, the pre-crop image held in uri is reported as both original
                // and result, so listeners still get a picture.
                if (onHeadChoiceListener != null && uri != null) {
                    onHeadChoiceListener.onBackImageUri(uri);
                }
                if (onOriginalHeadChoiceListener != null && uri != null) {
                    onOriginalHeadChoiceListener.onImageUriCallBack(uri, uri);
                }
                this.dismiss();
                break;
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case REQUEST_PHOTO: {
                        // Stored in the field so that the later UCrop.REQUEST_CROP result can
                        // report it as the original.
                        uri = data != null ? data.getData() : null;
                        if (uri == null) {
                            this.dismiss();
                            break;
                        }
                        String path = getPath(getActivity(), uri);
                        // gif and ".webp" paths skip cropping and are returned as both original and
                        // result. An unresolved path is "", so it goes to crop.
                        if (uri != null && (path.endsWith(".gif") || path.endsWith(".webp"))) {
                            if (onHeadChoiceListener != null) {
                                onHeadChoiceListener.onBackImageUri(uri);
                            }
                            if (onOriginalHeadChoiceListener != null) {
                                onOriginalHeadChoiceListener.onImageUriCallBack(uri, uri);
                            }
                            this.dismiss();
                        } else {
                            // Crops to a 1:1 square, scaled down to at most 500×500, into
                            // cropFile; the result returns here with UCrop.REQUEST_CROP.
                            UCrop.of(uri, createUri()).withAspectRatio(1, 1).withMaxResultSize(500, 500).start(getContext(), this);
                        }
                    }
                    break;
                    case REQUEST_CAMERA:
                        // The camera wrote into originalFile, so its file Uri becomes both the
                        // crop source and the original reported later.
                        uri = Uri.fromFile(originalFile);
                        SystemUtil.addToMediaStore(originalFile);
                        UCrop.of(uri, createUri()).withAspectRatio(1, 1).withMaxResultSize(500, 500).start(getContext(), this);
                        break;
                    case UCrop.REQUEST_CROP:
                        Uri resultUri = UCrop.getOutput(data);
                        SystemUtil.addToMediaStore(cropFile);
                        if (resultUri == null) {
                            // A success without an output Uri returns with no callback and without
                            // dismissing.
                            return;
                        } else {
                            if (onHeadChoiceListener != null) {
                                onHeadChoiceListener.onBackImageUri(resultUri);
                            }
                            if (onOriginalHeadChoiceListener != null) {
                                // uri still holds the pick or camera file from the earlier result.
                                onOriginalHeadChoiceListener.onImageUriCallBack(uri, resultUri);
                            }
                            this.dismiss();
                        }
                        break;
                    case UCrop.RESULT_ERROR:
                        UCrop.getError(data);
                        break;
                }
            }
            break;
            default:
                this.dismiss();

        }

    }


    public interface OnHeadChoiceListener {
        void onBackImageUri(Uri uri);
    }

    /**
     * oriUri is the image before cropping and uri the final one. They are equal for gif/".webp"
     * picks and on a UCrop error.
     */
    public interface OnOriginalHeadChoiceListener {
        void onImageUriCallBack(Uri oriUri, Uri uri);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            // Only the first grant result is checked. For the camera request that is CAMERA, so
            // the camera opens even if WRITE_EXTERNAL_STORAGE was refused; the album request asks
            // for a single permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToPhoto();
            }
        } else if (requestCode == REQUECT_CODE_CAMERA) {
            //申请成功，可以拍照
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToCamera();
            }
        }
    }

    /**
     * Opens this app's system details page in a new task without history; any failure to start it
     * is only logged.
     */
    private void openPermissionSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Timber.e(e);
        }
    }


    private String getPath(Context context, Uri uri) {
        // Content Uris are resolved through the _data column; a missing column, a null cursor, an
        // empty result or any other exception ends in the "" fallback.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {"_data"};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    String s = cursor.getString(column_index);
                    return s;
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // File Uris already carry the path.
            return uri.getPath();
        }
        // Other schemes and failed content lookups fall through to this empty result.
        return "";
    }

    public void setOnHeadChoiceListener(HeadChoiceDialog.OnHeadChoiceListener onHeadChoiceListener) {
        this.onHeadChoiceListener = onHeadChoiceListener;
    }

    public interface OnShowPreviewClickListener {
        void onShowPreviewClick();
    }
}
