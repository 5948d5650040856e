/*
 * Binds the caption and video views of a VideoClassicUgcView on top of the base bindings and nulls
 * them on unbind.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.evnotec.xiaomaiquan.R;

public class VideoClassicUgcView_ViewBinding extends SimpleUgcView_ViewBinding {
  private VideoClassicUgcView target;

  @UiThread
  public VideoClassicUgcView_ViewBinding(VideoClassicUgcView target) {
    this(target, target);
  }

  /**
   * Both lookups are optional: a missing id leaves the field null, which the view's null checks
   * allow.
   */
  @UiThread
  public VideoClassicUgcView_ViewBinding(VideoClassicUgcView target, View source) {
    super(target, source);

    this.target = target;

    target.mUgcContentText = Utils.findOptionalViewAsType(source, R.id.ugc_content_text, "field 'mUgcContentText'", TextView.class);
    target.mVideoView = Utils.findOptionalViewAsType(source, R.id.video_view, "field 'mVideoView'", TXCloudVideoView.class);
  }

  /**
   * Throws if called twice, since target is cleared before the fields are nulled.
   */
  @Override
  public void unbind() {
    VideoClassicUgcView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUgcContentText = null;
    target.mVideoView = null;

    super.unbind();
  }
}
