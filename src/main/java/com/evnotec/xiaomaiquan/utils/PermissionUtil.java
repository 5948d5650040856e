/*
 * Checks and requests Android runtime permissions for an Activity or a Fragment, and helps with
 * the follow-up steps. These are: asking whether a rationale should be shown, showing a two-button
 * dialog that reports the user's choice through IPermissionRequest, checking grant results, and
 * opening this app's settings screen. Grant checks use the application context from KQApplication.
 * The request methods ask only for permissions that are not yet granted.
 */
package com.evnotec.xiaomaiquan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evnotec.xiaomaiquan.KQApplication;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PermissionUtil {
    private PermissionUtil(){

    }

    /**
     * 是否有权限
     */
    public static boolean isHasPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//API 23
            return true;
        }

        for (String s : permissions) {
            if(!isHasPermission(s)){
                return false;
            }
        }

        return true;
    }

    /**
     * 是否有权限
     */
    private static boolean isHasPermission(String permission){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//API 23
            return true;
        }

        if (ContextCompat.checkSelfPermission(KQApplication.getApp(), permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;

        }
    }

    /**
     * 请求权限
     */
    public static void requestPermissions(Activity activity, int requestCode, String... permissionList) {
        // Removes permissions that are already granted. If all of them are granted, no request is
        // made and no result callback will arrive, so callers must handle that case on their own.
        List<String> permissionsNeedList = new ArrayList<>();

        for(String thePermission : permissionList){
            if(!isHasPermissions(thePermission)){
                permissionsNeedList.add(thePermission);
            }
        }

        if (permissionsNeedList.size()>0) {
            ActivityCompat.requestPermissions(activity, permissionsNeedList.toArray(new String[0]), requestCode);
        }
    }

    /**
     * 请求权限
     */
    public static void requestPermissions(Fragment fragment, int requestCode, String... permissionList) {
        // Same filtering as the Activity version, but the result goes to the fragment's own
        // permission-result callback.
        List<String> permissionsNeedList = new ArrayList<>();

        for(String thePermission : permissionList){
            if(!isHasPermissions(thePermission)){
                permissionsNeedList.add(thePermission);
            }
        }

        if (permissionsNeedList.size()>0) {
            fragment.requestPermissions(permissionsNeedList.toArray(new String[0]), requestCode);
        }
    }

    /**
     * 是否给出过弹框提示
     */
    public static boolean shouldShowRequestPermissionRationale(@NonNull Object object, String... permissions){
        for (String permission : permissions) {
            if(object instanceof Activity){
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) object, permission)){
                    return true;
                }
            }else if(object instanceof Fragment){
                if (((Fragment)object).shouldShowRequestPermissionRationale(permission)){
                    return true;
                }
            }else{
                throw new RuntimeException("the object must be Activity or Fragment");
            }
        }

        return false;
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so it closes through one of its
     * two buttons. Each button calls the callback first and then dismisses the dialog.
     */
    public static void showDialog(Activity activity,String content,IPermissionRequest iPermissionRequest){
        new AlertDialog.Builder(activity)
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        iPermissionRequest.agree();
                        dialog.dismiss();
                    }
                }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                iPermissionRequest.refuse();
                dialog.dismiss();
            }

        }).setCancelable(false).setMessage(content).show();
    }

    /**
     * Only grantResults is read. Any entry other than PERMISSION_GRANTED gives false, and an empty
     * array gives true.
     */
    public static boolean isResultGranted(String permissions[], int[] grantResults){
        for(int i=0;i< grantResults.length ;i++){
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }

        return true;
    }

    /**
     * Opens the system app-details screen for this package, where the user can grant permissions
     * by hand. If the screen cannot be started, the error is logged instead of thrown.
     */
    public static void openPermissionSettings(Activity activity){
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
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

    public interface IPermissionRequest{
        void agree();

        void refuse();
    }
}
