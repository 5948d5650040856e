/*
 * Binds the three optional child views of a TextUgcView after the base binding has run, and clears
 * them again on unbind.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.visualizer.VisualizerView;

public class TextUgcView_ViewBinding extends SimpleUgcView_ViewBinding {
  private TextUgcView target;

  @UiThread
  public TextUgcView_ViewBinding(TextUgcView target) {
    this(target, target);
  }

  /**
   * source is the view searched for the ids; the one-argument form searches the target itself.
   * Each lookup is optional, so a layout without one of the ids leaves that field null.
   */
  @UiThread
  public TextUgcView_ViewBinding(TextUgcView target, View source) {
    super(target, source);

    this.target = target;

    target.mUgcContentText = Utils.findOptionalViewAsType(source, R.id.ugc_content_text, "field 'mUgcContentText'", TextView.class);
    target.mVisualizerLottieView = Utils.findOptionalViewAsType(source, R.id.visualizer_lottie_view, "field 'mVisualizerLottieView'", LottieAnimationView.class);
    target.mVisualizerView = Utils.findOptionalViewAsType(source, R.id.visualizer_view, "field 'mVisualizerView'", VisualizerView.class);
  }

  /**
   * A second call throws IllegalStateException because target is nulled first; the subclass fields
   * are cleared before super.unbind().
   */
  @Override
  public void unbind() {
    TextUgcView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUgcContentText = null;
    target.mVisualizerLottieView = null;
    target.mVisualizerView = null;

    super.unbind();
  }
}
