// Stand-in for com.github.chrisbanes.photoview (PhotoView 2.x): a small working replacement written from this app's calls.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {

    /**
     * A single tap anywhere on the view, at x/y in the view's coordinates.
     */
    void onViewTap(View view, float x, float y);
}
