/*
 * Butter Knife binding for ChatCustomKeyboard. The constructor looks up five views by id in source
 * and writes them into the target's fields. unbind clears those fields and drops the target. The
 * one-argument constructor searches the target view itself.
 */
package com.evnotec.xiaomaiquan.widget;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;

import me.relex.circleindicator.CircleIndicator;

public class ChatCustomKeyboard_ViewBinding implements Unbinder {
  private ChatCustomKeyboard target;

  @UiThread
  public ChatCustomKeyboard_ViewBinding(ChatCustomKeyboard target) {
    this(target, target);
  }

  @UiThread
  public ChatCustomKeyboard_ViewBinding(ChatCustomKeyboard target, View source) {
    this.target = target;

    // findRequiredView throws, naming the quoted field, when the id is missing; the AsType calls
    // also cast to the given class.
    target.mBtnStartVoice = Utils.findRequiredView(source, R.id.btn_start_voice, "field 'mBtnStartVoice'");
    target.mPagerIndicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'mPagerIndicator'", CircleIndicator.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mPagerContainer = Utils.findRequiredView(source, R.id.pager_container, "field 'mPagerContainer'");
    target.mAudioContainer = Utils.findRequiredView(source, R.id.audio_container, "field 'mAudioContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatCustomKeyboard target = this.target;
    // unbind works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnStartVoice = null;
    target.mPagerIndicator = null;
    target.mPager = null;
    target.mPagerContainer = null;
    target.mAudioContainer = null;
  }
}
