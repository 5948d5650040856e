// Stand-in for the app's backend (HTTP API, file store, IM server), written from the app's calls: catalogue data and generated media.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The server's fixed data (tags, colleges, music, feedback categories) and the files it makes:
 * PNG pictures (captcha digits, music icons), WAV tones for the music catalogue, the intro pages.
 */
final class Content {

    static final String[] TAGS = {"摄影", "健身", "吃货", "宅", "旅行", "猫奴", "学霸", "夜猫子", "文艺", "运动"};
    static final String[] INTERESTS = {"篮球", "电影", "音乐", "游戏", "读书", "跑步", "绘画", "烘焙"};
    static final String[] TOPICS = {"今天的心情", "求推荐好歌", "周末去哪儿", "考研加油", "晒晒我的猫"};

    /** id, name, province region id, city region id, city name, lat, lon */
    static final Object[][] COLLEGES = {
            {1L, "北京大学", 110000, 110100, "北京市", 39.9929, 116.3059},
            {2L, "清华大学", 110000, 110100, "北京市", 40.0000, 116.3264},
            {3L, "中国人民大学", 110000, 110100, "北京市", 39.9703, 116.3130},
            {4L, "复旦大学", 310000, 310100, "上海市", 31.2989, 121.5015},
            {5L, "上海交通大学", 310000, 310100, "上海市", 31.0252, 121.4337},
            {6L, "同济大学", 310000, 310100, "上海市", 31.2840, 121.5016},
            {7L, "中山大学", 440000, 440100, "广州市", 23.0960, 113.2988},
            {8L, "华南理工大学", 440000, 440100, "广州市", 23.1519, 113.3453},
            {9L, "深圳大学", 440000, 440300, "深圳市", 22.5333, 113.9353},
            {10L, "浙江大学", 330000, 330100, "杭州市", 30.2636, 120.1228},
            {11L, "杭州电子科技大学", 330000, 330100, "杭州市", 30.3150, 120.3430},
    };

    /** category id, name (the ids of the app's base data pack music_cate) */
    static final Object[][] MUSIC_CATEGORIES = {{1L, "流行"}, {2L, "民谣"}, {3L, "古风"}};

    /** id, title, singer, category id, seconds, tone Hz */
    static final Object[][] MUSIC = {
            {101L, "晴天的风", "小麦乐队", 1L, 6, 440}, {102L, "夏夜", "林间", 1L, 8, 494},
            {103L, "回声", "北岸", 1L, 5, 523}, {104L, "慢慢", "七月", 1L, 7, 587},
            {201L, "南方小镇", "老周", 2L, 6, 392}, {202L, "木吉他", "阿远", 2L, 8, 349},
            {203L, "旧车站", "青禾", 2L, 5, 330},
            {301L, "竹影", "子衿", 3L, 7, 262}, {302L, "江南雨", "墨白", 3L, 6, 294},
            {303L, "长亭", "青衫", 3L, 9, 311},
    };

    /** Feedback categories by type: 1 login feedback, 2 settings feedback (both two levels), 3 report. */
    static final Object[][][] FEEDBACK = {
            {},
            {{1, "登录问题", 0}, {11, "收不到验证码", 1}, {12, "账号被限制登录", 1}, {13, "第三方账号无法登录", 1},
                    {2, "其他问题", 0}, {21, "其他", 2}},
            {{3, "功能建议", 0}, {31, "发布", 3}, {32, "聊天", 3}, {33, "匹配", 3},
                    {4, "问题反馈", 0}, {41, "闪退/卡顿", 4}, {42, "内容加载失败", 4}, {43, "其他", 4}},
            {{51, "色情低俗", 0}, {52, "骚扰谩骂", 0}, {53, "虚假信息/诈骗", 0}, {54, "广告", 0}, {55, "其他", 0}},
    };

