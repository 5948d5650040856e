// Plain stand-in for the Aliyun short-video SDK's media parser (an FFmpeg parser that can't be had
// here). It reads GIF files only: value 3 is the duration in microseconds (frame delays, under
// 20 ms counted as 100 ms) and value 4 the frame count; other values and files give null.
package com.duanqu.transcode;

import java.io.FileInputStream;
import java.io.IOException;

import standin.media.SilentAudio;

public class NativeParser {

    private static final int VALUE_DURATION = 3;
    private static final int VALUE_FRAMES = 4;

    private long mDurationUs = -1;
    private int mFrames = -1;

    public int init(String path) {
        try {
            parseGif(SilentAudio.readAll(new FileInputStream(path)));
            return mFrames >= 0 ? 0 : -1;
        } catch (IOException | RuntimeException e) {
            mFrames = -1;
            return -1;
        }
    }

    public String getValue(int key) {
        if (mFrames < 0) {
            return null;
        }
        if (key == VALUE_DURATION) {
            return String.valueOf(mDurationUs);
        }
        return key == VALUE_FRAMES ? String.valueOf(mFrames) : null;
    }

    /** Stops parsing; values read afterwards are null. */
    public void release() {
        mFrames = -1;
    }

    public void dispose() {
        release();
    }

    private void parseGif(byte[] b) {
        if (b.length < 13 || b[0] != 'G' || b[1] != 'I' || b[2] != 'F') {
            return;
        }
        int i = 13 + ((b[10] & 0x80) != 0 ? 3 << ((b[10] & 7) + 1) : 0);
        int frames = 0;
        long durationUs = 0;
        int delayCs = 0;
        while (i < b.length && b[i] != 0x3b) {
            if (b[i] == 0x21) {
                if ((b[i + 1] & 0xff) == 0xf9) {
                    delayCs = (b[i + 4] & 0xff) | (b[i + 5] & 0xff) << 8;
                }
                i = skipSubBlocks(b, i + 2);
            } else if (b[i] == 0x2c) {
                int packed = b[i + 9] & 0xff;
                i += 10 + ((packed & 0x80) != 0 ? 3 << ((packed & 7) + 1) : 0);
                i = skipSubBlocks(b, i + 1);
                frames++;
                durationUs += (delayCs < 2 ? 10 : delayCs) * 10000L;
                delayCs = 0;
            } else {
                break;
            }
        }
        mFrames = frames;
        mDurationUs = durationUs;
    }

    private static int skipSubBlocks(byte[] b, int i) {
        while (i < b.length && b[i] != 0) {
            i += (b[i] & 0xff) + 1;
        }
        return i + 1;
    }
}
