/*
 * Immutable event holding the id of the user whose cached data changed.
 */
package com.evnotec.xiaomaiquan.localevent;

public class LocalEventUserCacheChanged {

    public final long targetUserId;

    public LocalEventUserCacheChanged(long targetUserId) {
        this.targetUserId = targetUserId;
    }
}
