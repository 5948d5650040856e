// Stand-in for com.scwang.smartrefresh.layout (SmartRefreshLayout 1.x): a small working replacement written from this app's calls.
package com.scwang.smartrefresh.layout.constant;

/**
 * How a header moves: Translate slides it in from above, following the pull.
 */
public enum SpinnerStyle {
    Translate
}
