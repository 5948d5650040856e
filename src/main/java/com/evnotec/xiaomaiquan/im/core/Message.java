/*
 * Holds one packet for the Netty client: an integer type code and a raw payload. It offers chained
 * setters and a compact text form that shows only the type and the payload length.
 */
package com.evnotec.xiaomaiquan.im.core;

import androidx.annotation.NonNull;

public class Message {
	public int type;
	public byte[] data;

    public Message setType(int type) {
        this.type = type;
        return this;
    }

    public Message setData(byte[] data) {
        this.data = data;
        return this;
    }

    /**
     * NettyClient packs these type codes into the frame header: the encoder shifts the type left
     * one bit, and the decoder recovers it from the low 12 header bits.
     */
    public static final int TYPE_INIT = 0;
    public static final int TYPE_CHAT_S = 1;
    public static final int TYPE_CHAT_R = 2;
    public static final int TYPE_MASS_CHAT_S = 3;
    public static final int TYPE_MASS_CHAT_R = 4;
    public static final int TYPE_RESPOND_CHAT = 5;
    public static final int TYPE_RESPOND_MASS_CHAT = 6;
    public static final int TYPE_PING = 7;
    public static final int TYPE_MSG_DATA = 8;
    public static final int TYPE_USER_INFO = 9;
    public static final int TYPE_IMAGE = 10;
    public static final int TYPE_VOICE = 11;
    public static final int TYPE_VIDEO = 12;
    public static final int TYPE_LOCATION = 13;
    public static final int TYPE_UGC = 14;
    public static final int TYPE_RESULT = 15;


    public String toShortString() {
        // Prints the payload length rather than its bytes, and prints "null" when no payload is
        // set.
        return "<type:" + type + ", data.length:" + ((data == null) ? "null" : data.length) + ">";
    }


    @Override
    @NonNull
    public String toString() {
        return toShortString();
    }
}
