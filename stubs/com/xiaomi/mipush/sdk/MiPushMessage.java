// Plain stand-in for the Xiaomi MiPush SDK (an outside push service that can't be had here).
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    private final String mTitle;
    private final String mDescription;
    private final String mContent;

    MiPushMessage(String title, String description, String content) {
        mTitle = title;
        mDescription = description;
        mContent = content;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + mTitle + ", description=" + mDescription + ", content=" + mContent + "}";
    }
}
