/*
 * ControlView callbacks drive the flow: a start press opens the camera if needed and starts a
 * MediaRecorder. A stop press, or the 50 ms tick reaching the maximum, ends that recorder and
 * appends a Piece. Next, or a stop in chat mode, joins the pieces with MediaExtractor and
 * MediaMuxer. A non-null mMediaRecorder is the shared is-recording state that most handlers check
 * first, and mPieces plus the live recorder's start time give the total on the timeline. The
 * camera opens only after startPreview, and its preview begins once the SurfaceHolder callback has
 * supplied a surface, in either order; set max and min time before recording, since both default
 * to 0.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.idonans.lang.util.DimenUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.imagepicker2.ImageData;
import com.evnotec.xiaomaiquan.common.imagepicker2.ImagePicker2Dialog;
import com.evnotec.xiaomaiquan.common.mediapicker.MediaData;
import com.evnotec.xiaomaiquan.common.mediapicker.MediaPickerDialog;
import com.evnotec.xiaomaiquan.common.videopicker.VideoData;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.PictureBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.RecordState;
import com.evnotec.xiaomaiquan.moudle.publish.fragment.PublishMusicDialog;
import com.evnotec.xiaomaiquan.moudle.publish.record.ShotModle;
import com.evnotec.xiaomaiquan.moudle.publish.util.ControlViewListener;
import com.evnotec.xiaomaiquan.moudle.publish.util.FastClickUtil;
import com.evnotec.xiaomaiquan.moudle.publish.util.MusicSelectListener;
import com.evnotec.xiaomaiquan.moudle.publish.util.TimeFormatterUtils;
import com.evnotec.xiaomaiquan.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The recorder screen: camera preview, the record controls (ControlView) and a timeline. Video is
 * recorded in pieces (one per start/stop) with the platform Camera and MediaRecorder; the total
 * stops at the maximum time and can be completed once it reaches the minimum, when the pieces are
 * joined into one mp4 for OnFinishListener. Filter and beauty choices are kept for their dialogs;
 * the plain camera preview does not render them.
 */
public class AliyunSVideoRecordView extends FrameLayout implements ControlViewListener, SurfaceHolder.Callback {

    /**
     * Indexed by mResolutionMode, clamped in startRecording: mode 2 records at height 540, and a
     * mode of 7 or -1 takes the nearest end (720 or 360).
     */
    private static final int[] RESOLUTION_HEIGHTS = {360, 480, 540, 720};
    /**
     * Interval between mTick runs, so the timeline and time text refresh about twenty times a
     * second while recording.
     */
    private static final long TICK_MS = 50L;

    public interface OnBackClickListener {
        void onClick();
    }

    public interface OnFinishListener {
        /**
         * The joined recording and its length in ms.
         */
        void onComplete(String outputPath, int duration);

        /**
         * Called from the camera's JPEG callback with the saved file's path and its pixel size,
         * read from the file header.
         */
        void onPictureComplete(PictureBean pictureBean);
    }

    /**
     * Given true as soon as a piece starts recording, and the current non-emptiness of the piece
     * list after each stop, delete or reset.
     */
    public interface OnHasRecordPieceListener {
        void HasRecordPiece(boolean hasRecordPiece);
    }

    /**
     * Called from the picker dialogs: onImageChoice only with a non-empty list, onVideoChoice only
     * with the video items of a pick, never empty.
     */
    public interface OnResourceChoiceListener {
        void onImageChoice(List<ImageData.ImageInfo> list);

        void onVideoChoice(List<VideoData.VideoInfo> list);
    }

    /**
     * One finished segment: its file, its counted length in ms (capped so the sum of all pieces
     * never passes the maximum), and the rotation it was written with, which joinPieces reads.
     */
    private static class Piece {
        final String path;
        final long duration;
        final int orientationHint;

        Piece(String path, long duration, int orientationHint) {
            this.path = path;
            this.duration = duration;
            this.orientationHint = orientationHint;
        }
    }

    private final SurfaceView mSurfaceView;
    private final RecordTimelineView mTimelineView;
    private final ControlView mControlView;

