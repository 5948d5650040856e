/*
 * Converts image posts into videos one at a time and shows each step as a line of text. onCreate
 * builds a scrolling column and starts PullImageUgcDataTask, whose list callback keeps only items
 * with images and hands the first to HandleImageUgcTask. That task's callbacks then update the log
 * in order: download counts, conversion progress, upload progress and a final server report. After
 * that report, onUpdateServer starts the task for the next item. A failure at any stage ends the
 * run.
 */
package com.evnotec.xiaomaiquan.moudle.xmqdataconverter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnotec.xiaomaiquan.base.BaseActivity;

import java.util.ArrayList;

public class ConvertXmqImageUgcToVideoActivity extends BaseActivity implements
        PullImageUgcDataTask.IPullImageUgcListener,
        HandleImageUgcTask.IHandleImageUgcListener {

    /**
     * Vertical column inside the ScrollView that receives every log line.
     */
    private LinearLayout mContainer;
    /**
     * Items with at least one image, in server order; an item's index in this list decides which
     * item runs next.
     */
    private ArrayList<ImageUgcData> mUgcList;
    /**
     * Download-count line for the current item; it is cleared once every image is counted, so the
     * next item gets a fresh line.
     */
    private TextView mDownloadText;
    /**
     * Conversion progress line, created when the last image of an item is counted.
     */
    private TextView mConvertText;
    /**
     * Upload progress line, created when conversion succeeds; onUploadProgress writes to it
     * without a null check, so upload progress must follow a successful conversion.
     */
    private TextView mUploadText;

    public static void start(Context context) {
        Intent intent = new Intent(context, ConvertXmqImageUgcToVideoActivity.class);
        // NEW_TASK lets a non-Activity context start this screen; CLEAR_TOP clears any activities
        // above an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The list must exist before the pull task starts, because that task calls back
        // synchronously inside start().
        mUgcList = new ArrayList<>();
        addText("开始从服务器拉取图片动态数据...");
        new PullImageUgcDataTask(this).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns the line at once so callers can rewrite it later; the add itself is posted, so it
     * runs on the container's UI thread after any lines queued earlier.
     */
    public TextView addText(String text) {
        final TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(16);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                mContainer.addView(textView);
            }
        });
        return textView;
    }

    private void initView() {
        ScrollView scrollView = new ScrollView(getContext());
        setContentView(scrollView);
        mContainer = new LinearLayout(getContext());
        mContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.addView(mContainer, layoutParams);
    }

    @Override
    public void onGetIamgeUgcList(ArrayList<ImageUgcData> list) {
        if (list != null && list.size() > 0) {
            for (ImageUgcData ugc : list) {
                // Items with a null or empty image list are dropped, so the count shown next is of
                // usable items: of 3 items, one with no images, the log reports 2.
                if (ugc != null && ugc.images != null && ugc.images.size() > 0) {
                    mUgcList.add(ugc);
                }
            }
            addText("服务器返回" + mUgcList.size() + "条图片动态");
            if (mUgcList.size() > 0) {
                addText("开始处理第1条图片动态 ugc id为" + mUgcList.get(0).ugc_id);
                new HandleImageUgcTask(this, mUgcList.get(0)).start();
            }
        } else {
            addText("服务器返回0条图片动态");
        }
    }

    @Override
    public void onImageDownloaded(int downloadedCount, int failedCount, int totalCount) {
        // The first report for an item creates the line and later reports rewrite it; when
        // successes plus failures reach the total (for example 4 + 1 of 5), the line is released
        // and the conversion line starts at 0%.
        if (mDownloadText == null) {
            mDownloadText = addText("共" + totalCount + "张图片，已成功下载" + downloadedCount + "张，失败" + failedCount + "张");
        } else {
            mDownloadText.setText("共" + totalCount + "张图片，已成功下载" + downloadedCount + "张，失败" + failedCount + "张");
        }
        if (downloadedCount + failedCount == totalCount) {
            mDownloadText = null;
            mConvertText = addText("开始转换为视频, 进度 0%");
        }
    }

    @Override
    public void onConvertFinished(int errorCode) {
        // Zero means the video was composed; the upload line starts here and upload progress is
        // written into it.
        if (errorCode == 0) {
            mConvertText.setText("开始转换为视频, 进度100%");
            mUploadText = addText("视频转换成功，开始上传, 进度 0%");
        } else {
            addText("视频转换失败，结束任务");
        }
    }

    @Override
    public void onConvertProgress(int progress) {
        if (mConvertText != null) {
            mConvertText.setText("开始转换为视频, 进度" + progress + "%");
        }
    }

    @Override
    public void onVideoUploaded(int errorCode) {
        if (errorCode == 0) {
            mUploadText.setText("视频转换成功，开始上传, 进度100%");
            addText("视频上传成功！");
        } else {
            addText("视频上传失败，结束任务");
        }
    }

    @Override
    public void onUploadProgress(int progress) {
        mUploadText.setText("视频转换成功，开始上传, 进度" + progress + "%");
    }

    @Override
    public void onUpdateServer(ImageUgcData ugc, int errorCode) {
        if (errorCode == 0) {
            addText("上传视频地址到后台服务器成功！");
            // indexOf relies on equals, which ImageUgcData does not override, so it finds the very
            // object the task was given. With two items, index 0 starts the second item (shown as
            // number index + 2 = 2); index 1 is the last, so the run ends.
            int index = mUgcList.indexOf(ugc);
            if (index < mUgcList.size() - 1) {
                addText("开始处理第" + (index + 2) + "条图片动态 ugc id为" + mUgcList.get(index + 1).ugc_id);
                new HandleImageUgcTask(this, mUgcList.get(index + 1)).start();
            } else {
                addText("已处理完所有图片动态！！");
            }
        } else {
            addText("上传视频地址到后台服务器失败，结束任务");
        }
    }
}
