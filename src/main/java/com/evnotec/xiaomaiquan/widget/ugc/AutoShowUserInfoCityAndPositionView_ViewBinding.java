/*
 * Wires the two optional text views of AutoShowUserInfoCityAndPositionView to children of a source
 * view by id, and unbind clears them again.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;

public class AutoShowUserInfoCityAndPositionView_ViewBinding implements Unbinder {

    private AutoShowUserInfoCityAndPositionView target;

    @UiThread
    public AutoShowUserInfoCityAndPositionView_ViewBinding(AutoShowUserInfoCityAndPositionView target) {
        // The single-argument form looks the views up within the target view itself.
        this(target, target);
    }

    @UiThread
    public AutoShowUserInfoCityAndPositionView_ViewBinding(AutoShowUserInfoCityAndPositionView target, View source) {
        this.target = target;

        // An optional lookup leaves the field null when the id is absent, rather than failing.
        target.mCityView = Utils.findOptionalViewAsType(source, R.id.city_text, "field 'mCityView'", TextView.class);
        target.mDistanceView = Utils.findOptionalViewAsType(source, R.id.distance_text, "field 'mDistanceView'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        AutoShowUserInfoCityAndPositionView target = this.target;
        // A second unbind fails fast, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCityView = null;
        target.mDistanceView = null;
    }

}
