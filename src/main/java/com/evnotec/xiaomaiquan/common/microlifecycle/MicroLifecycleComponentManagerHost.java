package com.evnotec.xiaomaiquan.common.microlifecycle;

import androidx.annotation.Nullable;

/**
 * Gives the items of a list the manager of their micro lifecycles (null once it is closed).
 */
public interface MicroLifecycleComponentManagerHost {

    @Nullable
    MicroLifecycleComponentManager getMicroLifecycleComponentManager();
}
