package com.evnotec.xiaomaiquan.widget.animator;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the scrolling album strip: images fade in and out a little slower than the
 * default, and a rebound item (change) is not cross-faded.
 */
public class AlbumItemAnimator extends DefaultItemAnimator {

    public AlbumItemAnimator() {
        setAddDuration(300);
        setRemoveDuration(300);
        setSupportsChangeAnimations(false);
    }
}
