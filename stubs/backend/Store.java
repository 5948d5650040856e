// Stand-in for the app's backend (HTTP API, file store, IM server), written from the app's calls: the in-memory state.
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Everything the server knows, kept in memory. All access holds the lock of the Store instance.
 */
final class Store {

    static final class User {
        final long id;
        String phone, nick, avatar, birthday, collegeName, sign, lon, lat, location;
        int gender, height, meetOption, notSpeakOption, sendMsgNum;
        long collegeId, sealupTime, notSpeakTime, lastAccessMs, lastMsgTime, modTime;
        String sendMsgDay;
        List<String> tags, interests, topics;
        /** auth type (1 Weibo, 2 WeChat, 5 QQ) -> {identity key, shown name} */
        final Map<Integer, String[]> binds = new TreeMap<>();

        User(long id) {
            this.id = id;
        }
    }

    static final class Post {
        long id, userId, time;
        int type;
        String content;
        Map<String, Object> voice, bgImage, bgMusic, video;
    }

    static final class Like {
        long from, to, ugcId, time;
        int count;
    }

    static final class Sms {
        String code;
        long time;
    }

    final SecureRandom random = new SecureRandom();
    final Map<Long, User> users = new TreeMap<>();
    final Map<String, Long> phones = new HashMap<>();
    /** "authType:key" -> user id */
    final Map<String, Long> identities = new HashMap<>();
    /** live token -> user id; tokenOfUser is the user's one live token */
    final Map<String, Long> tokens = new HashMap<>();
    final Map<Long, String> tokenOfUser = new HashMap<>();
    final Map<String, String> tokenDevice = new HashMap<>();
    /** tokens ended by a login elsewhere */
    final Set<String> replacedTokens = new HashSet<>();
    final Map<String, Sms> sms = new HashMap<>();
    /** codes sent to a phone since its last successful check */
    final Map<String, Integer> smsCount = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, Long> captchaPasses = new HashMap<>();
    String lastCaptcha;
    final List<Post> posts = new ArrayList<>();
    final List<Like> likes = new ArrayList<>();
    final List<long[]> notNice = new ArrayList<>();
    final Set<String> matches = new HashSet<>();
    final Map<Long, LinkedHashSet<Long>> blacklists = new HashMap<>();
    final Map<Long, LinkedHashSet<Long>> favourites = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    // user ids run on across the servers of one process, so an app's caches keyed by user id never meet a later server's users
    private static long nextUserId = 10001;
    private long nextPostId = 1001, lastMsgId;
    int musicRotation;

    User newUser(String phone) {
        User u;
        synchronized (Store.class) {
            u = new User(nextUserId++);
        }
        u.phone = phone;
        users.put(u.id, u);
        phones.put(phone, u.id);
        return u;
    }

    long nextPostId() {
        return nextPostId++;
    }

    /** IM server ids: milliseconds, unique and rising. */
    long nextMsgId() {
        lastMsgId = Math.max(System.currentTimeMillis(), lastMsgId + 1);
        return lastMsgId;
    }

    String newToken() {
        return hex(32);
    }

    String hex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    Set<Long> blacklist(long owner) {
        return blacklists.computeIfAbsent(owner, k -> new LinkedHashSet<>());
    }

    /** true when owner has put target in their blacklist */
    boolean blocked(long owner, long target) {
        LinkedHashSet<Long> set = blacklists.get(owner);
        return set != null && set.contains(target);
    }

    boolean liked(long from, long to) {
        for (Like like : likes) {
            if (like.from == from && like.to == to) {
                return true;
            }
        }
        return false;
    }

    int likersOf(long uid) {
        Set<Long> from = new HashSet<>();
        for (Like like : likes) {
            if (like.to == uid) {
                from.add(like.from);
            }
        }
        return from.size();
    }

    int likesOfPost(long ugcId) {
        int n = 0;
        for (Like like : likes) {
            if (like.ugcId == ugcId) {
                n += like.count;
            }
        }
        return n;
    }

    Post post(long id) {
        for (Post p : posts) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    boolean hasPosts(long uid) {
        for (Post p : posts) {
            if (p.userId == uid) {
                return true;
            }
        }
        return false;
    }

    static String matchKey(long a, long b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }
}
