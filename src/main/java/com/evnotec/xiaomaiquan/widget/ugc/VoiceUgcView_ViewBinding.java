/*
 * Binds the optional content text and circle visualizer of a VoiceUgcView after its parent
 * binding. unbind nulls them before the parent clears its own fields.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.visualizer.CircleVisualizerView;

public class VoiceUgcView_ViewBinding extends SimpleUgcView_ViewBinding {
  private VoiceUgcView target;

  @UiThread
  public VoiceUgcView_ViewBinding(VoiceUgcView target) {
    this(target, target);
  }

  @UiThread
  public VoiceUgcView_ViewBinding(VoiceUgcView target, View source) {
    super(target, source);

    this.target = target;

    // findOptionalViewAsType returns null for an id missing from the layout, which matches the
    // @Nullable fields.
    target.mUgcContentText = Utils.findOptionalViewAsType(source, R.id.ugc_content_text, "field 'mUgcContentText'", TextView.class);
    target.mVisualizerView = Utils.findOptionalViewAsType(source, R.id.visualizer_view, "field 'mVisualizerView'", CircleVisualizerView.class);
  }

  @Override
  public void unbind() {
    VoiceUgcView target = this.target;
    // Calling unbind twice throws, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUgcContentText = null;
    target.mVisualizerView = null;

    super.unbind();
  }
}
