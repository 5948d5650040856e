/*
 * Records a voice post twice on the publish screen. A 1.5 s take is refused and starts no
 * activity. A take of about 5.5 s then opens the voice editor, where a recommended track is
 * picked, and the compose screen waits for the mix to finish before publishing. The clicks on the
 * record view start and stop each take, so the idle() between them sets the recorded length. The
 * stored post's type, text, duration, voice url and background image are then checked against the
 * backend.
 */
package com.evnotec.xiaomaiquan.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.publish.fragment.PublishVoiceFragment;

import java.util.Map;

import org.junit.Test;

/** A voice post recorded over a background picture, mixed with music. */
public class PublishVoiceTest extends PublishTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void shortTakeIsRefusedLongTakeIsPublished() {
        Activity publish = openPublish();
        click(publish.findViewById(R.id.voice_kq));
        View voice = fragmentView(publish, PublishVoiceFragment.class);
        View record = voice.findViewById(R.id.mPublishRecoderView);
        TextView time = voice.findViewById(R.id.time_text);
        assertAboveTabs("the record button", record);
        click(record);
        // 1500 ms is under the 5 s minimum that the time text then reports, so no editor may
        // start.
        idle(1500);
        click(record);
        assertEquals("录音不足5s，请重新录制", time.getText().toString());
        idle(200);
        // getNextStartedActivity also removes the entry it returns, so the peek in the later wait
        // sees only activities started after this point.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The elapsed uptime is measured rather than assumed to be 5500 ms, so the duration check
        // below accounts for any time the clicks themselves take.
        long started = SystemClock.uptimeMillis();
        click(record);
        idle(5500);
        long recordedMs = SystemClock.uptimeMillis() - started;
        click(record);
        waitUntil("EditorVoiceActivity", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity editor = next();
        View music = editor.findViewById(R.id.alivc_music);
        // The music view shows placeholder text until recommendations load, so a change in its
        // text marks that a track is available.
        waitUntil("recommended music", () -> !text(music).contains("选择音乐"));
        useTrackFrom(music);
        click(editor.findViewById(R.id.next_bt));
        Activity compose = next();
        TextView progress = compose.findViewById(R.id.progress_text);
        // Publishing waits until the progress text is cleared, which marks the end of the voice
        // and music mix.
        waitTicking("voice and music mixed", () -> progress.getText().length() == 0);
        ((EditText) compose.findViewById(R.id.mEditText)).setText("听听我的声音");
        click(compose.findViewById(R.id.publish_bt));

        waitForUpload("上传成功");
        Map<String, Object> post = backend.getPosts(uid).get(0);
        assertEquals(3, post.get("type"));
        assertEquals("听听我的声音", post.get("content"));
        Map<String, Object> voiceInfo = (Map<String, Object>) post.get("voice");
        long seconds = (Long) voiceInfo.get("duration"); // the backend rounds the ms sent
        // For example, 5560 ms recorded is rounded to 6 s; that is off by 440 ms, inside the 600
        // ms allowance.
        assertTrue(seconds + " s for " + recordedMs + " ms recorded", Math.abs(seconds * 1000 - recordedMs) <= 600);
        assertTrue(String.valueOf(voiceInfo.get("url")).startsWith(backend.baseUrl()));
        // The background picture must be one of the server's static ugc_bg images.
        assertTrue(String.valueOf(((Map<String, Object>) post.get("bg_image")).get("url")).contains("/static/ugc_bg/"));
    }
}
