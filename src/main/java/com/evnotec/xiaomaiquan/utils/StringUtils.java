/*
 * Small string helpers: a mobile-number check, truncation, trimming of whitespace plus chosen
 * chars, and an http-prefix test.
 */
package com.evnotec.xiaomaiquan.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtils {
	/**
	 * Accepts exactly 11 digits that start with 13 through 19. For example, "13812345678" passes
	 * and "12812345678" fails. The length check only rejects short input early.
	 */
	public static boolean isChinaPhoneLegal(String str)
			throws PatternSyntaxException {
		if (TextUtils.isEmpty(str) || str.length() < 11) {
			return false;
		} else {
        String regExp = "^((13)|(14)|(15)|(16)|(17)|(18)|(19))\\d{9}$";
		Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();

		}
    }

	@Deprecated
	public static String limitString(String text, int maxLength) {
		return (!TextUtils.isEmpty(text) && (text.length() > maxLength)) ? (text
				.substring(0, maxLength)) : text;
	}

	/**
     * Trim off the white spaces and chars
 *
     * @param org string to be trimed.
     * @param otherTrimChars other chars except white-space-chars.
     * @return trimed string.
     */
@NonNull
    public static String trim(@Nullable String org, String otherTrimChars) {
        if (org == null) {
            return "";
        }
        int len = org.length();
        int st = 0;

        while ((st < len)) {
            char ch = org.charAt(st);
            if ((ch > ' ')
                && (otherTrimChars == null || otherTrimChars.indexOf(ch) < 0)) {
                break;
            }
            st++;
        }
        while ((st < len)) {
            char ch = org.charAt(len - 1);
            if ((ch > ' ')
                && (otherTrimChars == null || otherTrimChars.indexOf(ch) < 0)) {
                break;
            }
            len--;
        }
        return ((st > 0) || (len < org.length())) ? org.substring(st, len)
                : org;
    }

	/**
	 * <pre>
	 *     case <- null 						  result <- false
	 *     case <- ""   						  result <- false
	 *  </pre>
	 */
	public static boolean isHttpUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		if(url.startsWith("http")){
			return true;
		}
		return false;
	}
}
