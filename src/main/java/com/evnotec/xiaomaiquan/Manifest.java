/*
 * Exposes one permission name string as a compile-time constant for other code to reference.
 */
package com.evnotec.xiaomaiquan;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.evnotec.xiaomaiquan.permission.MIPUSH_RECEIVE";
    }
}
