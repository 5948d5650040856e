/*
 * Fetches version info from the server, decides between an optional and a forced update, and
 * drives the permission, download and install steps that the update dialogs call into.
 * checkVersionInfo stores the version name, message and apk URL in fields that the dialogs,
 * getApkFile and downloadAndInstallApk read later, so those calls rely on a completed check. The
 * last dialog built is kept in mDialog so that permission results and the settings prompt can
 * reach it. One instance, created when the class loads, holds all this state.
 */
package com.evnotec.xiaomaiquan.versionupdate;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.FileUtil;
import com.evnotec.xiaomaiquan.TopActivity;
import com.evnotec.xiaomaiquan.common.FileDirManager;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleTitleContentConfirmDialog;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.XmqRequest;
import com.evnotec.xiaomaiquan.net.download.DownloadProgressListener;
import com.evnotec.xiaomaiquan.utils.PermissionUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 版本更新数据提供器，负责获取版本信息，判断是否需要强制更新或提示更新，以及下载和安装apk
 */

public class VersionUpdateController {
    private static final VersionUpdateController sInstance = new VersionUpdateController();
    public static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 1005;
    private BaseVersionUpdateDialog mDialog;
    private String mVersionName;
    private String mVersionMsg;
    private String mApkUrl;
    /**
     * Never reset once set, so after the first system prompt a later refusal with no rationale
     * leads to the settings dialog rather than another prompt.
     */
    private boolean mPermissionRequested;

    private VersionUpdateController() {

    }

    public static VersionUpdateController getInstance() {
        return sInstance;
    }

