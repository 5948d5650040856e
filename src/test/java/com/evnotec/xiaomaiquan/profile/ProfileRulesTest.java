/*
 * Checks three profile rules by driving the real activities against the test backend: the chat
 * entry on another user's profile appears only once each user has liked a post of the other, the
 * editor refuses a blank nickname and sends only the fields that changed, and the tag editor keeps
 * at most three tags. Each test seeds users and posts through createUser and backend, logs in with
 * loginAs, taps with click, waits with waitUntil or idle, and then reads what the backend stored.
 */
package com.evnotec.xiaomaiquan.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.moudle.chat.single.SingleChatActivity;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;

import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules behind the profile: when chat is offered, what the editor sends, the tag maximum. */
public class ProfileRulesTest extends ProfileTestBase {

    /**
     * Starts the profile for the given user id and waits until its fragment holds the loaded user
     * info, so callers can read views that depend on that data.
     */
    private UserProfileActivity openProfile(long uid) {
        UserProfileActivity profile = launch(new Intent(app, UserProfileActivity.class).putExtra("user_id_20190619", uid));
        waitUntil("profile", () -> page(profile).getUserInfo() != null);
        return profile;
    }

    @Test
    public void chatButtonOnlyAfterAMutualLike() {
        long other = createUser("13800000002", "小红", 2);
        long me = loginAs("13800000001");
        long theirs = backend.createPost(other, 1, "她的扩聊");
        backend.addLike(other, backend.createPost(me, 1, "我的扩聊"));
        assertEquals(View.GONE, openProfile(other).findViewById(R.id.action_start_im).getVisibility());
        // My like on their post makes the like mutual; a fresh profile is then opened so it loads
        // the new state.
        backend.addLike(me, theirs);
        UserProfileActivity profile = openProfile(other);
        click(profile.findViewById(R.id.action_start_im));
        // The chat entry must start SingleChatActivity with the other user's id in the same extra
        // the profile uses.
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other, chat.getLongExtra("user_id_20190619", 0));
    }

    @Test
    public void emptiedNicknameShowsTheTipAndSendsNothing() {
        long me = createUser("13800000001", "小明", 1);
        loginAs("13800000001");
        Activity edit = openEditor(openOwnProfile());
        ((EditText) edit.findViewById(R.id.username_edit)).setText("  ");
        click(edit.findViewById(R.id.submit));
        // Gives the submit handling time to post its toast before the toast text is read.
        idle(300);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // The editor stays open, and the stored nickname is still the original one.
        assertFalse(edit.isFinishing());
        assertEquals("小明", backend.getProfile(me).get("nick_name"));
    }

    @Test
    public void savingSendsOnlyTheChangedKeys() {
        long me = createUser("13800000001", "小明", 1);
        loginAs("13800000001");
        Activity edit = openEditor(openOwnProfile());
        // meanwhile the nickname changes on another device
        CommonHttpApi.updateUserInfo(Collections.singletonMap("nick_name", "别处改的")).subscribeOn(Schedulers.io()).blockingFirst();
        ((EditText) edit.findViewById(R.id.sign_edit)).setText("新签名");
        // Only the sign field was changed here; the nickname field still shows 小明.
        click(edit.findViewById(R.id.submit));
        waitUntil("saved", edit::isFinishing);
        Map<String, Object> saved = backend.getProfile(me);
        assertEquals("新签名", saved.get("sign"));
        // The nickname set from elsewhere survives the save, which holds only if the editor leaves
        // unchanged keys out of its request.
        assertEquals("别处改的", saved.get("nick_name"));
    }

    @Test
    public void tagEditorKeepsToThreeTags() {
        long me = createUser("13800000001", "小明", 1);
        loginAs("13800000001");
        UserProfileActivity profile = openOwnProfile();
        // The parent of the text takes the click, not the text itself.
        click((View) withText(profile.getWindow().getDecorView(), "添加标签").getParent());
        // Four chips are tapped, one more than the limit, so the fourth must be refused with the
        // tip.
        pickInEditor(profile, "摄影", "健身", "吃货", "宅");
        assertEquals("最多添加3个标签", ShadowToast.getTextOfLatestToast());
        waitUntil("saved", () -> backend.getProfile(me).get("tags") != null);
        // Only the first three picks are saved, in the order they were tapped.
        assertEquals(Arrays.asList("摄影", "健身", "吃货"), backend.getProfile(me).get("tags"));
    }
}
