/*
 * Constants for the card-swipe code: default scale, maximum tilt in degrees, shown card count, and
 * direction codes passed to swipe listeners.
 */
package com.evnotec.xiaomaiquan.moudle.meet.view.layoutmanager;

public class CardConfig {

    public static final float DEFAULT_SCALE = 0.1f;


    public static final float DEFAULT_ROTATE_DEGREE = 15f;
    public static final int DEFAULT_SHOW_ITEM = 3;


    public static final int SWIPED_LEFT = 1;

    public static final int SWIPED_RIGHT = 4;

    public static final int SWIPING_LEFT = 4;

    public static final int SWIPING_RIGHT = 8;

}
