// Plain stand-in for the Xiaomi MiPush SDK (an outside push service that can't be had here).
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {

    private final String mCommand;
    private final List<String> mArguments;
    private final long mResultCode;

    MiPushCommandMessage(String command, List<String> arguments, long resultCode) {
        mCommand = command;
        mArguments = arguments;
        mResultCode = resultCode;
    }

    public String getCommand() {
        return mCommand;
    }

    public List<String> getCommandArguments() {
        return mArguments;
    }

    public long getResultCode() {
        return mResultCode;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + mCommand + ", arguments=" + mArguments + ", resultCode=" + mResultCode + "}";
    }
}
