// Stand-in for the app's backend (HTTP API, file store, IM server), written from the app's calls: the HTTP API.
package backend;

import com.evnotec.xiaomaiquan.im.impl.ProtoMessages;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * One call of the app's API: form fields service=a, class, method and data (a JSON object), the
 * token header; answers {code, message, data} and, on a login, the Token header. Times are
 * seconds except last_access_time (ms x 10) as the app reads them.
 */
final class Api {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int PAGE = 10;
    private static final int SMS_BEFORE_CAPTCHA = 3;
    private static final int DAILY_MESSAGES = 3;
    private static final long SMS_VALID_MS = 10 * 60 * 1000L;

    static final class Fail extends RuntimeException {
        final int code;
        final Object data;

        Fail(int code, String message) {
            this(code, message, null);
        }

        Fail(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private final BackendServer server;
    private final Store store;

    // per call, under the Store lock
    private Headers headers;
    private JsonObject data;
    private Store.User me;
    private String token, newToken;

    Api(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    /** Runs one call; returns the envelope JSON and sets the Token header on a login. */
    String call(Headers requestHeaders, Headers responseHeaders, Map<String, String> form) {
        Map<String, Object> env = new LinkedHashMap<>();
        synchronized (store) {
            headers = requestHeaders;
            me = null;
            newToken = null;
            token = requestHeaders.getFirst("token");
            String name = form.get("class") + "/" + form.get("method");
            server.calls.merge(name, 1, Integer::sum);
            try {
                JsonElement data = form.get("data") == null ? null : new JsonParser().parse(form.get("data"));
                this.data = data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
                if (token != null && !token.isEmpty() && !"Account/logout".equals(name)) {
                    me = session();
                }
                Object result = dispatch(name);
                env.put("code", 0);
                env.put("message", "");
                env.put("data", result);
                if (newToken != null) {
                    responseHeaders.set("Token", newToken);
                }
            } catch (Fail f) {
                env.put("code", f.code);
                env.put("message", f.getMessage());
                if (f.data != null) {
                    env.put("data", f.data);
                }
            } catch (RuntimeException e) {
                server.log("API " + name + " failed: " + e);
                env.put("code", 1500);
                env.put("message", "服务器开小差了");
            }
            headers = null;
            data = null;
            me = null;
        }
        return GSON.toJson(env);
    }

    private Store.User session() {
        Long uid = store.tokens.get(token);
        if (uid == null) {
            if (store.replacedTokens.contains(token)) {
                throw new Fail(2, "你的账号已在其他设备登录");
            }
            throw new Fail(10, "登录已过期，请重新登录");
        }
        Store.User u = store.users.get(uid);
        u.lastAccessMs = System.currentTimeMillis();
        takeLocation(u);
        return u;
    }

    private Store.User me() {
        if (me == null) {
            throw new Fail(1001, "请先登录");
        }
        return me;
    }

    private Object dispatch(String name) {
        switch (name) {
            case "Account/smscode":
                return smscode();
            case "Account/checkcode":
                return checkcode();
            case "Account/register":
                return register();
            case "Account/oauth2login":
                return oauth2login();
            case "Account/chknickname":
                checkNick(stringArg("nick_name"), me);
                return map();
            case "Account/bind":
                return bind();
            case "Account/unbind":
                return unbind();
            case "Account/logout":
                return logout();
            case "Common/initial":
                return initial();
            case "Common/filesign":
                return filesign();
            case "Common/tags":
                return map("datalist", words(Content.TAGS, "tags"));
            case "Common/topics":
                return map("datalist", words(Content.TOPICS, "topics"));
            case "Common/interests":
                return map("datalist", words(Content.INTERESTS, "interests"));
            case "Common/feedbackcategory":
                return feedbackCategories();
            case "Common/feedback":
                return feedback();
            case "Common/chgcaptcha":
                return newCaptcha();
            case "Common/chkcaptcha":
                return checkCaptcha();
            case "Common/collegelist":
                return colleges(false);
            case "Common/lbscollege":
                return colleges(true);
            case "Ugc/lists":
                return feed();
            case "Ugc/detail":
                return map("ugc_data", postJson(existingPost(longArg("ugc_id"))));
            case "Ugc/create":
                return createPost();
            case "Ugc/delete":
                return deletePost();
            case "Friend/main":
                return profile();
            case "Friend/nice":
                return nice();
            case "Friend/notnice":
                store.notNice.add(new long[]{me().id, longArg("uid"), longArg("ugc_id"), now()});
                return map();
            case "Friend/message":
                return comment();
            case "Member/editinfo":
                return editInfo();
            case "Member/niceme":
                return likedMe();
            case "Member/black":
                return black(true);
            case "Member/delblack":
                return black(false);
            case "Member/blacklist":
                return blacklist();
            case "Music/index":
                return musicIndex();
            case "Music/lists":
                return musicList();
            case "Music/favorlist":
                return favourites();
            case "Music/favor":
                return favour();
            case "Music/rcmdone":
                return music(Content.MUSIC[store.musicRotation++ % Content.MUSIC.length]);
            default:
                throw new Fail(1099, "接口不存在: " + name);
        }
    }

    // ---------------------------------------------------------------- Account

    private Object smscode() {
        String phone = stringArg("phone");
        int type = intArg("type");
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            throw new Fail(1012, "手机号格式不正确");
        }
        String device = header("device_id");
        int sent = store.smsCount.getOrDefault(phone, 0);
        if (sent >= SMS_BEFORE_CAPTCHA) {
            Long pass = store.captchaPasses.remove(device);
            if (pass == null || pass < now()) {
                throw new Fail(2007, "请先输入图片验证码");
            }
        }
        Long owner = store.phones.get(phone);
        int kind;
        Fail boundElsewhere = null;
        if (type == 3) {
            if (owner != null && owner != me().id) {
                throw new Fail(1013, "该手机号已被其他账号使用");
            }
            kind = 3;
        } else {
            kind = owner != null ? 4 : 1;
            int authType = intArg("auth_type");
            if (type == 5 && owner != null && store.users.get(owner).binds.containsKey(authType)) {
                boundElsewhere = new Fail(2002, "该手机号已绑定其他" + authName(authType) + "账号", map("type", 4));
            }
        }
        Store.Sms sms = new Store.Sms();
        sms.code = String.format(Locale.US, "%06d", store.random.nextInt(1000000));
        sms.time = now();
        store.sms.put(phone, sms);
        store.smsCount.put(phone, sent + 1);
        store.lastSms.put(phone, sms.code);
        // The code only goes to the server log, so the phone gets no text message; a real SMS-code
        // service would send it to the phone instead.
        server.log("SMS code for " + phone + ": " + sms.code);
        if (boundElsewhere != null) {
            throw boundElsewhere;
        }
        return map("type", kind);
    }

    private void checkSms(String phone) {
        Store.Sms sms = phone == null ? null : store.sms.get(phone);
        if (sms == null || now() - sms.time > SMS_VALID_MS) {
            throw new Fail(1017, "验证码已失效，请重新获取");
        }
        if (!sms.code.equals(stringArg("smscode"))) {
            throw new Fail(1017, "验证码错误");
        }
        store.smsCount.remove(phone);
    }

    private Object checkcode() {
        String phone = stringArg("phone");
        int type = intArg("type");
        checkSms(phone);
        Long owner = store.phones.get(phone);
        if (type == 4) {
            if (owner == null) {
                throw new Fail(1011, "该手机号未注册");
            }
            Store.User u = store.users.get(owner);
            checkNotSealed(u);
            store.sms.remove(phone);
            String key = identity();
            if (key != null) {
                bindIdentity(u, intArg("auth_type"), key, null);
            }
            return login(u);
        }
        if (type == 3) {
            Store.User u = me();
            if (owner != null && owner != u.id) {
                throw new Fail(1013, "该手机号已被其他账号使用");
            }
            store.sms.remove(phone);
            store.phones.remove(u.phone);
            u.phone = phone;
            store.phones.put(phone, u.id);
            u.modTime = now() / 1000;
            return userJson(u, u);
        }
        // types 1 and 5: the code is right, registration goes on with it
        return map();
    }

    private Object register() {
        String phone = stringArg("phone");
        checkSms(phone);
        if (store.phones.containsKey(phone)) {
            throw new Fail(1009, "该手机号已注册");
        }
        String nick = stringArg("nick_name");
        checkNick(nick, null);
        int authType = intArg("auth_type");
        String key = identity();
        if (key != null && store.identities.containsKey(authType + ":" + key)) {
            throw new Fail(1016, "该" + authName(authType) + "账号已绑定其他用户");
        }
        store.sms.remove(phone);
        Store.User u = store.newUser(phone);
        u.nick = nick;
        u.avatar = stringArg("avatar");
        u.gender = intArg("gender");
        u.birthday = stringArg("birthday");
        u.modTime = now() / 1000;
        u.lastAccessMs = now();
        takeLocation(u);
        if (key != null) {
            bindIdentity(u, authType, key, stringArg("auth_nick_name"));
        }
        return login(u);
    }

    private Object oauth2login() {
        int authType = intArg("auth_type");
        String key = identity();
        if (key == null || (authType != 1 && authType != 2 && authType != 5)) {
            throw new Fail(1010, "第三方授权失败，请重试");
        }
        Long uid = store.identities.get(authType + ":" + key);
        if (uid == null) {
            throw new Fail(2008, "该" + authName(authType) + "账号未注册，请绑定手机号");
        }
        Store.User u = store.users.get(uid);
        checkNotSealed(u);
        return login(u);
    }

    private Object bind() {
        Store.User u = me();
        int authType = intArg("auth_type");
        String key = identity();
        if (key == null) {
            throw new Fail(1010, "第三方授权失败，请重试");
        }
        Long owner = store.identities.get(authType + ":" + key);
        if (owner != null && owner != u.id) {
            throw new Fail(1016, "该" + authName(authType) + "账号已绑定其他用户");
        }
        bindIdentity(u, authType, key, null);
        return map("user_bind", bindJson(u));
    }

    private Object unbind() {
        Store.User u = me();
        String[] old = u.binds.remove(intArg("auth_type"));
        if (old != null) {
            store.identities.remove(intArg("auth_type") + ":" + old[0]);
        }
        return map("user_bind", bindJson(u));
    }

    private Object logout() {
        Long uid = token == null ? null : store.tokens.remove(token);
        if (uid != null) {
            store.tokenOfUser.remove(uid);
            server.im().close(uid, token);
        }
        return map();
    }

    private Object login(Store.User u) {
        String device = header("device_id");
        String old = store.tokenOfUser.get(u.id);
        if (old != null) {
            store.tokens.remove(old);
            store.replacedTokens.add(old);
            if (device == null || !device.equals(store.tokenDevice.get(old))) {
                server.im().kick(u.id, old, "你的账号已在其他设备登录，如非本人操作请尽快修改密码");
            }
        }
        newToken = store.newToken();
        store.tokens.put(newToken, u.id);
        store.tokenOfUser.put(u.id, newToken);
        if (device != null) {
            store.tokenDevice.put(newToken, device);
        }
        u.lastAccessMs = now();
        takeLocation(u);
        return userJson(u, u);
    }

    private String identity() {
        String openid = stringArg("openid");
        String accessToken = stringArg("access_token");
        return openid != null && !openid.isEmpty() ? openid : accessToken != null && !accessToken.isEmpty() ? accessToken : null;
    }

    void bindIdentity(Store.User u, int authType, String key, String name) {
        Long other = store.identities.get(authType + ":" + key);
        if (other != null && other != u.id) {
            store.users.get(other).binds.remove(authType);
        }
        String[] old = u.binds.get(authType);
        if (old != null) {
            store.identities.remove(authType + ":" + old[0]);
        }
        store.identities.put(authType + ":" + key, u.id);
        String shown = name != null && !name.isEmpty() ? name
                : authName(authType) + "用户" + key.substring(Math.max(0, key.length() - 4));
        u.binds.put(authType, new String[]{key, shown});
    }

    private static String authName(int authType) {
        return authType == 1 ? "微博" : authType == 2 ? "微信" : authType == 5 ? "QQ" : "第三方";
    }

    private void checkNick(String nick, Store.User self) {
        if (nick == null || nick.trim().isEmpty()) {
            throw new Fail(1018, "昵称不能为空");
        }
        if (nick.length() > 16) {
            throw new Fail(1019, "昵称不能超过16个字");
        }
        for (Store.User u : store.users.values()) {
            if (nick.equals(u.nick) && u != self) {
                throw new Fail(1008, "昵称已被占用");
            }
        }
    }

    private void checkNotSealed(Store.User u) {
        if (u.sealupTime * 1000 > now()) {
            throw new Fail(2011, "抱歉，该账号已被限制登录");
        }
    }

    // ---------------------------------------------------------------- Common

    private Object initial() {
        String current = System.getProperty("backend.androidVersion", "2.9.2");
        String min = System.getProperty("backend.androidMinVersion", current);
        String app = header("app_version");
        int update = compareVersions(app, min) < 0 ? 3 : compareVersions(app, current) < 0 ? 2 : 0;
        return map("version_info", map("and_intro", "小麦圈 " + current, "and_url",
                server.baseUrl() + "/static/xiaomaiquan-" + current + ".apk", "updated_version", update,
                "and_version", current, "and_min_version", min,
                "ios_intro", "小麦圈 " + current, "ios_version", current, "ios_min_version", min));
    }

    private static int compareVersions(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i]) : 0, q = i < y.length ? parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object filesign() {
        String month = new SimpleDateFormat("yyyy/MM", Locale.US).format(new Date());
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The storage credentials are random hex strings from the store rather than keys issued by
        // a storage service, and the endpoint and CDN host both point back at this server's base
        // URL.
        return map("filedir", map("chat", dirs("chat", month), "ugc", dirs("ugc", month), "other", dirs("other", month)),
                "cdn_host", server.baseUrl() + "/" + BackendServer.BUCKET, "bucket_name", BackendServer.BUCKET,
                "endpoint", server.baseUrl(), "access_key_id", "STS." + store.hex(24), "access_key_secret", store.hex(40),
                "security_token", store.hex(64), "expire_time", iso.format(new Date(now() + 3600 * 1000L)));
    }

