/*
 * Publishes a words post. The words tab is opened, and recommended music is loaded and picked. The
 * publish button's position and colour are checked against the tab bar. The text box's rules are
 * then tested before the post is sent through the preview screen. An empty text is refused with a
 * toast, text over the limit is cut, and runs of spaces and line breaks become single spaces. The
 * backend's post is checked for type, content, background picture and music url.
 */
package com.evnotec.xiaomaiquan.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.publish.fragment.PublishWordsFragment;
import com.google.common.base.Strings;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A text post over a background picture with the recommended music. */
public class PublishWordsTest extends PublishTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void textPostWithRecommendedMusicIsPublished() {
        Activity publish = openPublish();
        click(publish.findViewById(R.id.words_kq));
        View words = fragmentView(publish, PublishWordsFragment.class);
        View music = words.findViewById(R.id.alivc_music);
        waitUntil("recommended music", () -> !text(music).contains("选择音乐"));
        useTrackFrom(music);
        View tabs = publish.findViewById(R.id.publish_view);
        // The tab labels, with runs of whitespace folded into one space, must read in this order.
        assertEquals("文字 视频 语音", text(tabs).replaceAll("\\s+", " ").trim());
        TextView publishBt = words.findViewById(R.id.publish_bt);
        assertOnScreen("发布", publishBt);
        int[] bt = new int[2], bar = new int[2];
        publishBt.getLocationInWindow(bt);
        tabs.getLocationInWindow(bar);
        // In window coordinates, the button's bottom edge must not pass the top of the tab bar, so
        // the tabs never cover it.
        assertTrue("发布 above the tabs", bt[1] + publishBt.getHeight() <= bar[1]);
        // A luminance above 0.5 means a light text colour, which is readable on the black
        // background.
        assertTrue("发布 readable on black", Color.luminance(publishBt.getCurrentTextColor()) > 0.5f);
        click(publishBt);
        assertEquals("请输入文字内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        EditText text = words.findViewById(R.id.mEditText);
        // 58 characters plus 4 appended keeps only the first 2 appended, so the box holds at most
        // 60 characters.
        text.setText(Strings.repeat("好", 58));
        text.getText().append("天天向上");
        assertEquals(Strings.repeat("好", 58) + "天天", text.getText().toString());
        // The double space and the line break each come out as a single space, both in the preview
        // and in the stored content.
        text.setText("今天  天气\n不错");
        click(publishBt);
        Activity editor = next();
        assertEquals("今天 天气 不错", ((TextView) editor.findViewById(R.id.contentView)).getText().toString());
        click(editor.findViewById(R.id.publish_bt));

        waitForUpload("上传成功");
        Map<String, Object> post = backend.getPosts(uid).get(0);
        // A words post is stored as type 1.
        assertEquals(1, post.get("type"));
        assertEquals("今天 天气 不错", post.get("content"));
        assertTrue(String.valueOf(((Map<String, Object>) post.get("bg_image")).get("url")).contains("/static/ugc_bg/"));
        Map<String, Object> bgMusic = (Map<String, Object>) post.get("bg_music");
        assertTrue(String.valueOf(bgMusic.get("url")).startsWith(backend.baseUrl() + "/static/music/"));
    }
}
