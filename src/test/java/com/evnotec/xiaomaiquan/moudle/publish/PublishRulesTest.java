/*
 * Drives the publish screen under Robolectric with a controlled clock: a recording under 5 s is
 * refused, a recording stops by itself at 60 s, the voice recorder's clock text keeps a dot as its
 * decimal mark under a German default locale, recreating the activity leaves one visible shoot
 * tab, and the volume dialog passes only user moves to its listener and keeps the values between
 * shows. Time is moved forward by idling the main looper in fixed steps, so timer-driven UI
 * updates run in order.
 */
package com.evnotec.xiaomaiquan.moudle.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evnotec.xiaomaiquan.AppTestBase;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.publish.edit.EditorVideoActivity;
import com.evnotec.xiaomaiquan.moudle.publish.view.VoiceWeightDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A recording takes 5 to 60 s; the voice/music volume sliders handed to the editor. */
public class PublishRulesTest extends AppTestBase {

    /**
     * Sends a down and an up 50 ms apart at (10, 10), then idles so the click handlers run.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(50);
    }

    /** Taps record, then lets {@code ms} pass (in steps, so the recorder's clock ticks run on time). */
    private static void record(View button, long ms) {
        tap(button);
        // Moves the looper on in 500 ms steps, so 3000 ms takes 6 steps, and 75000 ms takes 150
        // steps, well past the 60 s stop.
        for (long t = 0; t < ms; t += 500) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void recordingUnderFiveSecondsIsRefused_recordingStopsByItselfAtSixty() {
        // the record button pulses on and on: frames must not move the clock by themselves
        ShadowChoreographer.setPaused(true);
        FragmentActivity publish = launch(new Intent(app, PublishMainActivity.class));
        View button = publish.findViewById(R.id.aliyun_record_bg);
        TextView time = publish.findViewById(R.id.aliyun_record_duration);
        record(button, 3000);
        // The second tap stops recording at 3 s.
        tap(button);
        assertEquals("00:03", time.getText().toString());
        click(publish.findViewById(R.id.aliyun_complete));
        assertEquals("录制时间不能少于5秒", ShadowToast.getTextOfLatestToast());
        // The refused recording must not start the editor.
        assertNull(shadowOf(app).getNextStartedActivity());

        click(publish.findViewById(R.id.aliyun_delete));
        assertEquals("00:00", time.getText().toString());
        // Recording is asked to run for 75 s, but the clock shows 01:00, so it stopped by itself
        // at 60 s.
        record(button, 75000);
        assertEquals("01:00", time.getText().toString());
        assertTrue("完成 can be tapped", publish.findViewById(R.id.aliyun_complete).isEnabled());
        click(publish.findViewById(R.id.aliyun_complete));
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(EditorVideoActivity.class.getName(), editor.getComponent().getClassName());
        // The editor is started with a project JSON path extra.
        assertNotNull(editor.getStringExtra("project_json_path"));
    }

    @Test
    public void voiceClockRunsOnAPhoneSetToGerman() {
        Locale locale = Locale.getDefault();
        // German formats decimals with a comma, so the dot pattern checked below passes only if
        // the clock text does not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            FragmentActivity publish = launch(new Intent(app, PublishMainActivity.class));
            click(publish.findViewById(R.id.voice_kq));
            TextView time = publish.findViewById(R.id.time_text);
            click(publish.findViewById(R.id.mPublishRecoderView));
            idle(1500);
            assertTrue(time.getText().toString(), time.getText().toString().matches("\\d+\\.\\ds"));
        } finally {
            // Restores the default locale, which is JVM-wide, even when the test fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void turningThePhoneShowsOneShootTab() {
        ActivityController<PublishMainActivity> controller = Robolectric.buildActivity(PublishMainActivity.class).setup();
        try {
            idle(50);
            // Recreating the activity, as a rotation does, must not leave a second visible
            // fragment in the container.
            controller.recreate();
            idle(50);
            int shown = 0;
            for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.container_layout && f.isVisible()) {
                    shown++;
                }
            }
            assertEquals(1, shown);
        } finally {
            // Tears the activity down in lifecycle order whether or not the assertion passed.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Collects the SeekBars depth first, so they come back in layout order; the test then takes
     * index 0 as the voice slider and index 1 as the music slider.
     */
    private static List<SeekBar> seekBars(View view, List<SeekBar> out) {
        if (view instanceof SeekBar) {
            out.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                seekBars(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void volumeSliders_onlyUserMovesReachTheEditor_andAreKeptForNextTime() {
        FragmentActivity publish = launch(new Intent(app, PublishMainActivity.class));
        final List<String> editor = new ArrayList<>();
        // The constructor takes music first and voice second, as the asserted starting values
        // show: music 40, voice 60.
        VoiceWeightDialog dialog = new VoiceWeightDialog(40, 60);
        // as EditorView does with no music mixed in yet: show, then disable the music slider
        dialog.show(publish.getSupportFragmentManager(), "weightDialog");
        dialog.setMusicSeekbarEnabled(false);
        dialog.setProgressChangeListener(new VoiceWeightDialog.OnProgresschangeListener() {
            @Override
            public void onMusicProgressChange(int progress) {
                editor.add("music " + progress);
            }

            @Override
            public void onOriginalProgressChange(int progress) {
                editor.add("original " + progress);
            }
        });
        idle(50);
        List<SeekBar> bars = seekBars(dialog.getView(), new ArrayList<>());
        SeekBar original = bars.get(0);
        SeekBar music = bars.get(1);
        assertEquals(60, original.getProgress());
        assertEquals(40, music.getProgress());
        assertFalse(music.isEnabled());
        assertTrue(original.isEnabled());

        // A right key press is a user move and takes the voice slider from 60 to 65, which the
        // listener reports.
        original.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The music slider is disabled, so its key press has no effect and reports nothing.
        music.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // A change made in code is not reported, so the listener still has only the one entry.
        original.setProgress(10);   // not a user move
        assertEquals("[original 65]", editor.toString());

        dialog.dismiss();
        idle(50);
        dialog.show(publish.getSupportFragmentManager(), "weightDialog");
        dialog.setMusicSeekbarEnabled(true);
        idle(50);
        bars = seekBars(dialog.getView(), new ArrayList<>());
        // After dismissing and showing the dialog again, the voice slider keeps 65, the last value
        // reported from a user move, not the 10 set in code.
        assertEquals(65, bars.get(0).getProgress());
        assertTrue(bars.get(1).isEnabled());
    }
}
