// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (RxPermissions 0.10.x): a small working replacement written from this app's calls.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

/**
 * Asks Android for runtime permissions. request emits one Boolean: true when every permission is
 * granted. Permissions already granted are not asked again; the rest are asked through a headless
 * fragment added to the activity or fragment given.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Context mContext;
    private final FragmentManager mFragmentManager;

    public RxPermissions(@NonNull FragmentActivity activity) {
        mContext = activity;
        mFragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(@NonNull Fragment fragment) {
        mContext = fragment.requireContext();
        mFragmentManager = fragment.getChildFragmentManager();
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            if (isGranted(permissions)) {
                return Observable.just(true);
            }
            return getFragment().request(permissions);
        });
    }

    private boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private PermissionsFragment getFragment() {
        PermissionsFragment fragment = (PermissionsFragment) mFragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            mFragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    public static class PermissionsFragment extends Fragment {

        private final SparseArray<AsyncSubject<Boolean>> mPending = new SparseArray<>();
        private int mNextRequestCode = 1;

        Observable<Boolean> request(String[] permissions) {
            // Fragment request codes must fit in the lower 16 bits.
            int requestCode = mNextRequestCode;
            mNextRequestCode = mNextRequestCode % 0xfff + 1;
            AsyncSubject<Boolean> subject = AsyncSubject.create();
            mPending.put(requestCode, subject);
            requestPermissions(permissions, requestCode);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            AsyncSubject<Boolean> subject = mPending.get(requestCode);
            if (subject == null) {
                return;
            }
            mPending.remove(requestCode);
            // An empty result means the request was cancelled.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