    /**
     * Sends an empty parameter map on a new thread and handles the reply on the main thread; a
     * null reply or one without version_info leaves every field unchanged.
     */
    public void checkVersionInfo() {
        final HashMap<String, Object> params = new HashMap<>();
        XmqRequest.getInstance().request("Common", "initial", params, VersionInfo.class)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new RequestListener<VersionInfo>() {
                    @Override
                    protected void _onNext(VersionInfo versionInfo) {
                        if (versionInfo != null && versionInfo.version_info != null) {
                            mVersionName = versionInfo.version_info.and_version;
                            mVersionMsg = versionInfo.version_info.and_intro;
                            mApkUrl = versionInfo.version_info.and_url;
                            Log.d("VERSION_UPDATE", "updated_version:" + versionInfo.version_info.updated_version + " and_version:" + mVersionName + " and_min_version:" + versionInfo.version_info.and_min_version + " and_intro:" + mVersionMsg + " mApkUrl:" + mApkUrl);

                            switch (versionInfo.version_info.updated_version) {

                                // The optional dialog is skipped only when the stored ignored name
                                // equals this version exactly, so ignoring "1.2.0" still lets
                                // "1.2.1" show.
                                case 2://可选更新
                                    //在设置里面忽略过此版本
                                    if (!TextUtils.equals(VersionUpdateSetting.getInstance().getIgnoreVersion(), mVersionName)) {
                                        showOptionalVersionUpdate();
                                    }
                                    break;
                                case 3://强制更新
                                    forceVersionUpdate();
                                    break;
                                // Value 0 and any unknown value still update the fields but show
                                // nothing.
                                case 0://不需要更新
                                default:
                                    break;

                            }
                        }

                    }

                    @Override
                    protected void _onError(ApiException e) {
                        // Failures are left to the base listener; no dialog appears and earlier
                        // field values remain.
                        super._onError(e);
                    }
                });

    }

    /**
     * 本地有apk的返回这个apk,本地没有返回null
     */
    public File getApkFile(String versionName) {

        String saveApkFilePath = FileDirManager.getInstance().getApkCacheDir();
        String saveApkFileName = versionName + ".apk";
        final File apkFile = new File(saveApkFilePath, saveApkFileName);
        // The file is returned only when its canonical path stays inside the cache directory and
        // it already exists; null tells callers to download.
        if (isApkFileInCacheDir(versionName) && apkFile.exists()) {
            return apkFile;
        } else {
            return null;
        }
    }

    private boolean isApkFileInCacheDir(String versionName) {
        String saveApkFilePath = FileDirManager.getInstance().getApkCacheDir();
        try {
            // Canonicalising "dir/." and adding a trailing separator makes the prefix test strict:
            // with base "/cache/apk/", a name such as "../apk2/x" resolves to "/cache/apk2/x.apk"
            // and fails, whereas "/cache/apk" without the separator would match it. An IOException
            // counts as outside.
            String basePath = new File(saveApkFilePath, ".").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            String apkPath = new File(saveApkFilePath, versionName + ".apk").getCanonicalPath();
            return apkPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public void install(File file) {

        Context context = ContextUtil.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The new-task flag lets startActivity run from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(FileUtil.getFileUri(file), "application/vnd.android.package-archive");
        FileUtil.addGrantUriPermission(intent);
        context.startActivity(intent);

    }

    public void showOptionalVersionUpdate() {
        // Posted to the UI thread so it may be called from any thread; nothing is shown, and
        // mDialog keeps its old value, when the top activity is not a dialog host or its
        // canShowVersionUpdateDialog returns false.
        Threads.postUi(() -> {
            Activity topActivity = TopActivity.getInstance().get();
            if (topActivity instanceof VersionUpdateDialogHostActivity) {
                if (((VersionUpdateDialogHostActivity) topActivity).canShowVersionUpdateDialog()) {
                    mDialog = new NotifyVersionUpdateDialog(topActivity, mVersionName, mVersionMsg);
                    mDialog.show();
                }
            }
        });
    }

    public void forceVersionUpdate() {
        Threads.postUi(() -> {
            Activity topActivity = TopActivity.getInstance().get();
            if (topActivity instanceof VersionUpdateDialogHostActivity) {
                if (((VersionUpdateDialogHostActivity) topActivity).canShowVersionUpdateDialog()) {
                    mDialog = new ForceVersionUpdateDialog(topActivity, mVersionName, mVersionMsg);
                    mDialog.show();
                }
            }
        });
    }

    /**
     * 弹出提示去获取存储卡权限
     */
    public boolean requestPermissionForUpdating() {
        // Returns true only when storage write permission is already held. Otherwise it either
        // asks the system with request code 1005 (first time for this instance, or when a
        // rationale should be shown) or, after an earlier refusal with no rationale, shows a
        // dialog leading to app settings; both paths return false. The settings branch uses
        // mDialog's window as parent, so it expects an update dialog to have been built.
        boolean result = false;
        Activity topActivity = TopActivity.getInstance().get();
        if (PermissionUtil.isHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            result = true;
        } else if (!mPermissionRequested || ActivityCompat.shouldShowRequestPermissionRationale(topActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {//应该显示请求存储卡权限的窗口
            mPermissionRequested = true;
            PermissionUtil.requestPermissions(topActivity,VersionUpdateController.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            // 打开设置界面
            new SimpleTitleContentConfirmDialog(topActivity, (ViewGroup) mDialog.getWindow().getDecorView(), "提示", "你的存储权限没有打开，请到设置中授予扩聊允许访问存储权限", "取消", "去设置").setOnBtnRightClickListener(() -> {
                PermissionUtil.openPermissionSettings(topActivity);
            }).show();
        }
        return result;
    }

    /**
     * 如果本地有apk则直接安装,没有则下载apk
     *
     * @param listener 可以为null，为null时提示下载中
     */
    public void downloadAndInstallApk(DownloadProgressListener listener) {
        // Uses a cached apk for the current version name when one exists; otherwise it downloads
        // from the stored URL, so checkVersionInfo must have filled both.
        File apkFile = getApkFile(mVersionName);
        if (apkFile != null) {
            install(apkFile);
        } else {
            // A version name whose path would leave the cache directory stops here, with no
            // download and no message.
            if (!isApkFileInCacheDir(mVersionName)) {
                return;
            }
            if (!TextUtils.isEmpty(mApkUrl)) {
                ApkDownloadTask apkDownloadTask = new ApkDownloadTask(mApkUrl, mVersionName, listener);
                apkDownloadTask.start();
                // Without a listener nothing reports progress, so a short toast says the download
                // started.
                if (listener == null) {
                    ToastUtils.showShortToast("下载中...", 1000);
                }
            } else {
                ToastUtils.showShortToast("下载地址为空", 1000);
            }
        }

    }

    public void onRequestPermissionsResult(boolean granted) {
        // Results are forwarded only while the last dialog is still showing; otherwise they are
        // dropped.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.onRequestPermissionsResult(granted);
        }
    }

    public interface VersionUpdateDialogHostActivity {
        boolean canShowVersionUpdateDialog();

        @NonNull
        Activity getActivity();

        @Nullable
        Object getVersionUpdateDialogTag();

        void setVersionUpdateDialogTag(@Nullable Object tag);
    }


}
