package com.evnotec.xiaomaiquan;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evnotec.xiaomaiquan.manager.eventbus.SessionChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's KQApplication starts under Robolectric and its onCreate runs to the end. */
@RunWith(RobolectricTestRunner.class)
public class KQApplicationTest {

    @Test
    public void onCreateRunsWhole() {
        KQApplication app = (KQApplication) RuntimeEnvironment.getApplication();
        assertSame(app, KQApplication.getApp());
        assertSame(app, app.getContext());
        // The main-process part ran: GlobalEventLink listens for session changes.
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(SessionChangedEvent.class));
        // The last step of onCreate registers TopActivity's callbacks.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, TopActivity.getInstance().get());
    }
}
