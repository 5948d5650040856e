/*
 * Listens to device rotation through the system orientation sensor, keeps the last reported angle,
 * and notifies an optional listener on each update. The listener receives no arguments and calls
 * getOrientation to read the stored angle.
 */
package com.evnotec.xiaomaiquan.moudle.publish.record;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * 系统方向改变监听器
 */
public class OrientationDetector extends OrientationEventListener {
    private OrientationChangedListener listener;
    /**
     * The angle from the most recent sensor callback, in degrees as OrientationEventListener
     * reports it. It is 0 until the first event arrives.
     */
    int Orientation;

    public void setOrientationChangedListener(OrientationChangedListener listener) {
        this.listener = listener;
    }

    public OrientationDetector(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The angle is stored before the listener is notified, so getOrientation called from the
        // callback returns the new value.
        Orientation = orientation;
        if (listener != null) {
            listener.onOrientationChanged();
        }
    }

    public int getOrientation() {
        return Orientation;
    }

    public interface OrientationChangedListener {
        void onOrientationChanged();
    }
}
