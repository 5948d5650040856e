/*
 * Drives the publish flow end to end for a picked video. Two clips with the same bytes are added
 * to the device media. Selecting the over-long one is refused with a toast, while the short one
 * goes through the editor and compose screens. Each screen is taken only after waiting for the
 * activity that the previous click starts. The post stored by the backend is then checked field by
 * field against what was added.
 */
package com.evnotec.xiaomaiquan.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.publish.fragment.AlivcSvideoRecordFragment;

import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import standin.media.SilentAudio;

/** A video picked from the device's media, through the editor, published with text. */
public class PublishVideoTest extends PublishTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void pickedVideoIsPublished_seventySecondsIsRefused() throws Exception {
        // Both media entries share these bytes, so the uploaded video at the end can be compared
        // byte for byte with them.
        byte[] clip = SilentAudio.readAll(getClass().getResourceAsStream("clip.mp4"));
        // 70000 ms is past the 1-60 s range that the refusal toast names, and 96 by 64 is the size
        // checked on the stored post.
        addMedia("long.mp4", clip, "video/mp4", 96, 64, 70000);
        addMedia("clip.mp4", clip, "video/mp4", 96, 64, 6000);
        Activity publish = openPublish();
        View record = fragmentView(publish, AlivcSvideoRecordFragment.class);
        assertAboveTabs("the record button", record.findViewById(R.id.aliyun_record_bg));
        click(record.findViewById(R.id.upload_video));
        RecyclerView grid = publish.findViewById(R.id.grid_recycler_view);
        // Waiting for two children makes sure both added videos are listed before either is
        // clicked.
        waitUntil("the device's videos", () -> grid.getChildCount() == 2);
        // Child 0 is the 70 s clip: selecting it is refused with a toast, and submitting with
        // nothing selected starts no activity.
        click(grid.getChildAt(0).findViewById(R.id.flag_select));
        assertEquals("请选择1-60s的视频", ShadowToast.getTextOfLatestToast());
        click(publish.findViewById(R.id.grid_top_bar_submit));
        assertNull(shadowOf(app).peekNextStartedActivity());
        ImageView flag = grid.getChildAt(1).findViewById(R.id.flag_select);
        click(flag);
        // The checked icon shows that the 6 s clip is now selected, which the submit below needs
        // in order to open the editor.
        assertEquals(R.mipmap.icon_check, shadowOf(flag.getDrawable().getCurrent()).getCreatedFromResId());
        click(publish.findViewById(R.id.grid_top_bar_submit));
        waitUntil("EditorVideoActivity", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity editor = next();
        click(editor.findViewById(R.id.next_bt));
        waitUntil("PublishActivity", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity compose = next();
        ((EditText) compose.findViewById(R.id.mEditText)).setText("六秒的视频");
        click(compose.findViewById(R.id.publish_bt));

        waitForUpload("上传成功");
        Map<String, Object> post = backend.getPosts(uid).get(0);
        // A video post is stored as type 4, against 3 for voice and 1 for words in the other
        // publish tests.
        assertEquals(4, post.get("type"));
        assertEquals("六秒的视频", post.get("content"));
        Map<String, Object> video = (Map<String, Object>) post.get("video");
        assertEquals(96, video.get("width"));
        assertEquals(64, video.get("height"));
        // The backend keeps the duration in seconds, so the 6000 ms clip reads as 6.
        assertEquals(6L, video.get("duration"));
        // The stored video must be exactly the bytes that were added, and a non-empty thumbnail
        // must have been uploaded as well.
        assertArrayEquals(clip, SilentAudio.readAll(new URL((String) video.get("url")).openStream()));
        assertTrue(SilentAudio.readAll(new URL((String) video.get("thumb")).openStream()).length > 0);
    }
}
