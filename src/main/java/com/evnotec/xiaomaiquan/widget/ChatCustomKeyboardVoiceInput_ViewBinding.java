/*
 * Connects a ChatCustomKeyboardVoiceInput's four view fields to children of a source view by id,
 * and clears them again on unbind.
 */
package com.evnotec.xiaomaiquan.widget;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;

public class ChatCustomKeyboardVoiceInput_ViewBinding implements Unbinder {
  private ChatCustomKeyboardVoiceInput target;

  @UiThread
  public ChatCustomKeyboardVoiceInput_ViewBinding(ChatCustomKeyboardVoiceInput target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or, for the typed lookups, if the view has another
    // type, naming the field in the message.
    target.mVoiceProgressImageView = Utils.findRequiredViewAsType(source, R.id.progress_voice_view, "field 'mVoiceProgressImageView'", VoiceProgressImageView.class);
    target.mVoicePlayTimeView = Utils.findRequiredViewAsType(source, R.id.play_time_view, "field 'mVoicePlayTimeView'", VoicePlayTimeView.class);
    target.mBtnClose = Utils.findRequiredView(source, R.id.btn_close, "field 'mBtnClose'");
    target.mBtnSelect = Utils.findRequiredView(source, R.id.btn_select, "field 'mBtnSelect'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatCustomKeyboardVoiceInput target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVoiceProgressImageView = null;
    target.mVoicePlayTimeView = null;
    target.mBtnClose = null;
    target.mBtnSelect = null;
  }
}
