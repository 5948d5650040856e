/*
 * Event whose startPublish flag asks subscribers to begin publishing.
 */
package com.evnotec.xiaomaiquan.moudle.publish.event;

public class PublishEvent {
    public boolean startPublish;
}
