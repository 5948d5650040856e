package com.evnotec.xiaomaiquan.common.locationpicker;

import androidx.annotation.NonNull;

/**
 * 位置的点击事件
 */
public interface OnSimpleLocationPickListener {
    /**
     * 如果返回 true，在onSimpleLocationPick() 后，会自动 hide LocationPickerSearchDialog.
     *
     * @return 返回 true 则自动 hide
     */
    boolean onSimpleLocationPick(@NonNull SimpleLocation simpleLocation);
}