    private Activity mActivity;
    private int mGop;
    private int mBitrate;
    private int mMinRecordTime;
    private int mMaxRecordTime;
    private int mRatioMode;
    private int mResolutionMode;
    private VideoQuality mVideoQuality;
    private VideoCodecs mVideoCodec;
    private ShotModle mShotModle = ShotModle.PUBLISH;
    private boolean mRecordMute;

    private OnBackClickListener mBackClickListener;
    private OnFinishListener mCompleteListener;
    private OnHasRecordPieceListener mOnHasRecordPieceListener;
    private OnResourceChoiceListener mOnResourceChoiceListener;
    private MusicSelectListener mOnMusicSelectListener;

    private CameraType mCameraType = CameraType.FRONT;
    private FlashType mFlashType = FlashType.OFF;
    private MusicFileBean mMusic;
    private int mBeautyLevel = 50;
    private int mFilterPosition;

    private SurfaceHolder mSurfaceHolder;
    /**
     * Set by startPreview and cleared by stopPreview; surfaceCreated and onCameraSwitch reopen the
     * camera only while it is set.
     */
    private boolean mPreviewRequested;
    /**
     * Non-null while the camera is open; openCamera returns at once when it is already set.
     */
    private Camera mCamera;
    private int mCameraId = -1;
    /**
     * Non-null exactly while a piece is being recorded: set only after start() succeeds and
     * cleared first thing in stopRecording.
     */
    private MediaRecorder mMediaRecorder;
    private String mRecordingPath;
    /**
     * Taken from elapsedRealtime, so the live piece's length does not jump when the wall clock is
     * changed.
     */
    private long mRecordingStartTime;
    private int mRecordingOrientationHint;
    /**
     * Finished pieces in recording order; their files stay in the cache dir until deleteAllPart or
     * onDeleteClick removes them.
     */
    private final List<Piece> mPieces = new ArrayList<>();

