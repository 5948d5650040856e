/*
 * Binds the four optional views of an ImageClassicUgcView (content text, video view, Lottie view
 * and visualizer) onto its fields, after the base binding has filled the shared SimpleUgcView
 * fields, and clears them again on unbind. Any of these fields stays null when the layout lacks
 * that id.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.visualizer.VisualizerView;

public class ImageClassicUgcView_ViewBinding extends SimpleUgcView_ViewBinding {
  private ImageClassicUgcView target;

  @UiThread
  public ImageClassicUgcView_ViewBinding(ImageClassicUgcView target) {
    // Passing the view as its own source means every id is searched within the view's own
    // hierarchy.
    this(target, target);
  }

  @UiThread
  public ImageClassicUgcView_ViewBinding(ImageClassicUgcView target, View source) {
    super(target, source);

    this.target = target;

    target.mUgcContentText = Utils.findOptionalViewAsType(source, R.id.ugc_content_text, "field 'mUgcContentText'", TextView.class);
    target.mVideoView = Utils.findOptionalViewAsType(source, R.id.video_view, "field 'mVideoView'", TXCloudVideoView.class);
    target.mVisualizerLottieView = Utils.findOptionalViewAsType(source, R.id.visualizer_lottie_view, "field 'mVisualizerLottieView'", LottieAnimationView.class);
    target.mVisualizerView = Utils.findOptionalViewAsType(source, R.id.visualizer_view, "field 'mVisualizerView'", VisualizerView.class);
  }

  @Override
  public void unbind() {
    ImageClassicUgcView target = this.target;
    // Target is nulled on the first call, so a second unbind throws instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUgcContentText = null;
    target.mVideoView = null;
    target.mVisualizerLottieView = null;
    target.mVisualizerView = null;

    // The base unbind runs last and clears the shared fields through its own separate target
    // reference.
    super.unbind();
  }
}
