/*
 * Measures text where each char up to '\177' (code 127) counts as 1 and any other char counts as
 * 2, so "中a" gives 3 and null gives 0.
 */
package com.evnotec.xiaomaiquan.utils;

public class StringLengthUtil {

	private StringLengthUtil()
    {
    }

    public static int getCharLength(CharSequence text)
    {
        int length = 0;
        if(text != null)
        {
            int n = 0;
            int currentLength = text.length();
            while(n < currentLength)
            {
                length = text.charAt(n) <= '\177' ? length + 1 : length + 2;
                n++;
            }
        }
        return length;
    }
}
