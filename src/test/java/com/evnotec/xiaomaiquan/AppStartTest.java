package com.evnotec.xiaomaiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.evnotec.xiaomaiquan.manager.eventbus.SessionChangedEvent;
import com.evnotec.xiaomaiquan.moudle.SplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/** The launcher opens the splash screen; its first-run intro leads to the feed, a later start goes there by itself. */
public class AppStartTest extends AppTestBase {

    @Test
    public void firstRunShowsIntroThenEnterOpensMain_laterRunRedirects() {
        Activity splash = startApp();
        assertTrue(splash instanceof SplashActivity);
        // KQApplication.onCreate ran whole: GlobalEventLink listens for session changes, and its
        // last step registered TopActivity's callbacks.
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(SessionChangedEvent.class));
        assertSame(splash, TopActivity.getInstance().get());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.nav_container).getVisibility());
        click(splash.findViewById(R.id.btn_enter));
        assertTrue(splash.isFinishing());
        Activity main = next();
        assertTrue(main instanceof MainActivity);
        assertTrue(main.findViewById(R.id.main_view_container).isShown());
        for (int id : new int[]{R.id.meet_text, R.id.chat_text, R.id.meet_option_btn}) {
            assertTextWhole("the top bar's " + main.getResources().getResourceEntryName(id), main.findViewById(id));
        }

        Activity again = startApp();
        assertEquals(View.GONE, again.findViewById(R.id.nav_container).getVisibility());
        idle(1200);
        assertTrue(again.isFinishing());
        assertTrue(next() instanceof MainActivity);
    }
}
