/*
 * Binds the optional content text and circle visualizer of a VoiceClassicUgcView after the parent
 * binding's fields. unbind clears both fields and then delegates to the parent.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.visualizer.CircleVisualizerView;

public class VoiceClassicUgcView_ViewBinding extends SimpleUgcView_ViewBinding {
  private VoiceClassicUgcView target;

  @UiThread
  public VoiceClassicUgcView_ViewBinding(VoiceClassicUgcView target) {
    this(target, target);
  }

  @UiThread
  public VoiceClassicUgcView_ViewBinding(VoiceClassicUgcView target, View source) {
    super(target, source);

    this.target = target;

    // Either field ends up null if the inflated layout has no view with that id.
    target.mUgcContentText = Utils.findOptionalViewAsType(source, R.id.ugc_content_text, "field 'mUgcContentText'", TextView.class);
    target.mVisualizerView = Utils.findOptionalViewAsType(source, R.id.visualizer_view, "field 'mVisualizerView'", CircleVisualizerView.class);
  }

  @Override
  public void unbind() {
    VoiceClassicUgcView target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUgcContentText = null;
    target.mVisualizerView = null;

    super.unbind();
  }
}