    private static final String[] PAGES = {null,
            "关于我们|小麦圈是大学生认识新朋友的地方：发布扩聊，喜欢彼此，互相喜欢后开始聊天。",
            "使用协议|使用本应用即表示你同意遵守社区规范：尊重他人，不发布违法、低俗或骚扰内容。违规内容会被删除，严重者账号将被限制登录。",
            "隐私协议|我们只收集提供服务所需的信息：手机号、资料、发布的内容和所在城市。你的手机号不会向其他用户展示。",
            "客服中心|遇到问题可以在 设置 - 意见反馈 中告诉我们，我们会在收到后尽快处理。"};

    /** The update package the version info links: a placeholder zip naming its version. */
    static byte[] apk(String version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("assets/version.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("xiaomaiquan " + version + " (placeholder package)").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** 3x5 pixel digits, one bit per pixel, rows top to bottom. */
    private static final int[] DIGITS = {
            0b111101101101111, 0b010110010010111, 0b111001111100111, 0b111001111001111, 0b101101111001001,
            0b111100111001111, 0b111100111101111, 0b111001010010010, 0b111101111101111, 0b111101111001111};

    private static final int[] ICON_COLORS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC};

    private Content() {
    }

    static String introPage(String classId) {
        int id;
        try {
            id = Integer.parseInt(classId);
        } catch (NumberFormatException e) {
            id = 0;
        }
        String[] page = id > 0 && id < PAGES.length ? PAGES[id].split("\\|") : new String[]{"页面不存在", "没有这个页面：class_id=" + classId};
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + page[0] + "</title></head><body><h2>" + page[0] + "</h2><p>" + page[1] + "</p></body></html>";
    }

    /** A picture of the given digits (dark on light, with noise dots) for the captcha. */
    static byte[] captchaPng(String digits, Random random) {
        int scale = 6, w = 24 + digits.length() * 4 * scale, h = 5 * scale + 18;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xEEF2F5);
        for (int n = 0; n < digits.length(); n++) {
            int bits = DIGITS[digits.charAt(n) - '0'];
            int x0 = 12 + n * 4 * scale + random.nextInt(4), y0 = 6 + random.nextInt(7);
            int color = 0x203040 + random.nextInt(0x40) * 0x010101;
            for (int r = 0; r < 5; r++) {
                for (int c = 0; c < 3; c++) {
                    if ((bits >> (14 - r * 3 - c) & 1) == 1) {
                        fill(px, w, x0 + c * scale, y0 + r * scale, scale, scale, color);
                    }
                }
            }
        }
        for (int n = 0; n < w * h / 25; n++) {
            px[random.nextInt(w * h)] = 0x8090A0;
        }
        return png(w, h, px);
    }

    /** A plain coloured square with a digit in the middle (music icons). */
    static byte[] iconPng(long id) {
        return picturePng(id, false);
    }

    /**
     * A coloured square with a digit: white and large in the middle for icons; for a post's picture
     * the colour darkened and the digit small at the top left in the plain colour, so that the white
     * post text laid over the picture reads.
     */
    static byte[] picturePng(long id, boolean post) {
        int size = 64, color = ICON_COLORS[(int) (id % ICON_COLORS.length)], cell = post ? 2 : 8;
        int[] px = new int[size * size];
        java.util.Arrays.fill(px, post ? color >> 1 & 0x7F7F7F : color);
        int bits = DIGITS[(int) (id % 10)];
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 3; c++) {
                if ((bits >> (14 - r * 3 - c) & 1) == 1) {
                    fill(px, size, (post ? 6 : 20) + c * cell, (post ? 6 : 12) + r * cell, cell, cell, post ? color : 0xFFFFFF);
                }
            }
        }
        return png(size, size, px);
    }

    /** 8 kHz 8-bit mono WAV of a plain tone. */
    static byte[] wav(int seconds, int hz) {
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / 8000)));
        }
        return b.array();
    }

    private static void fill(int[] px, int w, int x, int y, int fw, int fh, int color) {
        for (int j = y; j < y + fh; j++) {
            for (int i = x; i < x + fw && i < w; i++) {
                if (j * w + i < px.length) {
                    px[j * w + i] = color;
                }
            }
        }
    }

    private static byte[] png(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = rgb[y * w + x];
                        z.write(c >> 16 & 255);
                        z.write(c >> 8 & 255);
                        z.write(c & 255);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

}