    private static Map<String, Object> dirs(String area, String month) {
        return map("audio", area + "/audio/" + month + "/", "images", area + "/images/" + month + "/",
                "video", area + "/video/" + month + "/", "file", area + "/file/" + month + "/");
    }

    /** The catalogue words, then those users chose themselves. */
    private List<String> words(String[] catalogue, String kind) {
        Set<String> all = new LinkedHashSet<>();
        Collections.addAll(all, catalogue);
        for (Store.User u : store.users.values()) {
            List<String> own = "tags".equals(kind) ? u.tags : "topics".equals(kind) ? u.topics : u.interests;
            if (own != null) {
                all.addAll(own);
            }
        }
        return new ArrayList<>(all);
    }

    private Object feedbackCategories() {
        int type = intArg("type");
        Object[][] rows = type >= 1 && type < Content.FEEDBACK.length ? Content.FEEDBACK[type] : new Object[0][];
        List<Map<String, Object>> top = new ArrayList<>();
        Map<Integer, Map<String, Object>> byId = new LinkedHashMap<>();
        for (Object[] row : rows) {
            Map<String, Object> cat = map("category_id", row[0], "category_name", row[1], "parent_id", row[2]);
            byId.put((Integer) row[0], cat);
            if ((Integer) row[2] == 0) {
                top.add(cat);
            } else {
                @SuppressWarnings("unchecked")
                List<Object> children = (List<Object>) byId.get((Integer) row[2]).computeIfAbsent("children", k -> new ArrayList<>());
                children.add(cat);
            }
        }
        return map("datalist", top);
    }

