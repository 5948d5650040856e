/*
 * Runs one long session through the background-music dialog opened from the record fragment's
 * music label: browse a category, favour and unfavour a track, preview it, use it, and then find
 * it again under favourites and check keyword search. The base class's row, openMusic, tapUse and
 * text helpers locate list rows by their shown text and read labels, and each step waits on a
 * toast, a row or the label before the next tap.
 */
package com.evnotec.xiaomaiquan.publish;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.publish.fragment.AlivcSvideoRecordFragment;
import com.evnotec.xiaomaiquan.moudle.publish.music.SingleMusicPlayer;
import com.evnotec.xiaomaiquan.common.FileDirManager;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Background music by category and keyword, favourites, preview, and the chosen track downloaded for use. */
public class MusicTest extends PublishTestBase {

    @Test
    public void browseFavourSearchAndUseTrack() {
        Activity publish = openPublish();
        View record = fragmentView(publish, AlivcSvideoRecordFragment.class);
        // openMusic returns the dialog's root view, which is reused after the dialog is opened
        // again.
        View root = openMusic(record.findViewById(R.id.alivc_music));

        click(root.findViewById(R.id.look_all_class));
        Activity classify = next();
        click(row(classify.getWindow().getDecorView(), "民谣"));
        Activity list = next();
        View listRoot = list.getWindow().getDecorView();
        waitUntil("Music/lists of 民谣", () -> row(listRoot, "南方小镇") != null);
        // A track that is not in this category's list must not show.
        assertNull(row(listRoot, "晴天的风"));

        View track = row(listRoot, "南方小镇");
        click(track.findViewById(R.id.collect));
        waitUntil("favoured", () -> "收藏成功，在我的收藏中查看".equals(ShadowToast.getTextOfLatestToast()));
        click(track.findViewById(R.id.collect));
        waitUntil("unfavoured", () -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        // Three taps favour, unfavour and favour again, so the track ends up favoured for the
        // favourites check below.
        click(track.findViewById(R.id.collect));
        waitUntil("favoured again", () -> "收藏成功，在我的收藏中查看".equals(ShadowToast.getTextOfLatestToast()));

        click(track);
        // Tapping the row starts the preview from the backend's static music URL.
        assertTrue(SingleMusicPlayer.getInstance().getMusicUrl().endsWith("/static/music/201.wav"));
        tapUse(track);
        View label = record.findViewById(R.id.alivc_music);
        waitUntil("track downloaded and used", () -> text(label).contains("南方小镇"));
        assertTrue(list.isFinishing());
        // Using a track closes both the category list and the category screen.
        assertTrue(classify.isFinishing());
        File[] cached = new File(FileDirManager.getInstance().getMusicCacheDir()).listFiles();
        // The downloaded file must be an .mp3 of exactly 44 + 8000 × 6 = 48044 bytes.
        assertTrue(Arrays.stream(cached).anyMatch(f -> f.getName().endsWith(".mp3") && f.length() == 44 + 8000 * 6));

        openMusic(label);
        // The track favoured above must be listed under 我的收藏.
        clickText(root, "我的收藏");
        waitUntil("Music/favorlist", () -> row(root, "南方小镇") != null);
        EditText search = root.findViewById(R.id.mEditText);
        click(search);
        search.setText("江南");
        // The Enter key starts the keyword search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View results = root.findViewById(R.id.search_view);
        waitUntil("Music/lists by keyword", () -> row(results, "江南雨") != null);
        // A track that does not match the keyword must be absent from the results.
        assertNull(row(results, "南方小镇"));
    }
}