    /**
     * Posted on this view's handler while recording; once the total reaches the max it stops as if
     * the user had pressed stop, e.g. with max 15000 and 14980 ms recorded, the next tick about 50
     * ms later ends the piece.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Once recording has ended there is nothing to refresh, and returning without
            // reposting ends the loop.
            if (mMediaRecorder == null) {
                return;
            }
            updateTime();
            if (getTotalDuration() >= mMaxRecordTime) {
                onStopRecordClick();
                // The user did not press stop, so the button is moved to the stopped state here.
                mControlView.setRecordState(RecordState.STOP);
            } else {
                postDelayed(this, TICK_MS);
            }
        }
    };

    public AliyunSVideoRecordView(Context context) {
        this(context, null);
    }

    /**
     * Children are stacked in add order: preview at the back, controls over it, and the 4 dp
     * timeline strip drawn last at the top edge, above the controls.
     */
    public AliyunSVideoRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        // surfaceCreated then opens or starts the preview even when startPreview was called before
        // the surface existed.
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mControlView = new ControlView(context);
        mControlView.setControlViewListener(this);
        addView(mControlView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTimelineView = new RecordTimelineView(context);
        mTimelineView.setColor(R.color.C57F3DE, R.color.colorPrimary, R.color.white, R.color.CCCFFFFFF);
        addView(mTimelineView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dp2px(4)));
    }

    /**
     * Needed by the music, photo, video, beauty and filter handlers; without it those clicks
     * return at once (beauty and filter also need a FragmentActivity, video a LifecycleOwner).
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setGop(int gop) {
        mGop = gop;
    }

    /**
     * Read as kbps, since startRecording multiplies it by 1000; 0 or less falls back to
     * width*height*4 bits per second.
     */
    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    /**
     * Longest total recording, ms; recording stops when it is reached.
     */
    public void setMaxRecordTime(int maxRecordTime) {
        // Until this is set the max is 0, and onStartRecordClick then returns at once because a
        // total of 0 already reaches it.
        mMaxRecordTime = maxRecordTime;
        mTimelineView.setMaxDuration(maxRecordTime);
    }

    /**
     * Shortest total recording that can be completed, ms.
     */
    public void setMinRecordTime(int minRecordTime) {
        // Left at 0, any non-empty recording can be completed.
        mMinRecordTime = minRecordTime;
        mTimelineView.setMinDuration(minRecordTime);
    }

    public void setRatioMode(int ratioMode) {
        mRatioMode = ratioMode;
    }

    public void setResolutionMode(int resolutionMode) {
        mResolutionMode = resolutionMode;
    }

    public void setVideoQuality(VideoQuality videoQuality) {
        mVideoQuality = videoQuality;
    }

    public void setVideoCodec(VideoCodecs videoCodec) {
        mVideoCodec = videoCodec;
    }

    public void setShotModle(ShotModle shotModle) {
        // Null falls back to PUBLISH; in CHAT mode each stop finishes or discards the whole
        // recording at once.
        mShotModle = shotModle == null ? ShotModle.PUBLISH : shotModle;
        mControlView.setShotModle(mShotModle);
    }

    public void setNeedClip(boolean needClip) {
        mControlView.setNeedClip(needClip);
    }

    /**
     * Pieces recorded from now on have no sound while muted (e.g. during a phone call).
     */
    public void setRecordMute(boolean recordMute) {
        // Read only when a piece starts, so a piece already under way keeps its audio track.
        mRecordMute = recordMute;
    }

    public void setBackClickListener(OnBackClickListener listener) {
        mBackClickListener = listener;
    }

    public void setCompleteListener(OnFinishListener listener) {
        mCompleteListener = listener;
    }

    public void setOnHasRecordPieceListener(OnHasRecordPieceListener listener) {
        mOnHasRecordPieceListener = listener;
    }

    public void setOnResourceChoiceListener(OnResourceChoiceListener listener) {
        mOnResourceChoiceListener = listener;
    }

    public void setOnMusicSelectListener(MusicSelectListener listener) {
        mOnMusicSelectListener = listener;
    }

    /**
     * Whether a background music was chosen for this recording.
     */
    public boolean isHasMusic() {
        return mMusic != null;
    }

    /**
     * Finished pieces plus, while recording, the time since the live piece began, e.g. pieces of
     * 3000 and 2500 ms with 1200 ms live give 6700.
     */
    private long getTotalDuration() {
        long total = 0;
        for (Piece piece : mPieces) {
            total += piece.duration;
        }
        if (mMediaRecorder != null) {
            total += SystemClock.elapsedRealtime() - mRecordingStartTime;
        }
        return total;
    }

    private void updateTime() {
        long total = getTotalDuration();
        // Clamped before the int cast so a very large total cannot wrap to a negative value.
        mTimelineView.setDuration((int) Math.min(total, Integer.MAX_VALUE));
        mControlView.setRecordTime(TimeFormatterUtils.formatTime(total));
        // Complete is offered only when stopped, with at least one piece and the minimum reached.
        mControlView.setCompleteEnable(mMediaRecorder == null && !mPieces.isEmpty() && total >= mMinRecordTime);
    }

    /**
     * The one place that pushes the piece state to the controls, the time display and the listener
     * after the list changes.
     */
    private void notifyHasRecordPiece() {
        boolean hasPiece = !mPieces.isEmpty();
        mControlView.setHasRecordPiece(hasPiece);
        updateTime();
        if (mOnHasRecordPieceListener != null) {
            mOnHasRecordPieceListener.HasRecordPiece(hasPiece);
        }
    }

    // ---- life cycle

    public void onResume() {
        // Only restores the control icons; the camera is opened by startPreview or surfaceCreated.
        mControlView.setCameraType(mCameraType);
        mControlView.setFlashType(mFlashType);
    }

    /**
     * Ends a running piece, keeping it if it finished, and shows the stopped state; the camera
     * stays open here.
     */
    public void onPause() {
        if (mMediaRecorder != null) {
            stopRecording();
            mControlView.setRecordState(RecordState.STOP);
            notifyHasRecordPiece();
        }
    }

    public void onStop() {
        onPause();
    }

    public void startPreview() {
        mPreviewRequested = true;
        openCamera();
    }

    public void stopPreview() {
        mPreviewRequested = false;
        releaseCamera();
    }

    /**
     * Also ends a running piece through releaseCamera; the pieces and their files are kept.
     */
    public void destroyRecorder() {
        removeCallbacks(mTick);
        stopPreview();
    }

    /**
     * Deletes every recorded piece.
     */
    public void deleteAllPart() {
        // Files are deleted first, then the list is cleared, and the listeners learn there are no
        // pieces.
        for (Piece piece : mPieces) {
            new File(piece.path).delete();
        }
        mPieces.clear();
        notifyHasRecordPiece();
    }

    /**
     * Covers both orders: a camera opened before the surface gets its preview now, and a
     * startPreview called before the surface existed opens the camera now.
     */
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mCamera != null) {
            startCameraPreview();
        } else if (mPreviewRequested) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Both the recorder and the preview use this surface, so a running piece is ended and the
     * camera released before it goes. mPreviewRequested stays set, so the next surfaceCreated
     * reopens the camera.
     */
    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        mSurfaceHolder = null;
        onPause();
        releaseCamera();
    }

    // ---- camera and recorder

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            // Picks the first camera with the wanted facing; if none matches, id 0 stays, so a
            // device with only a back camera opens it even when FRONT is chosen.
            int facing = mCameraType == CameraType.BACK ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            mCameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    mCameraId = i;
                    break;
                }
            }
            mCamera = Camera.open(mCameraId);
            // A fixed 90 degrees, not computed from the display's rotation.
            mCamera.setDisplayOrientation(90);
            applyFlash();
        } catch (Throwable e) {
            // Any failure, including a device with no cameras, leaves mCamera null, and
            // startRecording reports that with a toast.
            Timber.e(e, "open camera fail");
            releaseCamera();
            return;
        }
        // Outside the try, so a failed preview start does not close the camera.
        startCameraPreview();
    }

    /**
     * The preview starts once both the camera and the surface are there.
     */
    private void startCameraPreview() {
        if (mCamera == null || mSurfaceHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (Throwable e) {
            Timber.e(e, "start preview fail");
        }
    }

    /**
     * A running piece is stopped first, because stopRecording relocks the camera and needs it
     * still open.
     */
    private void releaseCamera() {
        if (mMediaRecorder != null) {
            stopRecording();
        }
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (Throwable e) {
                Timber.e(e);
            }
            mCamera = null;
        }
    }

    private void applyFlash() {
        // Torch is driven only on the back camera; on FRONT the chosen mode is kept and applied
        // when a switch back runs openCamera.
        if (mCamera == null || mCameraType != CameraType.BACK) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            // TORCH keeps the light on continuously, as video needs.
            parameters.setFlashMode(mFlashType == FlashType.ON ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    private boolean startRecording() {
        openCamera();
        if (mCamera == null) {
            ToastUtils.showShortToast("无法打开相机");
            return false;
        }
        // Width is 16:9 of the height, rounded down to an even number: 360→640, 480→852 (853 made
        // even), 540→960, 720→1280.
        int height = RESOLUTION_HEIGHTS[Math.max(0, Math.min(mResolutionMode, RESOLUTION_HEIGHTS.length - 1))];
        int width = height * 16 / 9 / 2 * 2;
        // Written as the file's rotation metadata and kept on the piece for joinPieces.
        mRecordingOrientationHint = mCameraType == CameraType.FRONT ? 270 : 90;
        mRecordingPath = new File(getContext().getCacheDir(), "record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        MediaRecorder recorder = new MediaRecorder();
        try {
            // The camera must be unlocked before MediaRecorder can take it; every path after this
            // relocks it.
            mCamera.unlock();
            recorder.setCamera(mCamera);
            // Muted pieces skip both the audio source and the audio encoder. The setters follow
            // MediaRecorder's required order: sources, then format, then encoder settings, then
            // prepare and start.
            if (!mRecordMute) {
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoFrameRate(30);
            recorder.setVideoSize(width, height);
            // E.g. with no bitrate set at 1280x720, this gives 1280*720*4 = 3686400 bps.
            recorder.setVideoEncodingBitRate(mBitrate > 0 ? mBitrate * 1000 : width * height * 4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (!mRecordMute) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setOrientationHint(mRecordingOrientationHint);
            recorder.setOutputFile(mRecordingPath);
            if (mSurfaceHolder != null) {
                recorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            }
            recorder.prepare();
            recorder.start();
        } catch (Throwable e) {
            // Partial setup is undone: the recorder is released and the camera relocked so preview
            // continues, and no piece is added.
            Timber.e(e, "start recording fail");
            recorder.release();
            relockCamera();
            ToastUtils.showShortToast("录制失败");
            return false;
        }
        // Assigned only after start() succeeded, and the start time is taken after it.
        mMediaRecorder = recorder;
        mRecordingStartTime = SystemClock.elapsedRealtime();
        post(mTick);
        return true;
    }

    /**
     * Ends the current piece; a piece that fails to finish (too short) is dropped.
     */
    private void stopRecording() {
        // The tick is cancelled first, so it cannot run against a recorder being torn down.
        removeCallbacks(mTick);
        MediaRecorder recorder = mMediaRecorder;
        if (recorder == null) {
            return;
        }
        // Cleared before getTotalDuration below, so that call counts only finished pieces.
        mMediaRecorder = null;
        // Caps the piece to what is left of the maximum, so a late tick cannot push the total past
        // it: max 15000, earlier pieces 12000 and 3040 ms live give 3000.
        long duration = Math.min(SystemClock.elapsedRealtime() - mRecordingStartTime, mMaxRecordTime - getTotalDuration());
        try {
            // MediaRecorder.stop throws when nothing valid was written; the file is then deleted
            // and no piece is added.
            recorder.stop();
            mPieces.add(new Piece(mRecordingPath, duration, mRecordingOrientationHint));
        } catch (Throwable e) {
            Timber.e(e, "stop recording fail");
            new File(mRecordingPath).delete();
        } finally {
            // Runs on both paths, so the camera is relocked and the control shows it is not
            // recording.
            recorder.release();
            relockCamera();
            mControlView.setRecording(false);
        }
    }

    /**
     * Takes the camera back from MediaRecorder so the preview and a later unlock work; does
     * nothing once the camera has been released.
     */
    private void relockCamera() {
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (Throwable e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Joins the pieces (their video and audio tracks, one after the other) into one mp4.
     */
    private String joinPieces() throws Exception {
        // A single piece is handed out without remuxing, and its path stays in the piece list.
        if (mPieces.size() == 1) {
            return mPieces.get(0).path;
        }
        String output = new File(getContext().getCacheDir(), "record_joined_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        // All muxer tracks must be added before start() and samples written only after it, which
        // is why the first piece sets up the tracks.
        MediaMuxer muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            // The output carries one rotation, taken from the first piece.
            muxer.setOrientationHint(mPieces.get(0).orientationHint);
            int videoTrack = -1;
            int audioTrack = -1;
            long offsetUs = 0;
            // Reused for every sample of every piece.
            ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int p = 0; p < mPieces.size(); p++) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(mPieces.get(p).path);
                    // Maps this piece's track index to the muxer track of the same kind (video or
                    // not).
                    int[] targets = new int[extractor.getTrackCount()];
                    for (int i = 0; i < targets.length; i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        boolean video = mime != null && mime.startsWith("video/");
                        // Muxer tracks come only from the first piece's formats; later pieces are
                        // matched to them by kind.
                        if (p == 0) {
                            int track = muxer.addTrack(format);
                            if (video) {
                                videoTrack = track;
                            } else {
                                audioTrack = track;
                            }
                        }
                        targets[i] = video ? videoTrack : audioTrack;
                        extractor.selectTrack(i);
                    }
                    if (p == 0) {
                        muxer.start();
                    }
                    long lastUs = 0;
                    while (true) {
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            break;
                        }
                        int target = targets[extractor.getSampleTrackIndex()];
                        // -1 when the first piece had no track of that kind: if the first piece
                        // was recorded muted and a later one was not, that later audio is skipped.
                        if (target >= 0) {
                            // Each sample is shifted by the length of the pieces before it, so
                            // timestamps keep rising across pieces.
                            info.set(0, size, offsetUs + extractor.getSampleTime(), extractor.getSampleFlags());
                            muxer.writeSampleData(target, buffer, info);
                        }
                        lastUs = Math.max(lastUs, extractor.getSampleTime());
                        extractor.advance();
                    }
                    // The offset grows by the larger of the last sample time and the counted
                    // duration, plus 33000 us, about one frame at 30 fps. E.g. a 2000 ms piece
                    // with its last sample at 1966000 us moves the offset by 2033000.
                    offsetUs += Math.max(lastUs, mPieces.get(p).duration * 1000) + 33000;
                } finally {
                    extractor.release();
                }
            }
            muxer.stop();
        } finally {
            muxer.release();
        }
        return output;
    }

    private void finishRecording() {
        // Read before joining; callers only get here with no recorder running, so it is the sum of
        // the finished pieces.
        long total = getTotalDuration();
        // The join runs on the calling thread; on failure the listener is not called and only a
        // toast is shown.
        try {
            String output = joinPieces();
            if (mCompleteListener != null) {
                mCompleteListener.onComplete(output, (int) total);
            }
        } catch (Throwable e) {
            Timber.e(e, "join record pieces fail");
            ToastUtils.showShortToast("视频合成失败");
        }
    }

    // ---- ControlViewListener

    @Override
    public void onStartRecordClick() {
        // Ignored while recording, or once the maximum is used up.
        if (mMediaRecorder != null || getTotalDuration() >= mMaxRecordTime) {
            return;
        }
        if (startRecording()) {
            mControlView.setRecording(true);
            mControlView.setRecordState(RecordState.RECORDING);
            if (mOnHasRecordPieceListener != null) {
                // Told true right away, before any piece has finished.
                mOnHasRecordPieceListener.HasRecordPiece(true);
            }
        }
    }

    @Override
    public void onStopRecordClick() {
        stopRecording();
        notifyHasRecordPiece();
        if (mShotModle == ShotModle.CHAT && !mPieces.isEmpty()) {
            // chat: a long press records one video, which is used at once
            if (getTotalDuration() >= mMinRecordTime) {
                finishRecording();
            } else {
                // E.g. min 1000 and a 600 ms press: a toast, and every piece is deleted instead of
                // being kept for another press.
                ToastUtils.showShortToast("录制时间太短");
                deleteAllPart();
            }
        }
    }

    @Override
    public void onDeleteClick() {
        // Only the last finished piece can be removed, and never during recording.
        if (mMediaRecorder != null || mPieces.isEmpty()) {
            return;
        }
        Piece last = mPieces.remove(mPieces.size() - 1);
        new File(last.path).delete();
        notifyHasRecordPiece();
    }

    @Override
    public void onNextClick() {
        if (mMediaRecorder != null || mPieces.isEmpty()) {
            return;
        }
        if (getTotalDuration() < mMinRecordTime) {
            // mMinRecordTime / 1000 truncates, so a 2500 ms minimum is shown as 2.
            ToastUtils.showShortToast("录制时间不能少于" + mMinRecordTime / 1000 + "秒");
            return;
        }
        finishRecording();
    }

    @Override
    public void onBackClick() {
        if (mBackClickListener != null) {
            mBackClickListener.onClick();
        }
    }

    @Override
    public void onCameraSwitch() {
        FastClickUtil.markOtherClick();
        // Refused during recording, since the recorder holds the camera.
        if (mMediaRecorder != null) {
            return;
        }
        mCameraType = mCameraType == CameraType.FRONT ? CameraType.BACK : CameraType.FRONT;
        mControlView.setCameraType(mCameraType);
        // The camera closes and reopens with the other facing; with no preview requested it stays
        // closed until startPreview.
        releaseCamera();
        if (mPreviewRequested) {
            openCamera();
        }
    }

    @Override
    public void onLightSwitch(FlashType flashType) {
        FastClickUtil.markOtherClick();
        // Stored even on the front camera, where applyFlash does nothing until a switch back.
        mFlashType = flashType;
        applyFlash();
    }

    @Override
    public void onTakePhotoListener() {
        if (mCamera == null) {
            return;
        }
        try {
            // Only the JPEG callback is given; the bytes are saved as received.
            mCamera.takePicture(null, null, (data, camera) -> {
                try {
                    File file = new File(getContext().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Reads only the size from the header, without decoding the pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    PictureBean pictureBean = new PictureBean();
                    pictureBean.path = file.getAbsolutePath();
                    pictureBean.width = options.outWidth;
                    pictureBean.height = options.outHeight;
                    // takePicture stops the preview, so it is restarted before the listener runs.
                    camera.startPreview();
                    if (mCompleteListener != null) {
                        mCompleteListener.onPictureComplete(pictureBean);
                    }
                } catch (Throwable e) {
                    Timber.e(e, "save photo fail");
                }
            });
        } catch (Throwable e) {
            Timber.e(e, "take photo fail");
        }
    }

    private FragmentActivity getFragmentActivity() {
        return mActivity instanceof FragmentActivity ? (FragmentActivity) mActivity : null;
    }

    @Override
    public void onBeautyFaceClick() {
        FastClickUtil.markOtherClick();
        FragmentActivity activity = getFragmentActivity();
        if (activity == null) {
            return;
        }
        BeautyFaceDialog dialog = new BeautyFaceDialog();
        // The dialog opens at the last chosen level, 50 before any change, and the lambda only
        // stores the new level.
        dialog.setBeautyProgress(mBeautyLevel);
        dialog.setProgressChangeListener(progress -> mBeautyLevel = progress);
        dialog.show(activity.getSupportFragmentManager(), "beauty");
    }

    @Override
    public void onFilterClick() {
        FastClickUtil.markOtherClick();
        FragmentActivity activity = getFragmentActivity();
        if (activity == null) {
            return;
        }
        FilterDialog dialog = new FilterDialog();
        // Opens at the last chosen position, 0 at first, and the lambda only stores the new
        // position.
        dialog.setFilterPosition(mFilterPosition);
        dialog.setOnFilterListItemClickListener((info, position) -> mFilterPosition = position);
        dialog.show(activity.getSupportFragmentManager(), "filter");
    }

    @Override
    public void onMusicClick() {
        FastClickUtil.markOtherClick();
        if (mActivity == null) {
            return;
        }
        PublishMusicDialog dialog = new PublishMusicDialog(mActivity, (ViewGroup) mActivity.findViewById(android.R.id.content));
        dialog.setMusicSelectListener((music, startTime) -> {
            mMusic = music;
            // A null pick clears the music, and isHasMusic then returns false.
            mControlView.setMusicText(music == null ? null : music.title);
            if (mOnMusicSelectListener != null) {
                mOnMusicSelectListener.onMusicSelect(music, startTime);
            }
        });
        dialog.show();
    }

    @Override
    public void onPhotoChoiceListener() {
        FastClickUtil.markOtherClick();
        if (mActivity == null) {
            return;
        }
        ImagePicker2Dialog dialog = new ImagePicker2Dialog(mActivity, (ViewGroup) mActivity.findViewById(android.R.id.content), true);
        dialog.setOnImagePickListener(imageInfoList -> {
            // An empty pick is not forwarded, but the callback still returns true.
            if (mOnResourceChoiceListener != null && !imageInfoList.isEmpty()) {
                mOnResourceChoiceListener.onImageChoice(imageInfoList);
            }
            return true;
        });
        dialog.show();
    }

    @Override
    public void onVideoChoiceListener() {
        FastClickUtil.markOtherClick();
        if (!(mActivity instanceof LifecycleOwner)) {
            return;
        }
        MediaPickerDialog dialog = new MediaPickerDialog(((LifecycleOwner) mActivity).getLifecycle(), mActivity,
                (ViewGroup) mActivity.findViewById(android.R.id.content));
        dialog.setOnMediaPickListener(mediaInfoList -> {
            // Only video items are kept and copied into VideoData.VideoInfo, with the video's own
            // path also used as its thumbnail path.
            List<VideoData.VideoInfo> videos = new ArrayList<>();
            for (MediaData.MediaInfo mediaInfo : mediaInfoList) {
                if (mediaInfo.isVideoMimeType()) {
                    VideoData.VideoInfo video = new VideoData.VideoInfo();
                    video.id = mediaInfo.id;
                    video.path = mediaInfo.path;
                    video.title = mediaInfo.title;
                    video.mimeType = mediaInfo.mimeType;
                    video.duration = (int) mediaInfo.duration;
                    video.addTime = mediaInfo.addTime;
                    video.thumbnailPath = mediaInfo.path;
                    videos.add(video);
                }
            }
            // When the pick holds no video, a toast is shown, false is returned and the listener
            // is not called.
            if (videos.isEmpty()) {
                ToastUtils.showShortToast("请选择视频");
                return false;
            }
            if (mOnResourceChoiceListener != null) {
                mOnResourceChoiceListener.onVideoChoice(videos);
            }
            return true;
        });
        dialog.show();
    }

    @Override
    public void onReadyRecordClick(boolean isReady) {
        // no count-down recording on this recorder
    }

    @Override
    public void onRateSelect(float value) {
        // recording speed is fixed at 1x
    }

    @Override
    public void onGifEffectClick() {
        // no gif effects on this recorder
    }
}
