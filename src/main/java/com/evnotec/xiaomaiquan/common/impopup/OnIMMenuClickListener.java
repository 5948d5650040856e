/*
 * Receives the text and zero-based index of a tapped popup item.
 */
package com.evnotec.xiaomaiquan.common.impopup;

public interface OnIMMenuClickListener {

    /**
     * 点击 menuItem 的回调
     */
    void onItemMenuClick(String menuText, int menuIndex);

}
