/*
 * Screen where the user writes feedback text for a category chosen earlier, attaches images and
 * submits it. The right toolbar button is enabled only while the trimmed text's length, as counted
 * by StringLengthUtil, is between mininput and maxinput. Tapping it uploads the attached images
 * one after another through one UploadController and StateChangeListenerImpl, replacing each local
 * path with the returned URL. SubmitData then sends the category, text, pictures and user id
 * through SettingPresenter. A draft per category is read from FeedBackSave when listeners are set
 * up, and on destroy it is saved, or removed if submission succeeded.
 */
package com.evnotec.xiaomaiquan.moudle.setting.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.OnRequestCallBackListener;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.base.qcloud.UploadController;
import com.evnotec.xiaomaiquan.common.imagepicker.ImageData;
import com.evnotec.xiaomaiquan.moudle.publish.bean.LocalImageData;
import com.evnotec.xiaomaiquan.moudle.setting.SettingPresenter;
import com.evnotec.xiaomaiquan.moudle.setting.bean.FeedBean;
import com.evnotec.xiaomaiquan.moudle.setting.bean.SaveFeedBackBean;
import com.evnotec.xiaomaiquan.moudle.setting.bean.SubmitFeedBackBean;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.utils.KeyboardUtils;
import com.evnotec.xiaomaiquan.utils.StringLengthUtil;
import com.evnotec.xiaomaiquan.utils.ThreadUtils;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.finic.FeedFinic;
import com.evnotec.xiaomaiquan.widget.AddImageView;
import com.evnotec.xiaomaiquan.widget.dialog.LoadingDialog;
import com.evnotec.xiaomaiquan.widget.systeminsets.SoftKeyboardListenerLayout;
import com.evnotec.xiaomaiquan.widget.toolbar.TitleToolBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FeedbackSubmitActivity extends XMLBaseActivity {
    private EditText mEditText;
    private AddImageView mAddImageView;
    private TitleToolBar mTitleToolBar;
    private TextView problemTitle, wodrsTip;
    private SoftKeyboardListenerLayout mSystemInsetsLinearLayout;
    private LoadingDialog dialog;
    /**
     * Updated by the keyboard layout's callbacks; the text field's click handler forces focus and
     * shows the keyboard only while this is false.
     */
    private boolean softShow;
    /**
     * Read from mAddImageView on each submit tap; after each upload the entry's path holds the
     * remote URL, so SubmitData sends URLs rather than local paths.
     */
    private ArrayList<ImageData.ImageInfo> imageInfos;
    private FeedBean feedBean;
    /**
     * Inclusive bounds on the trimmed text length for enabling the button; maxinput also drives
     * the remaining-count tip.
     */
    private int mininput = 10;
    private int maxinput = 4000;
    private UploadController controller;
    private StateChangeListenerImpl listener;
    private View content_layout;
    /**
     * Set only in the submit success callback; onDestroy uses it to choose between saving and
     * removing the draft.
     */
    private boolean isSubmitSuccess;

    /**
     * The category bean and user id are read back in initData and SubmitData under these same
     * extra keys.
     */
    public static void start(Context context, FeedBean feedBean, long user_id) {
        Intent intent = new Intent(context, FeedbackSubmitActivity.class);
        intent.putExtra("feed", feedBean);
        intent.putExtra("user_id_20190619", user_id);
        context.startActivity(intent);
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_feedback_submit);
    }

    @Override
    protected void initView() {
        problemTitle = getView(R.id.problemTitle);
        wodrsTip  = getView(R.id.wodrsTip);
        mEditText = getView(R.id.mEditText);
        mTitleToolBar = getView(R.id.mTitleToolBar);
        mAddImageView = getView(R.id.mAddImageView);
        content_layout = getView(R.id.content_layout);
        mSystemInsetsLinearLayout = getView(R.id.soft_keyboard_listener_layout);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Passes this activity to FeedFinic; FeedFinic.over() is called after a successful submit.
        FeedFinic.add(FeedbackSubmitActivity.this);
        SystemUiHelper.from(getWindow())
                .layoutStatusBar()
                .layoutStable()
                .setLightStatusBar()
                .apply();
        feedBean = (FeedBean) getIntent().getSerializableExtra("feed");
        // Without a category bean the title and the disabled button are left unset, and onDestroy
        // skips draft handling.
        if (feedBean == null) return;
        problemTitle.setText(feedBean.category_name);
        // Starts grey and disabled; the text watcher enables it once the length is in range.
        mTitleToolBar.setRight("完成");
        mTitleToolBar.getRightBt().setTextColor(ContextCompat.getColor(getContext(),R.color.C909090));
        mTitleToolBar.getRightBt().setEnabled(false);
    }

    @Override
    @SuppressLint("CheckResult")
    protected void initLinstener() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed on every edit, including the setText done by the draft restore below.
                int int_length = StringLengthUtil.getCharLength(s.toString().trim());
                if (int_length <= maxinput && int_length >= mininput) {
                    mTitleToolBar.getRightBt().setTextColor(ContextCompat.getColor(getContext(),R.color.C333333));
                    mTitleToolBar.getRightBt().setEnabled(true);
                } else {
                    mTitleToolBar.getRightBt().setTextColor(ContextCompat.getColor(getContext(),R.color.C909090));
                    mTitleToolBar.getRightBt().setEnabled(false);
                }
                // Beyond maxinput the tip shows a negative count in an alert colour, e.g. 4005
                // gives -5; from 3971 to 4000 it shows the remaining count, e.g. 3980 gives 20;
                // otherwise it is cleared. The bottom padding leaves room for the tip only while
                // it shows text.
                if (int_length > maxinput) {
                    wodrsTip.setTextColor(Color.parseColor("#fffe486c"));
                    wodrsTip.setText(""+(maxinput - int_length));
                    mEditText.setPadding(0,0,0,DensityUtils.dp2px(20));
                } else if (int_length > (maxinput - 30)) {
                    wodrsTip.setTextColor(ContextCompat.getColor(getContext(),R.color.C333333));
                    mEditText.setPadding(0,0,0,DensityUtils.dp2px(20));
                    wodrsTip.setText(""+(maxinput - int_length));
                } else {
                    mEditText.setPadding(0,0,0,0);
                    wodrsTip.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTitleToolBar.getRightBt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same list object is handed to the upload listener and read by SubmitData, so
                // both see the URLs written during upload.
                imageInfos = mAddImageView.getImageData();
                int imgCount = imageInfos.size();
                // Empty trimmed text is refused with a toast before the loading dialog is created.
                if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                    ToastUtils.showShortToast("请输入内容");
                    return;
                }
                dialog = new LoadingDialog(getContext());
                dialog.show();
                // Only the first upload starts here; StateChangeListenerImpl starts each following
                // one and calls SubmitData after the last.
                if (imgCount > 0) {
                    controller = new UploadController();
                    listener =  new StateChangeListenerImpl(imageInfos);
                    controller.startUpload(imageInfos.get(0).path, listener, 4);
                } else {
                    SubmitData();
                }
            }
        });

        // Restores the saved draft: the list is read on an IO thread and the text set on the main
        // thread. An empty string is returned when the list is empty, the bean is null or no id
        // matches.
        Observable.just("")
                .map(new Function<String, Object>() {
                    @Override
                    public Object apply(String s) throws Exception {
                        List<SaveFeedBackBean> saveFeedBackBeans = FeedBackSave.getInstance().getBackBeans();
                        if (saveFeedBackBeans.size() < 1 || feedBean == null) return "";
                        for (int i = 0;i < saveFeedBackBeans.size();i++) {
                            // The first entry whose id equals the category id wins.
                            if (saveFeedBackBeans.get(i).id == feedBean.category_id) return saveFeedBackBeans.get(i).saveFeed;
                        }
                        return "";
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> mEditText.setText((String) o));

        content_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.closeKeyboard(FeedbackSubmitActivity.this);
            }
        });
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is forced only while the keyboard is hidden; onSoftKeyboardHidden clears
                // focusability, so editing resumes through this click.
                if (!softShow) {
                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.requestFocus();
                    KeyboardUtils.showKeyboard(getContext(), mEditText);
                }
            }
        });
        mSystemInsetsLinearLayout.setOnSoftKeyboardChangedListener(new SoftKeyboardListenerLayout.OnSoftKeyboardChangedListener() {
            @Override
            public void onSoftKeyboardShown() {
                softShow = true;
            }

            @Override
            public void onSoftKeyboardHidden() {
                softShow = false;
                mEditText.setFocusable(false);
            }
        });
    }

    /**
     * Called directly when no images are attached, or by the upload listener after the last
     * upload, when every path in imageInfos already holds its uploaded URL.
     */
    private void SubmitData() {
        SettingPresenter settingPresenter = new SettingPresenter(getContext());
        SubmitFeedBackBean submitFeedBackBean = new SubmitFeedBackBean();
        submitFeedBackBean.category_id = feedBean.category_id;
        submitFeedBackBean.content = mEditText.getText().toString().trim();
        if (imageInfos.size() > 0) {
            List<LocalImageData> localImageDataList = new ArrayList<>();
            for (int i = 0;i < imageInfos.size();i++) {
                ImageData.ImageInfo imageInfo = imageInfos.get(i);
                LocalImageData localImageData = new LocalImageData();
                localImageData.url = imageInfo.path;
                // Non-positive sizes fall back to 200, e.g. a 0x0 image is sent as 200x200.
                localImageData.width = imageInfo.width > 0 ? imageInfo.width : 200;
                localImageData.height = imageInfo.height > 0 ? imageInfo.height : 200;
                localImageData.type = 1;
                localImageDataList.add(localImageData);
            }
            submitFeedBackBean.pictures = localImageDataList;
        }
        // Falls back to 0 when the extra is absent.
        submitFeedBackBean.uid = getIntent().getLongExtra("user_id_20190619",0);
        settingPresenter.submitFeedBack(submitFeedBackBean,false);
        // On success the draft is marked for removal through isSubmitSuccess; on error only the
        // dialog closes, so the typed text stays and is saved as a draft on destroy.
        settingPresenter.setOnRequestCallBackListener(new OnRequestCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                isSubmitSuccess = true;
                if (dialog != null) {
                    dialog.dismiss();
                }
                TipUtil.showSuccessText("提交成功");
                FeedFinic.over();

            }

            @Override
            public void onError(Throwable throwable) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a category there is no id to store the draft under.
        if (feedBean == null) return;
        if (!isSubmitSuccess) {
            SaveFeedBackBean saveFeedBackBean = new SaveFeedBackBean();
            saveFeedBackBean.id = feedBean.category_id;
            // The untrimmed text is stored so the restored draft matches what was typed.
            saveFeedBackBean.saveFeed = mEditText.getText().toString();
            FeedBackSave.getInstance().updateBackBeans(saveFeedBackBean);
        } else {
            FeedBackSave.getInstance().removeFeedBack(feedBean.category_id);
        }
    }

    /**
     * Handles one upload at a time: position indexes the image in flight and advances only in
     * onUploadFinish, so images upload strictly in list order.
     */
    private class StateChangeListenerImpl implements UploadController.StateChangeListener {

        int position = 0;
        private ArrayList<ImageData.ImageInfo> imageInfos;

        private StateChangeListenerImpl(ArrayList<ImageData.ImageInfo> imageInfos) {
            this.imageInfos =  imageInfos;
        }

        @Override
        public void onUploadFinish(String key, String url) {
            // Writes into the same list the activity holds, so SubmitData later reads the URL.
            imageInfos.get(position).path = url;
            if(position < imageInfos.size() -1){
                position++;
                controller.startUpload(imageInfos.get(position).path, listener, 4);
            }else {
                SubmitData();
            }
        }

        @Override
        public void onProgress(String key, long currentSize, long totalSize) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Overall percentage: each finished image counts 100/n, plus the current
                    // file's share. With 3 images, at position 1 and 50% done: 1*33 + 50/3 = 33 +
                    // 16 = 49.
                    long progress = currentSize * 100 / totalSize;
                    if (dialog != null) {
                        int all = position * (100 /imageInfos.size()) + (int)progress / imageInfos.size();
                        dialog.setTitleText(all +"%");
                    }
                }
            });
        }
        @Override
        public void onUploadFail(Throwable e) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
