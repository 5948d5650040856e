// Stand-in for com.scwang.smartrefresh.layout (SmartRefreshLayout 1.x): a small working replacement written from this app's calls.
package com.scwang.smartrefresh.layout.api;

/**
 * Handed to a header when it is measured; the app's headers keep nothing from it.
 */
public interface RefreshKernel {
}
