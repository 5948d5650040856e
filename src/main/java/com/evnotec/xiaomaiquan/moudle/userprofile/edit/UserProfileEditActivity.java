/*
 * Hosts the profile edit fragment and hands it the user to edit. Both start methods put the user
 * id into the intent extra. The UserInfo variant also keeps the object in a small static cache
 * keyed by id, which the fragment reads back through getUnsafeShareUserInfo. The activity also
 * launches the college picker and passes the picked college to a listener that fires at most once.
 */
package com.evnotec.xiaomaiquan.moudle.userprofile.edit;

import android.content.Context;
import android.content.Intent;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.bean.CollegeDataBean;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.uniontype.app.refreshpage.RefreshPageActivity;
import com.evnotec.xiaomaiquan.moudle.login.SelectCollegeActivity;

import timber.log.Timber;

public class UserProfileEditActivity extends RefreshPageActivity<UserProfileEditFragment> {

    public static void start(Context context, long userId) {
        Intent intent = new Intent(context, UserProfileEditActivity.class);
        intent.putExtra("user_id_20190619", userId);
        context.startActivity(intent);
    }

    /**
     * Static and sized 2, so it outlives the activity and keeps only the two most recently used
     * users. An evicted or never-stored id returns null, and a new process starts with the cache
     * empty.
     */
    private static final LruCache<Long, UserInfo> sUnsafeShare = new LruCache<>(2);
    private OnSchoolPickerListener mOnceOnSchoolPickerListener;

    public static void start(Context context, UserInfo userInfo) {
        putUnsafeShare(userInfo);

        Intent intent = new Intent(context, UserProfileEditActivity.class);
        intent.putExtra("user_id_20190619", userInfo.userId);
        context.startActivity(intent);
    }

    @Override
    protected UserProfileEditFragment newRefreshPageFragmentInstance() {
        return new UserProfileEditFragment();
    }

    private static UserInfo getUnsafeShare(long userId) {
        return sUnsafeShare.get(userId);
    }

    private static void putUnsafeShare(UserInfo userInfo) {
        // A null user is not stored.
        if (userInfo != null) {
            sUnsafeShare.put(userInfo.userId, userInfo);
        }
    }

    @Nullable
    UserInfo getUnsafeShareUserInfo(long userId) {
        return getUnsafeShare(userId);
    }

    public void requestSchoolPicker(OnSchoolPickerListener listener) {
        // Once state is saved, the picker is not started and the listener is not stored, so the
        // request is dropped.
        if (getSupportFragmentManager().isStateSaved()) {
            Timber.e("ignore fragment manager already state saved");
            return;
        }

        mOnceOnSchoolPickerListener = listener;

        SelectCollegeActivity.start(this);
    }

    public interface OnSchoolPickerListener {
        void onSchoolPicked(@NonNull CollegeDataBean.CollegeBean college);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result goes through the picker's parser. Only a non-null college reaches
        // the listener, which is then cleared so it fires once.
        CollegeDataBean.CollegeBean college = SelectCollegeActivity.getResult(requestCode, resultCode, data);
        if (college != null) {
            if (mOnceOnSchoolPickerListener != null) {
                mOnceOnSchoolPickerListener.onSchoolPicked(college);
                mOnceOnSchoolPickerListener = null;
            }
        }
    }
}
