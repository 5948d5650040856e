/*
 * Mutable holder for one nullable SimpleLocation; the constructor, set() and get() all use the
 * same public field.
 */
package com.evnotec.xiaomaiquan.common.locationpicker;

import androidx.annotation.Nullable;

public class SimpleLocationWrapper {

    public SimpleLocationWrapper(@Nullable SimpleLocation simpleLocation) {
        this.simpleLocation = simpleLocation;
    }

    public SimpleLocation simpleLocation;

    public void set(@Nullable SimpleLocation simpleLocation) {
        this.simpleLocation = simpleLocation;
    }

    @Nullable
    public SimpleLocation get() {
        return this.simpleLocation;
    }

}
