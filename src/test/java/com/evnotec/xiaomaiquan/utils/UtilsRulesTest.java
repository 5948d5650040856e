/*
 * Checks the rules of the app's utility classes under Robolectric: birthday parsing and
 * formatting, relative message times, duration text, guessing the unit of server timestamps,
 * upload file names, error toasts, double-click filtering and zlib inflation. The tests share only
 * the toast record, which tip() resets, and the main looper clock, which the double-click test
 * advances. Expected times are built with at() in the default time zone, so they match however the
 * zone is set.
 */
package com.evnotec.xiaomaiquan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.evnotec.xiaomaiquan.net.ApiException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Rules of the utils that the app rests on: dates and lengths shown, server times, upload names, tips, double clicks, zlib data. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    /**
     * Builds a local time from a 1-based month; clear() zeroes the seconds and milliseconds, so
     * results compare exactly with parsed values.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void birthdayTextRoundTripsAndUnknownStaysEmpty() {
        long ms = FormatUtil.parseTimeMsFromYYYYMMDD("2001-03-09");
        // The dashed and the compact forms parse to the same local midnight, and formatting gives
        // back the dashed form.
        assertEquals(at(2001, 3, 9, 0, 0), ms);
        assertEquals("2001-03-09", FormatUtil.formatMsAsYYYYMMDD(ms));
        assertEquals(ms, FormatUtil.parseTimeMsFromYYYYMMDD("20010309"));
        // An all-zero date and an empty text both parse to 0, and 0 formats to no text at all.
        assertEquals(0, FormatUtil.parseTimeMsFromYYYYMMDD("0000-00-00"));
        assertEquals(0, FormatUtil.parseTimeMsFromYYYYMMDD(""));
        assertEquals("", FormatUtil.formatMsAsYYYYMMDD(0));
    }

    @Test
    public void messageTimeIsToldByDistanceFromToday() {
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR);
        // 00:05 today gives a fixed expected text while still falling on today, whatever the clock
        // reads.
        long today = at(y, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), 0, 5);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        long yday = at(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH), 21, 30);
        // a day of this year that is neither today nor yesterday
        int month = now.get(Calendar.MONTH) == Calendar.JUNE ? 11 : 6;
        long sameYear = at(y, month, 15, 8, 0);
        long older = at(y - 1, 12, 31, 23, 59);
        // The full options add hh:mm in every case; the short options keep only the time for today
        // and drop it elsewhere.
        FormatUtil.DefaultDateFormatOptions full = new FormatUtil.DefaultDateFormatOptions();
        FormatUtil.DefaultDateFormatOptions brief = new FormatUtil.DefaultShortDateFormatOptions();
        assertEquals("00:05", FormatUtil.getHumanTimeDistance(today, full));
        assertEquals("00:05", FormatUtil.getHumanTimeDistance(today, brief));
        assertEquals("昨天 21:30", FormatUtil.getHumanTimeDistance(yday, full));
        assertEquals("昨天", FormatUtil.getHumanTimeDistance(yday, brief));
        assertEquals(String.format("%02d-15 08:00", month), FormatUtil.getHumanTimeDistance(sameYear, full));
        assertEquals(String.format("%02d-15", month), FormatUtil.getHumanTimeDistance(sameYear, brief));
        assertEquals((y - 1) + "-12-31 23:59", FormatUtil.getHumanTimeDistance(older, full));
        assertEquals((y - 1) + "-12-31", FormatUtil.getHumanTimeDistance(older, brief));
    }

    @Test
    public void voiceAndVideoLengths() {
        // Seconds are rounded to the nearest whole: 4600 ms shows as 5, and from one minute on the
        // form is minutes'seconds", with 65000 ms giving 1'05".
        assertEquals("5\"", FormatUtil.getHumanTimeDuration(4600));
        assertEquals("59\"", FormatUtil.getHumanTimeDuration(59400));
        assertEquals("1'05\"", FormatUtil.getHumanTimeDuration(65000));
        // The clock form truncates, so 59999 ms is 00:59, and an hour or more adds an hours field,
        // so 3601000 ms is 1:00:01.
        assertEquals("00:59", FormatUtil.getHumanTimeDuration2(59999));
        assertEquals("10:05", FormatUtil.getHumanTimeDuration2(605000));
        assertEquals("1:00:01", FormatUtil.getHumanTimeDuration2(3601000));
    }

    @Test
    public void serverTimesInSecondsMsOrFinerBecomeMs() {
        long ms = 1561000000123L;
        // The number of digits picks the unit: 10 digits are seconds and get multiplied by 1000,
        // 13 are kept, and 14 or 16 are divided back down to the same milliseconds.
        assertEquals(1561000000000L, TimeGuessUtil.guessTimeAsMs(1561000000L));
        assertEquals(ms, TimeGuessUtil.guessTimeAsMs(ms));
        assertEquals(ms, TimeGuessUtil.guessTimeAsMs(ms * 10));
        assertEquals(ms, TimeGuessUtil.guessTimeAsMs(ms * 1000));
        assertEquals(0, TimeGuessUtil.guessTimeAsMs(0));
    }

    @Test
    public void uploadNamesAreNewEachTimeWithOneDot() {
        // With or without a leading dot, the extension follows exactly one dot, and the 32 hex
        // digits differ from call to call.
        String a = UploadUtil.createUnionFilename("jpg");
        String b = UploadUtil.createUnionFilename(".jpg");
        assertTrue(a, a.matches("Android_[0-9a-f]{32}\\.jpg"));
        assertTrue(b, b.matches("Android_[0-9a-f]{32}\\.jpg"));
        assertNotEquals(a, b);
    }

    /**
     * Resets the toast record so a call that shows nothing returns null, and idles the main looper
     * so a toast posted there is shown before it is read.
     */
    private static String tip(Throwable e, String defaultText) {
        ShadowToast.reset();
        TipUtil.showNetworkOrServerError(e, defaultText);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void failedRequestTipFollowsTheCause() {
        String net = "网络不给力，请检查网络设置";
        // An IOException cause gives the network text even when it is wrapped, and code -101
        // counts as a network failure too.
        assertEquals(net, tip(new RuntimeException(new IOException("reset")), "x"));
        assertEquals(net, tip(new ApiException(-101, "timeout"), "x"));
        // Other codes show the exception's own message, even when it is wrapped; -1 falls back to
        // the default text, and an unrelated exception with a null default shows no toast.
        assertEquals("手机号已被绑定", tip(new RuntimeException(new ApiException(7, "手机号已被绑定")), "x"));
        assertEquals("HTTP 500", tip(new ApiException(-88, "HTTP 500"), "x"));
        assertEquals("提交失败", tip(new ApiException(-1, "parse"), "提交失败"));
        assertNull(tip(new IllegalStateException("bug"), null));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, every cause gives the network text, including the one that
        // showed its own message above.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(net, tip(new ApiException(7, "手机号已被绑定"), "x"));
    }

    @Test
    public void secondClickWithinASecondIsRefused() {
        View button = new View(RuntimeEnvironment.getApplication());
        View other = new View(RuntimeEnvironment.getApplication());
        assertFalse(AntiShakeUtils.isInvalidClick(button));
        // After 900 ms the same view is still refused, while another view is timed on its own; at
        // 1000 ms the first view is accepted again.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertTrue(AntiShakeUtils.isInvalidClick(button));
        assertFalse(AntiShakeUtils.isInvalidClick(other));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(AntiShakeUtils.isInvalidClick(button));
    }

    @Test
    public void zlibDataInflatesAndCutOffDataIsRefused() {
        byte[] json = "{\"sn\":12,\"data\":[1,2,3]}".getBytes(StandardCharsets.UTF_8);
        Deflater deflater = new Deflater();
        deflater.setInput(json);
        deflater.finish();
        byte[] packed = new byte[256];
        // 256 bytes is ample for this short JSON, so this single deflate call returns the whole
        // finished stream.
        int n = deflater.deflate(packed);
        assertTrue(Arrays.equals(json, ZLibUtils.decompress(Arrays.copyOf(packed, n))));
        try {
            // Dropping the last 6 bytes leaves the stream unfinished, and it must then be rejected
            // with IllegalArgumentException.
            ZLibUtils.decompress(Arrays.copyOf(packed, n - 6));
            fail("cut-off data inflated");
        } catch (IllegalArgumentException expected) {
        }
    }
}
