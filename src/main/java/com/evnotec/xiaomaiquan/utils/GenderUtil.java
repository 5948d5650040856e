/*
 * Maps a numeric gender code to a Chinese display label, where 1 means male and 2 means female.
 */
package com.evnotec.xiaomaiquan.utils;

public class GenderUtil {

    private GenderUtil() {
    }

    public static String formatGenderAsHumanText(int gender, String defaultValue) {
        String genderHumanText;
        switch (gender) {
            case 1:
                genderHumanText = "男";
                break;
            case 2:
                genderHumanText = "女";
                break;
            // Any other code, such as 0, returns the caller's defaultValue, which may be null.
            default:
                genderHumanText = defaultValue;
                break;
        }
        return genderHumanText;
    }

}
