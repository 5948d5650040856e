/*
 * Abstract base for app activities that ties each one's lifecycle to the ActivityHandler registry,
 * applies immersive status-bar styling unless a subclass returns false from isImmersive,
 * unregisters from the default EventBus on destroy, and offers a press-twice-to-exit helper.
 * exitAppForTwice counts presses and resets the count after two seconds; a second press within
 * that window calls exitApp, which finishes the activity and then ends the process.
 */
package com.evnotec.xiaomaiquan.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Simple class name, also used as the registry key, so all instances of one subclass share a
     * key.
     */
    protected final String TAG = this.getClass().getSimpleName();
    private int backPressCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isImmersive()) StatusBarUtil.immersive(this);
        ActivityHandler.getInstance().addActivity(this.TAG, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen makes it current and foreground again.
        ActivityHandler.getInstance().setCurrentActivity(this);
        ActivityHandler.getInstance().setForegroundActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityHandler.getInstance().removeForegroundActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ActivityHandler.getInstance().removeActivity(TAG);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    protected void exitAppForTwice() {
        // Each press schedules its own reset. Example: a press at t=0 sees 0, sets the count to 1
        // and shows a toast; a press at t=1.5s sees 1 and exits; the reset from the first press
        // fires at t=2s.
        Observable.just(this.backPressCount).delay(2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverOnlyNext<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        backPressCount = 0;
                    }
                });

        if (backPressCount > 0) {
            exitApp();
        } else {
            backPressCount++;
            ToastUtils.showToast("再点一次就退出", 2000);
        }
    }

    protected void exitApp() {
        if (!isFinishing()) {
            finish();
        }
        // System.exit runs 800 ms later on the single scheduler thread, after finish has been
        // requested; if that step throws, onError receives it and only logs it.
        Observable.just("").delay(800, TimeUnit.MILLISECONDS)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        System.exit(0);
                        return "";
                    }
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverOnlyError<String>() {
                    @Override
                    public void onError(Throwable e) {
                        KQLog.e(TAG, "system exit error:", e);
                    }
                });
    }

    public Context getContext() {
        return this;
    }
}
