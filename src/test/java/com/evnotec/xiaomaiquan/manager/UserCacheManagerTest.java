/*
 * Checks how UserCacheManager merges other users' profiles: an update with an older lastModify is
 * ignored, one with the same time and no new fields changes nothing, and one with the same time
 * and a set field, or with a newer time, is merged and posts a change event for that user id.
 * Fields left null in an update keep their stored values. A second instance, built through the
 * private constructor, reads the merged user back to show it was kept on disk.
 */
package com.evnotec.xiaomaiquan.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;
import com.evnotec.xiaomaiquan.localevent.LocalEventUserCacheChanged;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Other users' names and avatars (chat, inboxes, profiles) come from this cache: merge rules, change events, kept on disk. */
@RunWith(RobolectricTestRunner.class)
public class UserCacheManagerTest {

    /**
     * Filled from the EventBus delivery thread and read by the test thread, so all access is
     * synchronized on the list itself.
     */
    private final List<Long> mEvents = new ArrayList<>();

    @Subscribe
    public void onEvent(LocalEventUserCacheChanged event) {
        synchronized (mEvents) {
            mEvents.add(event.targetUserId);
            mEvents.notifyAll();
        }
    }

    /** The change events so far, once {@code count} have come (the event queue is serial). */
    private List<Long> events(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        synchronized (mEvents) {
            // Waits in 100 ms slices for at most 5 s in total; if fewer events come, whatever
            // arrived is returned and the assertion that follows fails.
            while (mEvents.size() < count && System.currentTimeMillis() < end) {
                mEvents.wait(100);
            }
            List<Long> copy = new ArrayList<>(mEvents);
            // Clearing after the copy makes each call count only the events that came after the
            // previous call.
            mEvents.clear();
            return copy;
        }
    }

    private static CacheUserInfo user(long id, long lastModify, String name, String sign) {
        CacheUserInfo u = new CacheUserInfo();
        u.userId = id;
        u.lastModify = lastModify;
        u.username = name;
        u.sign = sign;
        return u;
    }

    @Test
    public void mergesByModifyTime_postsOnlyChanges_keepsUsersOnDisk() throws Exception {
        EventBus.getDefault().register(this);
        UserCacheManager cache = UserCacheManager.getInstance();
        CacheUserInfo first = user(11, 100, "小麦", null);
        first.avatar = "http://127.0.0.1/a.jpg";
        first.gender = 2;
        first.birthday = 981648000000L;
        cache.insertOrUpdateUser(first);
        assertEquals(Arrays.asList(11L), events(1));

        cache.insertOrUpdateUser(user(11, 90, "旧名", "旧签名"));   // older: ignored
        cache.insertOrUpdateUser(user(11, 100, "小麦", null));     // same: nothing new
        // The two updates to user 11 before this one post nothing, so the only event is for user
        // 12.
        cache.insertOrUpdateUser(user(12, 1, "别人", null));
        assertEquals(Arrays.asList(12L), events(1));
        assertEquals("小麦", cache.getByUserId(11, false).username);

        cache.insertOrUpdateUser(user(11, 100, null, "新签名"));    // same time, a field set
        cache.insertOrUpdateUser(user(11, 200, "新名", null));      // newer
        // Both updates to user 11 count as changes, so two events arrive.
        assertEquals(Arrays.asList(11L, 11L), events(2));
        assertNull(cache.getByUserId(13, false));

        Constructor<UserCacheManager> ctor = UserCacheManager.class.getDeclaredConstructor();
        ctor.setAccessible(true);
        // A new instance has only what was saved, so these values show that the merges reached
        // storage.
        CacheUserInfo stored = ctor.newInstance().getByUserId(11, false);
        assertEquals("新名", stored.username);
        // The newer update had a null sign, so the sign set by the earlier update is kept; avatar,
        // gender and birthday survive the same way.
        assertEquals("新签名", stored.sign);
        assertEquals("http://127.0.0.1/a.jpg", stored.avatar);
        assertEquals(2, stored.gender);
        assertEquals(981648000000L, stored.birthday);
        assertEquals(200, stored.lastModify);
        assertFalse(stored.missRequiredProperty());
        EventBus.getDefault().unregister(this);
    }
}
