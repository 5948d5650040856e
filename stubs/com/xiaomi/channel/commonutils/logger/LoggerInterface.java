// Plain stand-in for the Xiaomi MiPush SDK (an outside push service that can't be had here).
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
