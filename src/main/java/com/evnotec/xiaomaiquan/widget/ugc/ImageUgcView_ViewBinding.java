/*
 * Binds ImageUgcView's content text, video view, Lottie view and visualizer fields after the base
 * binding has bound the shared SimpleUgcView fields, and reverses both on unbind. Every lookup
 * here is optional, which matches the null checks in ImageUgcView.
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

public class ImageUgcView_ViewBinding extends SimpleUgcView_ViewBinding {
  private ImageUgcView target;

  @UiThread
  public ImageUgcView_ViewBinding(ImageUgcView target) {
    // Using the view as its own source looks each id up inside its own hierarchy.
    this(target, target);
  }

  @UiThread
  public ImageUgcView_ViewBinding(ImageUgcView target, View source) {
    super(target, source);

    this.target = target;

    target.mUgcContentText = Utils.findOptionalViewAsType(source, R.id.ugc_content_text, "field 'mUgcContentText'", TextView.class);
    target.mVideoView = Utils.findOptionalViewAsType(source, R.id.video_view, "field 'mVideoView'", TXCloudVideoView.class);
    target.mVisualizerLottieView = Utils.findOptionalViewAsType(source, R.id.visualizer_lottie_view, "field 'mVisualizerLottieView'", LottieAnimationView.class);
    target.mVisualizerView = Utils.findOptionalViewAsType(source, R.id.visualizer_view, "field 'mVisualizerView'", VisualizerView.class);
  }

  @Override
  public void unbind() {
    ImageUgcView target = this.target;
    // Clearing target before nulling the fields makes a repeated unbind fail at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUgcContentText = null;
    target.mVideoView = null;
    target.mVisualizerLottieView = null;
    target.mVisualizerView = null;

    // Base fields are cleared after this class's own, through the base's separate target
    // reference.
    super.unbind();
  }
}
