/*
 * Fills EMOJI once at class load with one string per code point from EMOJI_START to EMOJI_END
 * inclusive, 80 in all, each a surrogate pair.
 */
package com.evnotec.xiaomaiquan.widget;

/**
 * 内建的一些数据
 */
final class ChatCustomKeyboardDataBuiltin {

    static final int EMOJI_START = 0x1F600;
    static final int EMOJI_END = 0x1F64F;

    static final int EMOJI_COUNT = EMOJI_END - EMOJI_START + 1;
    static final String[] EMOJI = new String[EMOJI_COUNT];

    static {
        for (int i = 0; i < EMOJI_COUNT; i++) {
            EMOJI[i] = new String(Character.toChars(EMOJI_START + i));
        }
    }
}
