/*
 * Publishes a three-picture slideshow through the flow opened right after registration: device
 * pictures are registered with addMedia, picked in the chooser grid, given music in the editor,
 * captioned and uploaded. The submit button enables only at the third picture, and the stored post
 * is then checked for type, caption, a 9 s video and a background-music URL from the backend.
 */
package com.evnotec.xiaomaiquan.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.MainActivity;
import com.evnotec.xiaomaiquan.R;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import standin.media.SilentAudio;

/** An image slideshow post, as offered right after registration: 3 to 20 of the device's pictures with music. */
public class PublishImagesTest extends PublishTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void threePicturesArePublishedAsSlideshow_twoCannotBeConfirmed() throws Exception {
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            // Each picture gets a different solid colour: i × 40 is added to the base value, up to
            // 80 for the third.
            bitmap.eraseColor(0xff00ff00 + i * 40);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            addMedia("p" + i + ".jpg", jpeg.toByteArray(), "image/jpeg", 64, 48, 0);
        }
        // uid and main are the base class's fields; waitForUpload reads the upload bar from main.
        uid = loginAs("13900000001");
        MainActivity.startRegistEntry(app);
        main = next();
        // The activity started between main and the chooser is skipped unused.
        next();
        Activity choice = next();
        RecyclerView grid = choice.findViewById(R.id.grid_recycler_view);
        View submit = choice.findViewById(R.id.grid_top_bar_submit);
        waitUntil("the device's pictures", () -> grid.getChildCount() == 3);
        click(grid.getChildAt(0).findViewById(R.id.image_container));
        click(grid.getChildAt(1).findViewById(R.id.image_container));
        // Two picked pictures are below the minimum, so the submit button stays disabled until the
        // third is tapped.
        assertFalse(submit.isEnabled());
        click(grid.getChildAt(2).findViewById(R.id.image_container));
        assertTrue(submit.isEnabled());
        click(submit);
        // Waits until the editor has been started, since next() needs a started activity to take.
        waitUntil("EditorVideoActivity", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity editor = next();
        View music = editor.findViewById(R.id.alivc_music);
        // The label leaves its 选择音乐 placeholder once a recommended track has been filled in.
        waitUntil("recommended music", () -> !text(music).contains("选择音乐"));
        useTrackFrom(music);
        click(editor.findViewById(R.id.next_bt));
        waitUntil("PublishActivity", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity compose = next();
        ((EditText) compose.findViewById(R.id.mEditText)).setText("三张照片");
        click(compose.findViewById(R.id.publish_bt));

        waitForUpload("上传成功");
        Map<String, Object> post = backend.getPosts(uid).get(0);
        assertEquals(2, post.get("type"));
        assertEquals("三张照片", post.get("content"));
        Map<String, Object> video = (Map<String, Object>) post.get("video");
        // Three pictures at 3 s each give a 9 s video.
        assertEquals(9L, video.get("duration")); // 3 s a picture
        // The uploaded video's URL must be readable and return data.
        assertTrue(SilentAudio.readAll(new URL((String) video.get("url")).openStream()).length > 0);
        assertTrue(String.valueOf(((Map<String, Object>) post.get("bg_music")).get("url")).startsWith(backend.baseUrl() + "/static/music/"));
    }
}
