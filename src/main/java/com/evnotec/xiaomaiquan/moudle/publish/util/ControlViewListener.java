/*
 * Callbacks an implementer receives from recording controls: video or photo choice, photo taking,
 * record start, stop and readiness, a FlashType flash change, camera switch, a float rate,
 * filters, effects, music and navigation.
 */
package com.evnotec.xiaomaiquan.moudle.publish.util;

import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;

public interface ControlViewListener {

    void onVideoChoiceListener();

    void onPhotoChoiceListener();

    void onTakePhotoListener();

    void onBeautyFaceClick();

    void onLightSwitch(FlashType flashType);

    void onCameraSwitch();

    void onDeleteClick();

    void onNextClick();

    void onStartRecordClick();

    void onStopRecordClick();

    void onReadyRecordClick(boolean isReady);

    void onRateSelect(float value);

    void onBackClick();

    void onFilterClick();

    void onGifEffectClick();

    void onMusicClick();


}
