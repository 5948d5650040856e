/*
 * Binds the three optional views TextClassicUgcView declares (content text, Lottie view and
 * visualizer) on top of the shared SimpleUgcView fields, and clears them on unbind.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.visualizer.VisualizerView;

public class TextClassicUgcView_ViewBinding extends SimpleUgcView_ViewBinding {
  private TextClassicUgcView target;

  @UiThread
  public TextClassicUgcView_ViewBinding(TextClassicUgcView target) {
    // Uses the view itself as the root for every id lookup.
    this(target, target);
  }

  @UiThread
  public TextClassicUgcView_ViewBinding(TextClassicUgcView target, View source) {
    super(target, source);

    this.target = target;

    target.mUgcContentText = Utils.findOptionalViewAsType(source, R.id.ugc_content_text, "field 'mUgcContentText'", TextView.class);
    target.mVisualizerLottieView = Utils.findOptionalViewAsType(source, R.id.visualizer_lottie_view, "field 'mVisualizerLottieView'", LottieAnimationView.class);
    target.mVisualizerView = Utils.findOptionalViewAsType(source, R.id.visualizer_view, "field 'mVisualizerView'", VisualizerView.class);
  }

  @Override
  public void unbind() {
    TextClassicUgcView target = this.target;
    // A repeated unbind throws, because target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUgcContentText = null;
    target.mVisualizerLottieView = null;
    target.mVisualizerView = null;

    // The base fields are cleared last, through the base binding's own target reference.
    super.unbind();
  }
}