    private Object feedback() {
        int type = intArg("type");
        if (type != 1) {
            me();
        }
        if (longArg("category_id") <= 0) {
            throw new Fail(1015, "请选择问题类型");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> entry = GSON.fromJson(data, Map.class);
        entry.put("from_uid", me == null ? 0 : me.id);
        entry.put("time", now() / 1000);
        store.feedback.add(entry);
        if (me != null) {
            notice(me.id, 102, type == 3 ? "举报已收到" : "反馈已收到",
                    type == 3 ? "我们已收到你的举报，会尽快核实处理。" : "感谢你的反馈，我们会尽快处理。", null);
        }
        return map();
    }

    private Object newCaptcha() {
        String code = String.format(Locale.US, "%04d", store.random.nextInt(10000));
        store.captchas.put(header("device_id"), code);
        store.lastCaptcha = code;
        server.log("Captcha for device " + header("device_id") + ": " + code);
        return map("imgcode", Base64.getEncoder().encodeToString(Content.captchaPng(code, store.random)));
    }

    private Object checkCaptcha() {
        String want = store.captchas.remove(header("device_id"));
        if (want == null || !want.equals(stringArg("code"))) {
            throw new Fail(1020, "图片验证码错误");
        }
        store.captchaPasses.put(header("device_id"), now() + 5 * 60 * 1000L);
        return map();
    }

    private Object colleges(boolean nearby) {
        int province = intArg("province"), parent = intArg("parent_id");
        String keywords = stringArg("keywords");
        double lat = parseDouble(header("lat")), lon = parseDouble(header("lon"));
        List<Object[]> found = new ArrayList<>();
        for (Object[] c : Content.COLLEGES) {
            if (nearby) {
                if ((lat != 0 || lon != 0) && distanceKm(lat, lon, (Double) c[5], (Double) c[6]) <= 50) {
                    found.add(c);
                }
            } else if ((province <= 0 || province == (Integer) c[2]) && (parent <= 0 || parent == (Integer) c[3])
                    && (keywords == null || ((String) c[1]).contains(keywords))) {
                found.add(c);
            }
        }
        if (nearby) {
            found.sort((a, b) -> Double.compare(distanceKm(lat, lon, (Double) a[5], (Double) a[6]),
                    distanceKm(lat, lon, (Double) b[5], (Double) b[6])));
        }
        List<Object> list = new ArrayList<>();
        for (Object[] c : found) {
            list.add(map("college_id", c[0], "college_name", c[1], "region_name", c[4]));
        }
        return map("datalist", list);
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double parseDouble(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- Ugc

    /** Newest first; not one's own, no blacklisted authors either way, the viewer's gender choice. */
    private Object feed() {
        int wanted = me == null ? 0 : me.meetOption == 128 ? 1 : me.meetOption == 64 ? 2 : 0;
        List<Object> list = new ArrayList<>();
        for (Store.Post p : page(visiblePosts(wanted), intArg("page"))) {
            list.add(postJson(p));
        }
        return map("ugc_list", list);
    }

    private List<Store.Post> visiblePosts(int gender) {
        List<Store.Post> out = new ArrayList<>();
        for (int i = store.posts.size() - 1; i >= 0; i--) {
            Store.Post p = store.posts.get(i);
            Store.User author = store.users.get(p.userId);
            if (me != null && (p.userId == me.id || store.blocked(me.id, p.userId) || store.blocked(p.userId, me.id))) {
                continue;
            }
            if ((gender == 0 || author.gender == gender) && author.sealupTime * 1000 <= now()) {
                out.add(p);
            }
        }
        return out;
    }

    private Store.Post existingPost(long id) {
        Store.Post p = store.post(id);
        if (p == null) {
            throw new Fail(1004, "该扩聊已删除");
        }
        return p;
    }

    private Object createPost() {
        Store.User u = me();
        if ((u.notSpeakOption & 0x8000) != 0 && u.notSpeakTime * 1000 > now()) {
            throw new Fail(1007, "你已被禁止发布");
        }
        int type = intArg("type");
        if (type < 1 || type > 4) {
            throw new Fail(1015, "参数错误");
        }
        Store.Post p = new Store.Post();
        p.id = store.nextPostId();
        p.userId = u.id;
        p.time = now() / 1000;
        p.type = type;
        p.content = stringArg("content");
        JsonObject v = objectArg("video"), voice = objectArg("voice"), image = objectArg("bg_image"), music = objectArg("bg_music");
        if (v != null) {
            p.video = attach(2, v, Math.round(dbl(v, "duration")));
            p.video.put("thumb", attrStr(v, "thumb"));
        }
        if (voice != null) {
            p.voice = attach(3, voice, Math.round(dbl(voice, "duration") / 1000));
        }
        if (image != null) {
            p.bgImage = attach(4, image, 0);
            String thumb = attrStr(image, "thumb");
            p.bgImage.put("thumb", thumb != null && !thumb.isEmpty() ? thumb : attrStr(image, "url"));
        }
        if (music != null) {
            p.bgMusic = attach(5, music, Math.round(dbl(music, "duration")));
        }
        store.posts.add(p);
        u.modTime = now() / 1000;
        notice(u.id, 101, "扩聊已发布", "你发布的扩聊已通过审核 (ID " + p.id + ")", thumb(p));
        return map();
    }

    private static Map<String, Object> attach(int type, JsonObject o, long seconds) {
        return map("type", type, "url", attrStr(o, "url"), "width", (int) dbl(o, "width"), "height", (int) dbl(o, "height"),
                "duration", seconds);
    }

    private Object deletePost() {
        Store.Post p = existingPost(longArg("ugc_id"));
        if (p.userId != me().id) {
            throw new Fail(1021, "只能删除自己的扩聊");
        }
        store.posts.remove(p);
        return map();
    }

    private static String thumb(Store.Post p) {
        Map<String, Object> a = p.type == 1 || p.type == 3 ? p.bgImage : p.video;
        return a == null ? null : (String) a.get("thumb");
    }

    // ---------------------------------------------------------------- Friend

    private Object profile() {
        long uid = longArg("uid");
        Store.User u = store.users.get(uid > 0 ? uid : me().id);
        if (u == null) {
            throw new Fail(1005, "用户不存在");
        }
        List<Store.Post> own = new ArrayList<>();
        for (int i = store.posts.size() - 1; i >= 0; i--) {
            if (store.posts.get(i).userId == u.id) {
                own.add(store.posts.get(i));
            }
        }
        List<Object> list = new ArrayList<>();
        for (Store.Post p : page(own, intArg("page"))) {
            list.add(postJson(p));
        }
        return map("user_info", userJson(u, me), "ugc_list", list);
    }

    private Object nice() {
        Store.User u = me();
        Store.Post p = existingPost(longArg("ugc_id"));
        Store.User author = store.users.get(p.userId);
        if (author.id == u.id) {
            throw new Fail(1022, "不能喜欢自己的扩聊");
        }
        if (store.blocked(author.id, u.id)) {
            throw new Fail(1002, "对方已将你拉黑");
        }
        if (!store.hasPosts(u.id)) {
            throw new Fail(2009, "发布一条扩聊后才能喜欢别人哦");
        }
        if ((u.notSpeakOption & 0x1000) != 0 && u.notSpeakTime * 1000 > now()) {
            throw new Fail(1007, "你已被禁止点赞");
        }
        int count = Math.max(1, intArg("nice_num"));
        Store.Like like = new Store.Like();
        like.from = u.id;
        like.to = author.id;
        like.ugcId = p.id;
        like.count = count;
        like.time = now() / 1000;
        store.likes.add(like);
        store.blacklist(u.id).remove(author.id);
        String thumb = stringArg("thumb") != null ? stringArg("thumb") : thumb(p);
        server.im().deliver(u, author.id, 50, ProtoMessages.MsgData.newBuilder().setMsg("喜欢了你" + count + "次")
                .setUgc(ugc(p, thumb)));
        if (store.liked(author.id, u.id) && store.matches.add(Store.matchKey(u.id, author.id))) {
            match(u, author);
            match(author, u);
            throw new Fail(3001, "你们互相喜欢了对方，快去聊天吧");
        }
        return map();
    }

    /** The type 52 row in to's chat with from: a line per thing they share. */
    private void match(Store.User from, Store.User to) {
        ProtoMessages.MsgData.Builder data = ProtoMessages.MsgData.newBuilder().addMsgs("你们互相喜欢了对方");
        shared(data, "共同的标签", from.tags, to.tags);
        shared(data, "共同的兴趣", from.interests, to.interests);
        shared(data, "都关注了话题", from.topics, to.topics);
        if (from.collegeId != 0 && from.collegeId == to.collegeId) {
            data.addMsgs("你们都在" + from.collegeName);
        }
        server.im().deliver(from, to.id, 52, data);
    }

    private static void shared(ProtoMessages.MsgData.Builder data, String label, List<String> a, List<String> b) {
        if (a == null || b == null) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (String s : a) {
            if (b.contains(s)) {
                line.append(" #").append(s);
            }
        }
        if (line.length() > 0) {
            data.addMsgs(label + line);
        }
    }

    private ProtoMessages.Ugc.Builder ugc(Store.Post p, String thumb) {
        return ProtoMessages.Ugc.newBuilder().setUgcId(p.id).setUserId(p.userId).setThumb(thumb == null ? "" : thumb)
                .setNiceNum(store.likesOfPost(p.id));
    }

    private Object comment() {
        Store.User u = me();
        Store.Post p = existingPost(longArg("ugc_id"));
        Store.User author = store.users.get(p.userId);
        String msg = stringArg("msg");
        if (msg == null || msg.trim().isEmpty()) {
            throw new Fail(1015, "留言不能为空");
        }
        if ((u.notSpeakOption & 0x2000) != 0 && u.notSpeakTime * 1000 > now()) {
            throw new Fail(1007, "你已被禁止留言");
        }
        if (store.blocked(author.id, u.id)) {
            throw new Fail(1002, "对方已将你拉黑");
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(u.sendMsgDay)) {
            u.sendMsgDay = today;
            u.sendMsgNum = 0;
        }
        if (u.sendMsgNum >= DAILY_MESSAGES) {
            throw new Fail(2010, "今天的留言次数已用完，明天再来吧");
        }
        u.sendMsgNum++;
        u.lastMsgTime = now() / 1000;
        String thumb = stringArg("thumb") != null ? stringArg("thumb") : thumb(p);
        server.im().deliver(u, author.id, 51, ProtoMessages.MsgData.newBuilder().setMsg(msg).setUgc(ugc(p, thumb)));
        return map("send_msg_num", u.sendMsgNum, "last_msg_time", u.lastMsgTime);
    }

    // ---------------------------------------------------------------- Member

    private Object editInfo() {
        Store.User u = me();
        if (data.has("nick_name")) {
            checkNick(stringArg("nick_name"), u);
            u.nick = stringArg("nick_name");
        }
        if (data.has("avatar")) {
            u.avatar = stringArg("avatar");
        }
        if (data.has("birthday")) {
            u.birthday = stringArg("birthday");
        }
        if (data.has("height")) {
            u.height = intArg("height");
        }
        if (data.has("sign")) {
            u.sign = stringArg("sign");
        }
        if (data.has("meet_option")) {
            u.meetOption = intArg("meet_option");
        }
        if (data.has("college_id")) {
            u.collegeId = longArg("college_id");
            u.collegeName = null;
            for (Object[] c : Content.COLLEGES) {
                if ((Long) c[0] == u.collegeId) {
                    u.collegeName = (String) c[1];
                }
            }
        }
        if (data.has("tags")) {
            u.tags = strings("tags");
        }
        if (data.has("interests")) {
            u.interests = strings("interests");
        }
        if (data.has("topics")) {
            u.topics = strings("topics");
        }
        u.modTime = now() / 1000;
        return userJson(u, u);
    }

    private Object likedMe() {
        Store.User u = me();
        Map<Long, long[]> byUser = new LinkedHashMap<>(); // from -> {count, last time}
        for (Store.Like like : store.likes) {
            if (like.to == u.id) {
                long[] agg = byUser.computeIfAbsent(like.from, k -> new long[2]);
                agg[0] += like.count;
                agg[1] = Math.max(agg[1], like.time);
            }
        }
        List<Long> order = new ArrayList<>(byUser.keySet());
        order.sort((a, b) -> Long.compare(byUser.get(b)[1], byUser.get(a)[1]));
        List<Object> list = new ArrayList<>();
        for (Long from : page(order, intArg("page"))) {
            Map<String, Object> json = userJson(store.users.get(from), u);
            json.put("nice_num", (int) byUser.get(from)[0]);
            json.put("nice_time", byUser.get(from)[1]);
            list.add(json);
        }
        return map("user_list", list);
    }

    private Object black(boolean add) {
        Store.User u = me();
        long uid = longArg("uid");
        if (add) {
            if (store.users.get(uid) == null || uid == u.id) {
                throw new Fail(1005, "用户不存在");
            }
            store.blacklist(u.id).add(uid);
        } else {
            store.blacklist(u.id).remove(uid);
        }
        return map();
    }

    private Object blacklist() {
        Store.User u = me();
        List<Long> ids = new ArrayList<>(store.blacklist(u.id));
        Collections.reverse(ids);
        List<Object> list = new ArrayList<>();
        for (Long id : page(ids, intArg("page"))) {
            list.add(userJson(store.users.get(id), u));
        }
        return map("user_list", list);
    }

    // ---------------------------------------------------------------- Music

    private Object musicIndex() {
        List<Object> list = new ArrayList<>();
        for (Object[] cat : Content.MUSIC_CATEGORIES) {
            List<Object> tracks = new ArrayList<>();
            for (Object[] t : Content.MUSIC) {
                if (t[3].equals(cat[0])) {
                    tracks.add(music(t));
                }
            }
            list.add(map("category_name", cat[1], "category_id", cat[0], "music_list", tracks));
        }
        return map("data_list", list);
    }

    private Object musicList() {
        String keywords = stringArg("keywords");
        long category = longArg("category_id");
        List<Object[]> found = new ArrayList<>();
        for (Object[] t : Content.MUSIC) {
            if ((category <= 0 || (Long) t[3] == category)
                    && (keywords == null || ((String) t[1]).contains(keywords) || ((String) t[2]).contains(keywords))) {
                found.add(t);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Object[] t : page(found, intArg("page"))) {
            list.add(music(t));
        }
        return map("music_list", list);
    }

    private Object favourites() {
        List<Long> ids = new ArrayList<>(store.favourites.computeIfAbsent(me().id, k -> new LinkedHashSet<>()));
        Collections.reverse(ids);
        List<Object> list = new ArrayList<>();
        for (Long id : page(ids, intArg("page"))) {
            list.add(music(track(id)));
        }
        return map("music_list", list);
    }

    private Object favour() {
        long id = longArg("music_id");
        if (track(id) == null) {
            throw new Fail(1023, "音乐不存在");
        }
        Set<Long> set = store.favourites.computeIfAbsent(me().id, k -> new LinkedHashSet<>());
        boolean favoured = set.add(id) || !set.remove(id);
        return map("is_favor", favoured ? 1 : 0);
    }

    private static Object[] track(long id) {
        for (Object[] t : Content.MUSIC) {
            if ((Long) t[0] == id) {
                return t;
            }
        }
        return null;
    }

    private Map<String, Object> music(Object[] t) {
        Set<Long> favoured = me == null ? null : store.favourites.get(me.id);
        return map("m_id", t[0], "title", t[1], "displayName", t[1] + " - " + t[2], "duration", t[4],
                "url", server.baseUrl() + "/static/music/" + t[0] + ".wav", "size", 44 + 8000 * (Integer) t[4],
                "icon", server.baseUrl() + "/static/music/" + t[0] + ".png", "singer", t[2], "category_id", t[3],
                "is_favor", favoured != null && favoured.contains((Long) t[0]) ? 1 : 0);
    }

    // ---------------------------------------------------------------- shapes

    /** ApiUserInfo as the viewer (null when logged out) may see it. */
    Map<String, Object> userJson(Store.User u, Store.User viewer) {
        boolean self = viewer != null && viewer.id == u.id;
        Map<String, Object> j = map("user_id", u.id, "nick_name", u.nick, "avatar", u.avatar, "gender", u.gender,
                "birthday", u.birthday, "college_id", u.collegeId, "college_name", u.collegeName, "height", u.height,
                "sign", u.sign, "tags", u.tags, "interests", u.interests, "topics", u.topics,
                "lon", u.lon, "lat", u.lat, "location", u.location, "nice_num", store.likersOf(u.id),
                "allow_ugc", store.hasPosts(u.id) ? 1 : 0, "checked_ugc", 1, "sealup_time", u.sealupTime,
                "not_speak_option", u.notSpeakOption, "not_speak_time", u.notSpeakTime,
                "last_access_time", u.lastAccessMs * 10, "mod_time", u.modTime);
        if (viewer != null && !self) {
            j.put("has_nice", store.liked(viewer.id, u.id) ? 1 : 0);
            j.put("nice_me", store.liked(u.id, viewer.id) ? 1 : 0);
            j.put("is_alrblack", store.blocked(viewer.id, u.id) ? 1 : 0);
            j.put("is_onblack", store.blocked(u.id, viewer.id) ? 1 : 0);
        }
        if (self) {
            String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            j.put("phone", u.phone);
            j.put("user_bind", bindJson(u));
            j.put("meet_option", u.meetOption);
            j.put("send_msg_num", today.equals(u.sendMsgDay) ? u.sendMsgNum : 0);
            j.put("last_msg_time", u.lastMsgTime);
        }
        return j;
    }

    private static Map<String, Object> bindJson(Store.User u) {
        String[] wb = u.binds.get(1), wx = u.binds.get(2), qq = u.binds.get(5);
        return map("wb_name", wb == null ? null : wb[1], "wx_name", wx == null ? null : wx[1], "qq_name", qq == null ? null : qq[1]);
    }

    private Map<String, Object> postJson(Store.Post p) {
        return map("ugc_id", p.id, "user_id", p.userId, "type", p.type, "status", 2, "check_status", 2,
                "content", p.content, "voice", p.voice, "bg_image", p.bgImage, "bg_music", p.bgMusic, "video", p.video,
                "user_info", userJson(store.users.get(p.userId), me));
    }

    /** A notice (type > 99) in the user's notice inbox. */
    private void notice(long uid, int type, String title, String text, String imageUrl) {
        ProtoMessages.MsgData.Builder data = ProtoMessages.MsgData.newBuilder().setTitle(title).setMsg(text);
        if (imageUrl != null) {
            data.setImage(ProtoMessages.Image.newBuilder().setUrl(imageUrl).setThumb(imageUrl));
        }
        server.im().deliver(null, uid, type, data);
    }

    // ---------------------------------------------------------------- helpers

    private void takeLocation(Store.User u) {
        String lat = header("lat"), lon = header("lon"), city = header("city");
        if (parseDouble(lat) != 0 || parseDouble(lon) != 0) {
            u.lat = lat;
            u.lon = lon;
        }
        if (city != null && !city.isEmpty()) {
            u.location = city;
        }
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE;
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private String header(String name) {
        return headers.getFirst(name);
    }

    private String stringArg(String key) {
        return attrStr(data, key);
    }

    private int intArg(String key) {
        return (int) dbl(data, key);
    }

    private long longArg(String key) {
        JsonElement e = data.get(key);
        try {
            return e == null || !e.isJsonPrimitive() ? 0 : e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private JsonObject objectArg(String key) {
        JsonElement e = data.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private List<String> strings(String key) {
        JsonElement e = data.get(key);
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : (JsonArray) e) {
                out.add(item.getAsString());
            }
        }
        return out;
    }

    private static String attrStr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e == null || !e.isJsonPrimitive() ? 0 : e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** An ordered map of the given keys and values, leaving out nulls (as the app's Gson would). */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                map.put((String) kv[i], kv[i + 1]);
            }
        }
        return map;
    }
}
