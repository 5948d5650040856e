/*
 * Walks through profile screens end to end against the test backend: another user's profile
 * reached from the feed, with paging, the post preview, reporting and blacklisting; editing one's
 * own profile fields; changing the avatar through the album and crop flow; editing tags, interests
 * and topics; and the list of who likes me. Each test seeds the backend first, logs in, reaches
 * the profile through the base class's openMain, openOwnProfile or openEditor, then taps views and
 * waits for UI text or backend state. Results travel from a finished activity back to its caller
 * through returnResult or shadowOf(...).receiveResult, mirroring what the system does.
 */
package com.evnotec.xiaomaiquan.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.feed.FeedTestBase;
import com.evnotec.xiaomaiquan.manager.UserCacheManager;
import com.evnotec.xiaomaiquan.moudle.likeme.LikeMeActivity;
import com.evnotec.xiaomaiquan.moudle.report.ReportActivity;
import com.evnotec.xiaomaiquan.moudle.login.view.HeadChoiceDialog;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileFragment;
import com.evnotec.xiaomaiquan.utils.FormatUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends ProfileTestBase {

    /** An author's name in the feed opens their profile (header, posts); a post opens the full-screen list. */
    @Test
    public void viewOtherProfile() throws Exception {
        long other = createUser("13800000002", "小红", 2);
        // Ten numbered posts plus one more make 11, so the profile's list needs a second page; the
        // scroll to the end later waits for all 11.
        for (int i = 1; i <= 10; i++) {
            backend.createPost(other, 1, "第" + i + "条");
        }
        backend.createPost(other, 1, "今天天气好");
        // Logs in only after seeding, so the feed and the profile load the posts created above.
        long me = loginAs("13800000001");
        Activity main = openMain();
        View root = main.getWindow().getDecorView();
        waitUntil("feed", () -> withText(root, "小红") != null);
        click(withText(root, "小红"));
        UserProfileActivity profile = next();
        View proot = profile.getWindow().getDecorView();
        waitUntil("profile loaded", () -> withText(proot, "今天天气好") != null);
        // Another user's profile offers the overflow menu, while the chat entry stays hidden
        // because there is no mutual like.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.action_more_overflow).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.action_start_im).getVisibility());
        UserProfileFragment page = page(profile);
        RecyclerView posts = profile.findViewById(R.id.recycler_view);
        View post = withText(proot, "今天天气好");
        // Climbs from the text view up to the row that is a direct child of the list.
        while (post.getParent() != posts) {
            post = (View) post.getParent();
        }
        // Moves that row to 100 px below the list's top so its type badge is laid out on screen.
        posts.scrollBy(0, post.getTop() - 100);
        idle(50);
        // The badge is the image container's second child, and its first child holds the badge
        // text.
        ViewGroup badge = (ViewGroup) ((ViewGroup) post.findViewById(R.id.image)).getChildAt(1);
        assertTextWhole("the post's type badge", (TextView) badge.getChildAt(0));
        View name = profile.findViewById(R.id.avatar_username_container), bar = (View) profile.findViewById(R.id.back).getParent();
        // After scrolling, the name container must be visible and end no lower than the bottom of
        // the back button's bar.
        assertTrue("the name shown on scrolling is not in the top bar", name.isShown() && name.getBottom() <= bar.getBottom());
        // Scrolling to the last item makes the fragment fetch the next page, after which it holds
        // all 11 posts.
        posts.scrollToPosition(posts.getAdapter().getItemCount() - 1);
        waitUntil("the next page", () -> page.getTmpUgcInfos().size() == 11);
        posts.scrollToPosition(0);
        idle(50);
        // Tapping the post opens the full-screen preview fragment, which is found again by its
        // tag.
        click(withText(proot, "今天天气好"));
        assertTrue(profile.getSupportFragmentManager().findFragmentByTag("fragment_ugc_list_preview_20190712").isAdded());
        FeedTestBase.assertCardOnScreen(profile.getSupportFragmentManager().findFragmentByTag("fragment_ugc_list_preview_20190712").getView());
        // Back closes the preview so the overflow menu can be reached again.
        profile.onBackPressed();
        idle(50);
        click(profile.findViewById(R.id.action_more_overflow));
        click((View) withText(proot, "投诉").getParent());
        Activity report = next();
        assertTrue(report instanceof ReportActivity);
        waitUntil("report categories", () -> withText(report.getWindow().getDecorView(), "骚扰谩骂") != null);
        click((View) withText(report.getWindow().getDecorView(), "骚扰谩骂").getParent());
        click(report.findViewById(R.id.submit));
        waitUntil("reported", () -> !backend.getFeedback().isEmpty());
        // Only a category was picked and no text was typed, so the stored feedback content is
        // empty.
        assertEquals("", backend.getFeedback().get(0).get("content"));
        click(profile.findViewById(R.id.action_more_overflow));
        click((View) withText(proot, "加入黑名单").getParent());
        // shown() picks the visible right-hand button of the confirmation dialog.
        click(shown(proot, R.id.btn_right));
        waitUntil("blacklisted", () -> "已将对方拉黑".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.isBlacklisted(me, other));
    }

    /** Own profile → edit: nickname, sign, birthday, height, school (by province); saved, the profile shows it. */
    @Test
    public void editOwnProfile() throws Exception {
        long me = createUser("13800000001", "小明", 1);
        loginAs("13800000001");
        UserProfileActivity profile = openOwnProfile();
        Activity edit = openEditor(profile);
        ((EditText) edit.findViewById(R.id.username_edit)).setText("大明");
        ((EditText) edit.findViewById(R.id.sign_edit)).setText("爱运动");
        // Today minus 18 years is the date the birthday picker is expected to hold when it is
        // confirmed without changes; the saved value is compared through FormatUtil.
        Calendar birthday18 = Calendar.getInstance();
        birthday18.add(Calendar.YEAR, -18);
        click(edit.findViewById(R.id.birthday_span));
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        click(edit.findViewById(R.id.height_span));
        View wheel = edit.findViewById(R.id.wheel_view);
        // Climbs from the wheel to the container that holds its submit button; accepting the
        // default gives 170cm.
        while (wheel.findViewById(R.id.submit) == null) {
            wheel = (View) wheel.getParent();
        }
        click(wheel.findViewById(R.id.submit));
        click(edit.findViewById(R.id.school_span));
        Activity school = next();
        View sroot = school.getWindow().getDecorView();
        // The school picker first shows nearby colleges, then the province list is used to switch
        // to Shanghai.
        waitUntil("nearby colleges", () -> school.findViewById(R.id.layout_location).isShown() && withText(sroot, "清华大学") != null);
        clickRow(withText(sroot, "上海市"));
        waitUntil("colleges of Shanghai", () -> withText(sroot, "复旦大学") != null);
        clickRow(withText(sroot, "复旦大学"));
        // Hands the picker's result back to the editor, which fills in the school field.
        returnResult(edit, school);
        assertEquals("170cm", ((TextView) edit.findViewById(R.id.height_edit)).getText().toString());
        assertEquals("复旦大学", ((TextView) edit.findViewById(R.id.school_edit)).getText().toString());
        // Each of these fields must be on screen without scrolling; the sign needs a 200 px scroll
        // first.
        for (int id : new int[]{R.id.username_edit, R.id.birthday_edit, R.id.gender_edit, R.id.height_edit, R.id.school_edit}) {
            assertOnScreen(edit.getResources().getResourceEntryName(id), edit.findViewById(id));
        }
        ((RecyclerView) edit.findViewById(R.id.recycler_view)).scrollBy(0, 200);
        idle(50);
        assertOnScreen("sign", edit.findViewById(R.id.sign_edit));
        click(edit.findViewById(R.id.submit));
        // The editor finishes only after the save has gone through, so the backend can be read
        // right after.
        waitUntil("saved", edit::isFinishing);
        Map<String, Object> saved = backend.getProfile(me);
        assertEquals("大明", saved.get("nick_name"));
        assertEquals("爱运动", saved.get("sign"));
        assertEquals(170, saved.get("height"));
        assertEquals(4L, saved.get("college_id"));
        assertEquals(FormatUtil.formatMsAsYYYYMMDD(birthday18.getTimeInMillis()), saved.get("birthday"));
        // The profile underneath reloads and shows the new nickname.
        waitUntil("profile shows the new name", () -> withText(profile.getWindow().getDecorView(), "大明") != null);
    }

    /** Own avatar → album → the crop stand-in → uploaded to the file store → Member/editinfo; the header shows it. */
    @Test
    public void changeAvatar() throws Exception {
        long me = createUser("13800000001", "小明", 1);
        loginAs("13800000001");
        // The stored avatar before the change, so the wait can detect when it is replaced.
        String before = (String) backend.getProfile(me).get("avatar");
        UserProfileActivity profile = openOwnProfile();
        Intent pick = openAlbum(profile);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Writes an 800×600 solid blue PNG into the cache dir to serve as the picked picture.
        File picture = new File(app.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns that file's Uri as the gallery's OK result to the profile.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle(50);
        // The crop screen starts by itself and finishes on its own; its result is then handed back
        // to the profile.
        Activity crop = next();
        waitUntil("cropped", crop::isFinishing);
        returnResult(profile, crop);
        waitUntil("saved", () -> !before.equals(backend.getProfile(me).get("avatar")));
        String avatar = (String) backend.getProfile(me).get("avatar");
        // The new avatar URL must end with one of the stored file keys under other/images/, so the
        // upload and the saved profile agree.
        assertTrue(avatar, backend.getStoredFileKeys().stream().anyMatch(k -> k.startsWith("other/images/") && avatar.endsWith(k)));
        waitUntil("the tip", () -> "头像保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both the user cache and the profile header must pick up the new URL.
        waitUntil("cache updated", () -> avatar.equals(UserCacheManager.getInstance().getByUserId(me, false).avatar));
        waitUntil("header reloaded", () -> avatar.equals(page(profile).getUserInfo().avatar));
    }

    /** The gallery returns OK with no data: the chooser closes, nothing crashes. */
    @Test
    public void albumPickWithoutDataClosesChooser() {
        createUser("13800000001", "小明", 1);
        loginAs("13800000001");
        UserProfileActivity profile = openOwnProfile();
        Intent pick = openAlbum(profile);
        // OK with null data is the edge case: no picture comes back.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, null);
        idle(50);
        // The chooser dialog must be gone from the fragment manager.
        assertTrue(profile.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof HeadChoiceDialog));
    }

    /** Taps the own avatar, then 从相册选择 in the chooser; returns the gallery request. */
    private Intent openAlbum(UserProfileActivity profile) {
        waitUntil("header", () -> profile.findViewById(R.id.image) != null);
        click(profile.findViewById(R.id.image));
        // Finds the chooser among the fragments; get() throws if no chooser was added.
        HeadChoiceDialog chooser = (HeadChoiceDialog) profile.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HeadChoiceDialog).findFirst().get();
        click(chooser.getDialog().findViewById(R.id.albumBt));
        // The gallery request is the next activity started on the application.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Own profile → the tag, interest and topic editors: suggestions picked, saved, shown on the profile. */
    @Test
    public void editTagsInterestsTopics() {
        long me = createUser("13800000001", "小明", 1);
        loginAs("13800000001");
        UserProfileActivity profile = openOwnProfile();
        View root = profile.getWindow().getDecorView();
        waitUntil("tag tabs", () -> withText(root, "添加标签") != null);
        click((View) withText(root, "添加标签").getParent());
        pickInEditor(profile, "摄影", "旅行");
        // shown() limits the search to the visible flow layout, because each tab has its own.
        waitUntil("tags shown", () -> withText(shown(root, R.id.flow_layout_tags), "旅行") != null);
        click(profile.findViewById(R.id.tab_interests));
        click((View) withText(root, "添加兴趣").getParent());
        pickInEditor(profile, "电影");
        waitUntil("interests shown", () -> withText(shown(root, R.id.flow_layout_interests), "电影") != null);
        click(profile.findViewById(R.id.tab_topics));
        click((View) withText(root, "添加话题").getParent());
        pickInEditor(profile, "考研加油");
        waitUntil("topics shown", () -> withText(shown(root, R.id.flow_layout_topics), "考研加油") != null);
        Map<String, Object> saved = backend.getProfile(me);
        // Each list is saved in the order the chips were tapped.
        assertEquals(Arrays.asList("摄影", "旅行"), saved.get("tags"));
        assertEquals(Arrays.asList("电影"), saved.get("interests"));
        assertEquals(Arrays.asList("考研加油"), saved.get("topics"));
    }

    /** Own profile → "N人喜欢我" → who likes me, grouped by day in two columns; a cell opens that profile. */
    @Test
    public void seeWhoLikesMe() {
        long me = createUser("13800000001", "小明", 1);
        long post = backend.createPost(me, 1, "我的扩聊");
        long a = createUser("13800000002", "小红", 2), b = createUser("13800000003", "小兰", 2), c = createUser("13800000004", "小紫", 2);
        // One day back is now minus 86,400,000 ms.
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        // The likes fall on two days: 小紫 a minute before 小兰 yesterday, and 小红 now.
        backend.addLike(c, post, yesterday - 60000);
        backend.addLike(b, post, yesterday);
        backend.addLike(a, post);
        loginAs("13800000001");
        UserProfileActivity profile = openOwnProfile();
        // The like count text starts with a space, so the match must include it.
        waitUntil("like count", () -> withText(profile.getWindow().getDecorView(), " 3人喜欢我") != null);
        int[] edit = new int[2], list = new int[2];
        profile.findViewById(R.id.action_edit).getLocationInWindow(edit);
        profile.findViewById(R.id.recycler_view).getLocationInWindow(list);
        assertOnScreen("编辑资料", profile.findViewById(R.id.action_edit));
        // The edit button's top must be at or below the list's bottom, so it does not cover the
        // list.
        assertTrue("编辑资料 lies over the list", edit[1] >= list[1] + profile.findViewById(R.id.recycler_view).getHeight());
        click(withText(profile.getWindow().getDecorView(), " 3人喜欢我"));
        Activity likeMe = next();
        assertTrue(likeMe instanceof LikeMeActivity);
        RecyclerView grid = likeMe.findViewById(R.id.recycler_view);
        // Three likers give at least four adapter items, so the grid holds more items than likers.
        waitUntil("likers", () -> grid.getAdapter().getItemCount() >= 4);
        idle(100);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            types.add(grid.getAdapter().getItemViewType(i));
        }
        // The first four positions must carry exactly these view types in this order.
        assertEquals(Arrays.asList(46, 47, 46, 46), types);
        View root = likeMe.getWindow().getDecorView();
        assertTrue(withText(root, "小兰") != null && withText(root, "小紫") != null);
        clickRow(withText(root, "小红"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), opened.getComponent().getClassName());
        // Tapping 小红's cell opens UserProfileActivity with her id in the user id extra.
        assertEquals(a, opened.getLongExtra("user_id_20190619", 0));
    }
}
