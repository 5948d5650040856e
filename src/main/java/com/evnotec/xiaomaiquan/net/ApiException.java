/*
 * Exception carrying a numeric code and optional string data besides its message; codes 1000 to
 * 1999 mark errors whose message is meant for the user.
 */
package com.evnotec.xiaomaiquan.net;

public class ApiException extends Exception {

    private int mCode;

    /**
     * Null unless setData is called, as HttpTransformer does for codes from 2000 up.
     */
    private String mData;

    public ApiException(int code, String message) {
        super(message);

        mCode = code;
    }

    public ApiException(int code, String message, Throwable cause) {
        super(message, cause);

        mCode = code;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public boolean isRemindException() {
        // Inclusive bounds: 1000 and 1999 qualify, 2000 does not.
        return mCode >= 1000 && mCode <= 1999;
    }

    @Deprecated
    public boolean isNetError() {
        return mCode == RequestListener.ERROR_NET;
    }
}
