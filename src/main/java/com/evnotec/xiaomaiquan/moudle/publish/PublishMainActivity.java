/*
 * Hosts the publish screen, where a tab view switches between three fragments: words, video record
 * and voice. initData builds the fragment list and wires the tab, recording and dialog listeners.
 * Each tab change goes through changedfragment, which shows the chosen fragment and hides the
 * others, adding a fragment to the container the first time it is chosen. Audio is muted from
 * onCreate until onDestroy. The publish cache is cleared when the screen is created.
 */
package com.evnotec.xiaomaiquan.moudle.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.moudle.publish.fragment.AlivcSvideoRecordFragment;
import com.evnotec.xiaomaiquan.moudle.publish.fragment.PublishVoiceFragment;
import com.evnotec.xiaomaiquan.moudle.publish.fragment.PublishWordsFragment;
import com.evnotec.xiaomaiquan.moudle.publish.record.ShotModle;
import com.evnotec.xiaomaiquan.moudle.publish.util.PublishFetchManager;
import com.evnotec.xiaomaiquan.utils.AudioUtils;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.utils.finic.PublishFinic;
import com.evnotec.xiaomaiquan.widget.dialog.KqDialogSureCancel;
import com.evnotec.xiaomaiquan.widget.tab.PublishTabLayoutView;

import java.util.ArrayList;
import java.util.List;

public class PublishMainActivity extends XMLBaseActivity {
    private PublishTabLayoutView publish_view;

    private PublishWordsFragment publishWordsFragment;
    /**
     * The list order is the tab order: index 0 is words, 1 is video record, 2 is voice.
     * changedfragment uses the tab position directly as an index into this list.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Adds no extras or flags, so the context should be one that can start an activity without
     * FLAG_ACTIVITY_NEW_TASK, such as an Activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PublishMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved state is handed on, so the system restores no fragments; the tab set is rebuilt fresh.
        super.onCreate(null);
        SystemUiHelper.from(getWindow())
                .layoutStatusBar()
                .layoutStable()
                .setLightStatusBar(false)
                .apply();

        // Empties PublishFetchManager's cached content each time this screen is created.
        PublishFetchManager.getInstance().setCacheContent("");
        // Paired with the unmute in onDestroy.
        AudioUtils.muteAudio(true);

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_publish_main);
    }

    @Override
    protected void initView() {
        publish_view = (PublishTabLayoutView) getView(R.id.publish_view);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Registered here and removed again in onDestroy.
        PublishFinic.add(this);
        AlivcSvideoRecordFragment activity_alivcvideorecord = AlivcSvideoRecordFragment.startRecord(ShotModle.PUBLISH);
        PublishVoiceFragment voiceFragment = new PublishVoiceFragment();
        publishWordsFragment = new PublishWordsFragment();
        fragments.add(publishWordsFragment);
        fragments.add(activity_alivcvideorecord);
        fragments.add(voiceFragment);

        // Hides the tab bar while the voice fragment reports true and shows it again on false.
        voiceFragment.setOnIsRecordListener(new PublishVoiceFragment.OnIsRecordListener() {
            @Override
            public void OnBack(boolean record) {
                if (record) {
                    ViewUtils.hideView(publish_view);
                } else {
                    ViewUtils.showView(publish_view);
                }
            }
        });
        publish_view.setOnPublishTabSelectListener(new PublishTabLayoutView.OnPublishTabSelectListener() {
            @Override
            public void onSelect(int position) {
                // Any position other than 0 leaves the words tab. If the words fragment still
                // holds content, the switch waits for the dialog's answer.
                if(position != 0){
                    if(publishWordsFragment != null && publishWordsFragment.hasPublishContent()){
                        KqDialogSureCancel sureCancel = new KqDialogSureCancel(getContext());
                        sureCancel.setTitleText("你有未发布的内容，确认取消？")
                                .setLeftBlack()
                                .setSureText("确定")
                                .setSureListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The text is cleared before switching, so a later tab
                                        // change does not prompt again.
                                        publishWordsFragment.clearText();
                                        changedfragment(position);
                                        sureCancel.dismiss();
                                    }
                                })
                                .setCancelListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancelling moves the tab selection back to the words tab
                                        // (index 0).
                                        publish_view.setSelect(0);
                                        sureCancel.dismiss();
                                    }
                                })
                                .show();
                    }else{
                        changedfragment(position);
                    }

                }else{
                    changedfragment(position);
                }
            }
        });
        // Both listeners are registered before this call. If setSelect reports the change to its
        // listener, the record fragment at index 1 is the first one added.
        publish_view.setSelect(1);
        // Works like the voice listener: the tab bar is hidden while recorded pieces exist.
        activity_alivcvideorecord.setOnHasRecordPieceListener(new AlivcSvideoRecordFragment.OnHasRecordPieceListener() {
            @Override
            public void HasRecordPiece(boolean has) {
                if (has) {
                    ViewUtils.hideView(publish_view);
                } else {
                    ViewUtils.showView(publish_view);

                }

            }
        });

    }

    /**
     * Works in a single transaction. Example: on the first call with position 2, indices 0 and 1
     * are hidden if already added, and index 2 is added to container_layout. A later call with 2
     * shows it instead of adding it again. A position outside 0 to 2 hides every added fragment
     * and shows none.
     */
    public void changedfragment(int position) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (position == i) {
                if (fragment.isAdded()) {
                    transaction.show(fragment);
                } else {
                    transaction.add(R.id.container_layout, fragment);
                }

            } else {
                if (fragment.isAdded()) {
                    transaction.hide(fragment);
                }

            }
        }
        // commit() schedules the transaction, so the visibility changes are applied afterwards,
        // not during this call.
        transaction.commit();


    }

    @Override
    protected void initLinstener() {


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        PublishFinic.remove(this);
        // Restores the audio muted in onCreate.
        AudioUtils.muteAudio(false);
    }
}
