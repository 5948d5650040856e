/*
 * Event telling EventBus subscribers whether an active network is usable.
 */
package com.evnotec.xiaomaiquan.net;

public class NetworkChangedEvent {
    public boolean isAvailable;
}
