/*
 * Binds the optional content text and video view of a VideoUgcView on top of the fields the parent
 * binding handles. The constructor binds after super, and unbind clears these fields before
 * handing over to the parent's unbind.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.evnotec.xiaomaiquan.R;

public class VideoUgcView_ViewBinding extends SimpleUgcView_ViewBinding {
  private VideoUgcView target;

  @UiThread
  public VideoUgcView_ViewBinding(VideoUgcView target) {
    this(target, target);
  }

  @UiThread
  public VideoUgcView_ViewBinding(VideoUgcView target, View source) {
    super(target, source);

    this.target = target;

    // findOptionalViewAsType leaves a field null when the layout lacks that id, so the view must
    // cope with either field being absent.
    target.mUgcContentText = Utils.findOptionalViewAsType(source, R.id.ugc_content_text, "field 'mUgcContentText'", TextView.class);
    target.mVideoView = Utils.findOptionalViewAsType(source, R.id.video_view, "field 'mVideoView'", TXCloudVideoView.class);
  }

  @Override
  public void unbind() {
    VideoUgcView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUgcContentText = null;
    target.mVideoView = null;

    super.unbind();
  }
}
