// Stand-in for the app's backend (HTTP API, file store, IM server), written from the app's calls: start/stop, HTTP routes, file store.
package backend;

import com.evnotec.xiaomaiquan.im.impl.ProtoMessages;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * The app's backend on 127.0.0.1 only: one HTTP port for the API (POST /), the OSS-style file
 * store (PUT/GET /{bucket}/{key}), the music files, the update package and the intro pages, and one TCP port for IM.
 * Run it with {@code java -cp ... backend.BackendServer [httpPort [tcpPort]]} (or the system
 * properties backend.httpPort / backend.tcpPort; defaults 9191 / 9090), or in-process with
 * {@link #start()} on free ports.
 */
public final class BackendServer {

    static final String BUCKET = "xmq-local";

    private final Store store = new Store();
    private final ImServer im = new ImServer(store);
    private final Api api = new Api(this, store);
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    private final Map<Long, byte[]> media = new ConcurrentHashMap<>();
    final Map<String, Integer> calls = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private int httpPort, tcpPort;

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.httpPort", 9191);
        int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("backend.tcpPort", 9090);
        BackendServer server = new BackendServer();
        server.start(httpPort, tcpPort);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        server.log("HTTP API, file store and web pages on " + server.baseUrl() + " ; IM on 127.0.0.1:" + server.getTcpPort());
    }

    /** Starts on free ports. */
    public void start() throws IOException {
        start(0, 0);
    }

    public synchronized void start(int httpPort, int tcpPort) throws IOException {
        try {
            this.tcpPort = im.start(tcpPort);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        this.httpPort = http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
        im.stop();
    }

    public int getHttpPort() {
        return httpPort;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    /** http://127.0.0.1:port — the API URL, the OSS endpoint and WEB_DEV_ENV. */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort;
    }

    /** The last SMS code sent to the phone, or null. */
    public String getLastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    /** The code of the last picture captcha made, or null. */
    public String getLastCaptchaCode() {
        synchronized (store) {
            return store.lastCaptcha;
        }
    }

    /** The id of the account registered with the phone, or 0. */
    public long getUserId(String phone) {
        synchronized (store) {
            Long id = store.phones.get(phone);
            return id == null ? 0 : id;
        }
    }

    /** Test fixture: an account as Account/register leaves it (icon avatar in the file store); returns its id. */
    public long createUser(String phone, String nick, int gender) {
        synchronized (store) {
            Store.User u = store.newUser(phone);
            files.put("other/avatar/" + u.id + ".png", Content.iconPng(u.id));
            fileTypes.put("other/avatar/" + u.id + ".png", "image/png");
            u.avatar = baseUrl() + "/" + BUCKET + "/other/avatar/" + u.id + ".png";
            u.nick = nick;
            u.gender = gender;
            u.birthday = "2000-01-01";
            u.modTime = System.currentTimeMillis() / 1000;
            u.lastAccessMs = System.currentTimeMillis();
            return u.id;
        }
    }

    /** Test fixture: binds a third-party identity (auth type 1 Weibo, 2 WeChat, 5 QQ) to the account as Account/bind does. */
    public void bindIdentity(long uid, int authType, String openid) {
        synchronized (store) {
            api.bindIdentity(store.users.get(uid), authType, openid, null);
        }
    }

    /** The account's third-party identities: auth type -> openid. */
    public Map<Integer, String> getIdentities(long uid) {
        synchronized (store) {
            Map<Integer, String> ids = new HashMap<>();
            store.users.get(uid).binds.forEach((type, bind) -> ids.put(type, bind[0]));
            return ids;
        }
    }

    public boolean isImOnline(long uid) {
        return im.isOnline(uid);
    }

    /** Sends a text chat message from one user to another, as if from the sender's app. */
    public long sendText(long fromUid, long toUid, String text) {
        synchronized (store) {
            return im.deliver(store.users.get(fromUid), toUid, 0, ProtoMessages.MsgData.newBuilder().setMsg(text));
        }
    }

    /** Test fixture: the IM messages stored for a user (not deleted), oldest first; only unacknowledged ones if asked. */
    public List<ProtoMessages.ChatR> getImMessages(long uid, boolean unackedOnly) {
        return im.messages(uid, unackedOnly);
    }

    /** Test fixture: one API call ("Friend/nice", data as JSON) made as the user from another phone; returns the reply JSON. */
    public String callAs(long uid, String name, String dataJson) {
        Headers in = new Headers();
        synchronized (store) {
            String token = store.tokenOfUser.computeIfAbsent(uid, k -> store.newToken());
            store.tokens.put(token, uid);
            in.set("token", token);
        }
        Map<String, String> form = new HashMap<>();
        form.put("class", name.split("/")[0]);
        form.put("method", name.split("/")[1]);
        form.put("data", dataJson);
        return api.call(in, new Headers(), form);
    }

    /** Suspends an account until the time (ms): no more logins (2011), and a type-100 notice. */
    public void sealUser(long uid, long untilMs) {
        synchronized (store) {
            Store.User u = store.users.get(uid);
            u.sealupTime = untilMs / 1000;
            u.modTime = System.currentTimeMillis() / 1000;
            im.deliver(null, uid, 100, ProtoMessages.MsgData.newBuilder().setTitle("账号已被封禁")
                    .setMsg("你的账号因违反社区规范被限制使用"));
        }
    }

    /** Test fixture: a post (1 text, 2 image slideshow, 3 voice, 4 video) as Ugc/create leaves it, media in the file store; returns its id. */
    public long createPost(long uid, int type, String content) {
        synchronized (store) {
            Store.Post p = new Store.Post();
            p.id = store.nextPostId();
            p.userId = uid;
            p.time = System.currentTimeMillis() / 1000;
            p.type = type;
            p.content = content;
            String img = putFile("ugc/images/" + p.id + ".png", "image/png", Content.picturePng(p.id, true));
            if (type == 1 || type == 3) {
                p.bgImage = Api.map("type", 4, "url", img, "width", 64, "height", 64, "duration", 0, "thumb", img);
                Map<String, Object> sound = Api.map("type", type == 1 ? 5 : 3, "duration", 3,
                        "url", putFile("ugc/audio/" + p.id + ".wav", "audio/wav", Content.wav(3, 440)));
                p.bgMusic = type == 1 ? sound : null;
                p.voice = type == 3 ? sound : null;
            } else {
                p.video = Api.map("type", 2, "url", putFile("ugc/video/" + p.id + ".mp4", "video/mp4", new byte[64]),
                        "width", 360, "height", 640, "duration", 3, "thumb", img);
            }
            store.posts.add(p);
            return p.id;
        }
    }

    /** Test fixture: a like of the post as Friend/nice stores it. */
    public void addLike(long fromUid, long ugcId) {
        addLike(fromUid, ugcId, System.currentTimeMillis());
    }

    /** Test fixture: a like of the post made at the time (ms). */
    public void addLike(long fromUid, long ugcId, long timeMs) {
        synchronized (store) {
            Store.Like like = new Store.Like();
            like.from = fromUid;
            like.to = store.post(ugcId).userId;
            like.ugcId = ugcId;
            like.count = 1;
            like.time = timeMs / 1000;
            store.likes.add(like);
        }
    }

    /** Test fixture: bars the account's features (not_speak_option bits, e.g. 0x2000 messages) until the time (ms). */
    public void muteUser(long uid, int option, long untilMs) {
        synchronized (store) {
            store.users.get(uid).notSpeakOption = option;
            store.users.get(uid).notSpeakTime = untilMs / 1000;
        }
    }

    /** Test fixture: the account has sent {@code n} post messages today (e.g. from another device). */
    public void setMessagesSentToday(long uid, int n) {
        synchronized (store) {
            store.users.get(uid).sendMsgDay = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
            store.users.get(uid).sendMsgNum = n;
        }
    }

    /** "type:text" of each IM message stored for the user, oldest first. */
    public List<String> getMessages(long uid) {
        return im.messages(uid);
    }

    /** How many times the API was called, e.g. "Friend/nice". */
    public int getCalls(String api) {
        return calls.getOrDefault(api, 0);
    }

    public boolean hasPost(long ugcId) {
        synchronized (store) {
            return store.post(ugcId) != null;
        }
    }

    public boolean isDisliked(long uid, long ugcId) {
        synchronized (store) {
            return store.notNice.stream().anyMatch(n -> n[0] == uid && n[2] == ugcId);
        }
    }

    /** The account as Friend/main shows it to its owner (nick_name, sign, birthday, height, college_id, tags...). */
    public Map<String, Object> getProfile(long uid) {
        synchronized (store) {
            return api.userJson(store.users.get(uid), store.users.get(uid));
        }
    }

    public boolean isBlacklisted(long owner, long target) {
        synchronized (store) {
            return store.blocked(owner, target);
        }
    }

    /** The user's posts, oldest first: type, content and the stored voice, bg_image, bg_music and video. */
    public List<Map<String, Object>> getPosts(long uid) {
        synchronized (store) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Post p : store.posts) {
                if (p.userId == uid) {
                    list.add(Api.map("type", p.type, "content", p.content, "voice", p.voice, "bg_image", p.bgImage,
                            "bg_music", p.bgMusic, "video", p.video));
                }
            }
            return list;
        }
    }

    /** Test fixture: the owner blacklists the target, as Member/black does. */
    public void addBlacklist(long owner, long target) {
        synchronized (store) {
            store.blacklist(owner).add(target);
        }
    }

    /** The Common/feedback entries stored, each its data fields plus from_uid. */
    public List<Map<String, Object>> getFeedback() {
        synchronized (store) {
            return new ArrayList<>(store.feedback);
        }
    }

    private String putFile(String key, String type, byte[] body) {
        files.put(key, body);
        fileTypes.put(key, type);
        return baseUrl() + "/" + BUCKET + "/" + key;
    }

    /** Keys of the files stored through the OSS-style PUT. */
    public Set<String> getStoredFileKeys() {
        return new TreeSet<>(files.keySet());
    }

    ImServer im() {
        return im;
    }

    void log(String line) {
        System.out.println("[backend] " + line);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(method) && "/".equals(path)) {
                Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                String json = api.call(ex.getRequestHeaders(), ex.getResponseHeaders(), form);
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if ("PUT".equals(method) && path.length() > 1) {
                byte[] body = readAll(ex.getRequestBody());
                String key = key(path);
                files.put(key, body);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                fileTypes.put(key, type == null ? "application/octet-stream" : type);
                String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
                ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
                ex.getResponseHeaders().set("x-oss-request-id", store.hex(24));
                send(ex, 200, null, null);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                get(ex, path);
            } else {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Timber.e(e);
            log("HTTP " + ex.getRequestMethod() + " " + ex.getRequestURI() + " failed: " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void get(HttpExchange ex, String path) throws IOException {
        if ("/kq-backend/static/intro.html".equals(path)) {
            String query = ex.getRequestURI().getQuery();
            String classId = parseForm(query == null ? "" : query).get("class_id");
            send(ex, 200, "text/html; charset=utf-8", Content.introPage(classId).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.matches("/static/xiaomaiquan-[\\d.]+\\.apk")) {
            send(ex, 200, "application/vnd.android.package-archive", Content.apk(path.substring(20, path.length() - 4)));
            return;
        }
        if (path.matches("/static/music/\\d+\\.(wav|png)")) {
            long id = Long.parseLong(path.substring(14, path.lastIndexOf('.')));
            for (Object[] t : Content.MUSIC) {
                if ((Long) t[0] == id) {
                    if (path.endsWith(".png")) {
                        send(ex, 200, "image/png", Content.iconPng(id));
                    } else {
                        send(ex, 200, "audio/wav", media.computeIfAbsent(id, k -> Content.wav((Integer) t[4], (Integer) t[5])));
                    }
                    return;
                }
            }
        }
        byte[] file = path.length() > 1 ? files.get(key(path)) : null;
        if (file == null) {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, fileTypes.get(key(path)), file);
        }
    }

    /** Path style /{bucket}/{key} (IP endpoint, cdn_host) or /{key} (CNAME endpoint). */
    private static String key(String path) {
        String bucketPrefix = "/" + BUCKET + "/";
        return path.startsWith(bucketPrefix) ? path.substring(bucketPrefix.length()) : path.substring(1);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        boolean noBody = body == null || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, noBody ? -1 : body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
