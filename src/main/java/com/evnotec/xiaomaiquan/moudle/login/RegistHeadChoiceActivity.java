/*
 * Runs the registration step where the user picks an avatar and edits a short declaration text,
 * starting from the RegistInfoBean passed in the "registinfo" extra. The declaration is prefilled
 * at random from RegistDeclaration.declarations, and checkNext enables the next button once both
 * the trimmed text and the avatar path are present. On next, the cleaned text goes into the bean
 * and RegisterConfirmPresenter registers it. On success the returned user becomes the session, a
 * post built from the declaration and chosen image is published in the background after fetching a
 * music track, and the main screen opens.
 */
package com.evnotec.xiaomaiquan.moudle.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.MainActivity;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.OnRequestCallBackListener;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.bean.LocalImage;
import com.evnotec.xiaomaiquan.bean.RegistInfoBean;
import com.evnotec.xiaomaiquan.bean.UserInfoBean;
import com.evnotec.xiaomaiquan.common.StringLengthInputFilter;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.login.view.HeadChoiceDialog;
import com.evnotec.xiaomaiquan.moudle.login.view.HeadPlaceholderView;
import com.evnotec.xiaomaiquan.moudle.login.view.NextTextBtView;
import com.evnotec.xiaomaiquan.moudle.publish.bean.LocalBgMusicData;
import com.evnotec.xiaomaiquan.moudle.publish.bean.LocalImageData;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.PublishDataBean;
import com.evnotec.xiaomaiquan.moudle.publish.presenter.ChangeMusicPresenter;
import com.evnotec.xiaomaiquan.moudle.publish.presenter.PublishPresenter;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.utils.KeyboardUtils;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.utils.file.UriFileUtils;
import com.evnotec.xiaomaiquan.widget.RoundWebImageView;
import com.evnotec.xiaomaiquan.widget.dialog.LoadingDialog;
import com.evnotec.xiaomaiquan.widget.systeminsets.SoftKeyboardListenerLayout;
import com.evnotec.xiaomaiquan.widget.toolbar.TitleToolBar;

import java.util.Random;

public class RegistHeadChoiceActivity extends XMLBaseActivity implements View.OnClickListener {
    private TitleToolBar mTitleToolBar;
    private EditText mEditText;
    private View randomBt;
    private View mEditTextLayout;
    private View headLayout;
    private RoundWebImageView headImage;
    private HeadPlaceholderView mHeadPlaceholderView;
    private NextTextBtView btn_next;
    /**
     * Created on the first avatar tap and reused for later taps.
     */
    private HeadChoiceDialog choiceDialogFragment;
    private View rootView;
    /**
     * Shared by every step: initData reads it, setHeaderImage writes the avatar and post image,
     * and the next button writes the declaration before registering.
     */
    private RegistInfoBean registInfoBean;
    /**
     * Image resolved from the dialog's imageUri; it becomes the bean's post image.
     */
    private LocalImage localImage;
    private SoftKeyboardListenerLayout mSoftKeyboardListenerLayout;
    private RegisterConfirmPresenter registerConfirmPresenter;
    /**
     * Pool of declarations that randomDeclaration draws from; it stays null if initData returns
     * early.
     */
    private String[] strings;
    public static void start(Context context, RegistInfoBean registInfoBean) {
        Intent starter = new Intent(context, RegistHeadChoiceActivity.class);
        starter.putExtra("registinfo", registInfoBean);
        context.startActivity(starter);
    }

    /**
     * Starts without a bean, so initData stops before it sets up the text field, the prefill or
     * the presenter.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, RegistHeadChoiceActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUiHelper.from(getWindow())
                .layoutStatusBar()
                .layoutStable()
                .setLightStatusBar()
                .apply();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_regist_head_choice);
    }

    @Override
    protected void initView() {
        mTitleToolBar=getView(R.id.mTitleToolBar);
        mEditText=getView(R.id.mEditText);
        randomBt=getView(R.id.random_bt);
        mEditTextLayout=getView(R.id.mEditTextLayout);
        headLayout=getView(R.id.head_layout);
        headImage=getView(R.id.headImage);
        mHeadPlaceholderView=getView(R.id.head_placeholder_layout);
        btn_next=getView(R.id.btn_next);
        rootView=getView(R.id.root_view);
        mSoftKeyboardListenerLayout=getView(R.id.soft_keyboard_listener_layout);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The toolbar gets a status-bar margin here, since onCreate asked SystemUiHelper to lay
        // content under the status bar.
        StatusBarUtil.setMarginSmart(getContext(),mTitleToolBar);
        registInfoBean=(RegistInfoBean) getIntent().getSerializableExtra("registinfo");
        // Every later step, including checkNext inside the text watcher, dereferences
        // registInfoBean, so setup stops here when no bean was passed.
        if(registInfoBean==null){
            return;
        }
        strings=RegistDeclaration.declarations;
        // The watcher is added before the prefill, so the setText at 130 already runs checkNext
        // once; with no avatar yet the button stays disabled.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkNext();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Caps the declaration at 120 by StringLengthInputFilter's own length rule.
        mEditText.setFilters(new InputFilter[]{new StringLengthInputFilter(120,true)});
        mEditText.setText(randomDeclaration());

        // One presenter serves every next-button press; its success listener is replaced on each
        // press.
        registerConfirmPresenter=new RegisterConfirmPresenter(getContext());
    }

    @Override
    protected void initLinstener() {
        randomBt.setOnClickListener(this);
        mEditTextLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        rootView.setOnClickListener(this);
        mSoftKeyboardListenerLayout.setOnSoftKeyboardChangedListener(new SoftKeyboardListenerLayout.OnSoftKeyboardChangedListener() {
            @Override
            public void onSoftKeyboardShown() {

            }

            @Override
            public void onSoftKeyboardHidden() {
                // Dropping focusability when the keyboard hides also drops the cursor; a tap on
                // the field or its layout makes it focusable again.
                mEditText.setFocusable(false);
            }
        });
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.requestFocus();
                KeyboardUtils.showKeyboard(getContext(),mEditText);
            }
        });
        mEditText.setOnTouchListener(touchListener);
    }
    // Keeps the parent from intercepting touches while the edit text is being scrolled
    private View.OnTouchListener touchListener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The parent is released on ACTION_UP, so outer scrolling resumes once the finger
            // lifts.
            if (event.getAction() == MotionEvent.ACTION_DOWN||event.getAction() == MotionEvent.ACTION_MOVE) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
            // Returning false lets the EditText still handle the event itself, so cursor placement
            // and text scrolling keep working.
            return false;
        }
    };
    /**
     * Picks one declaration at random: null or empty pool gives "", one entry gives that entry,
     * and with five entries nextInt(5) yields an index from 0 to 4.
     */
    private String randomDeclaration(){
        if(strings==null||strings.length==0){
            return "";
        }
        if(strings.length>1){
            Random random=new Random();
            int size=strings.length;
            int index=random.nextInt(size);
            return strings[index];
        }
        return strings[0];
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_next:
                // A disabled button only produces a toast when the text is empty; a missing avatar
                // gives no message.
                if(!btn_next.getCanNext()){
                    showTips();
                    return;
                }
                // The loading dialog is dismissed in both callbacks, so it stays up until the
                // request ends.
                LoadingDialog dialog = new LoadingDialog(getContext());
                dialog.setTitleText("提交中");
                dialog.show();
                registerConfirmPresenter.setOnRegistSuccessListener(new RegisterConfirmPresenter.OnRegistSuccessListener() {
                    @Override
                    public void onSuccessCallBack(UserInfoBean userInfoBean, RegistInfoBean info) {
                        dialog.dismiss();
                        // The session is set before the background publish starts, and the main
                        // screen opens without waiting for that publish.
                        SessionManager.getInstance().setSession(UserInfo.valueOf(userInfoBean));
                        submitUgc(info);
                        MainActivity.startRegistEntry(getContext());

                    }

                    @Override
                    public void onRequestError(ApiException error) {
                        dialog.dismiss();
                    }
                });
                // Trims, then collapses every run of whitespace, newlines included, into one
                // space; "hi \n\n there" becomes "hi there".
                registInfoBean.setUgcWords(mEditText.getText().toString().trim().replaceAll("[\\r\\s\\n]+"," "));
                registerConfirmPresenter.regist(registInfoBean);
                break;
            case R.id.mEditTextLayout:
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.requestFocus();
                // The keyboard is shown 200 ms after focus is requested instead of at once.
                mEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.showKeyboard(getContext(),mEditText);
                    }
                },200);

                break;
            case R.id.random_bt:
                mEditText.setText(randomDeclaration());
                mEditText.setSelection(mEditText.getText().length());
                break;
            case R.id.head_layout:
                if (choiceDialogFragment == null)
                    choiceDialogFragment=new HeadChoiceDialog();
                choiceDialogFragment.show(getSupportFragmentManager(), "choice");
                // The listener is set again on each tap; the chosen image goes to setHeaderImage.
                choiceDialogFragment.setOnOriginalHeadChoiceListener(new HeadChoiceDialog.OnOriginalHeadChoiceListener() {
                    @Override
                    public void onImageUriCallBack(Uri imageUri, Uri fileUri) {
                       setHeaderImage(imageUri,fileUri);
                    }
                });
                break;
            case R.id.root_view:
                KeyboardUtils.closeKeyboard(this);
                break;
        }
    }
    /**
     * Builds a type 1 post from the info returned by registration; without a post image it returns
     * and nothing is published, even though the declaration text was already set.
     */
    private void submitUgc(RegistInfoBean registInfoBean) {
        PublishDataBean publishDataBean = new PublishDataBean();
        publishDataBean.type = 1;
        publishDataBean.content = registInfoBean.getUgcWords();
        if (registInfoBean.getUgcImage() == null) {
            return;
        }
        LocalImageData localImageData = new LocalImageData();
        localImageData.url = registInfoBean.getUgcImage().getLocalUrl();
        localImageData.width = registInfoBean.getUgcImage().getWidth();
        localImageData.height = registInfoBean.getUgcImage().getHeight();
        localImageData.thumb = registInfoBean.getUgcImage().getLocalUrl();
        publishDataBean.localImageData = localImageData;
        getChangeMusic(publishDataBean);

    }

    /**
     * Fetches one music track and only then publishes, attaching its url and duration; on error
     * the callback is empty, so no post is sent.
     */
    public void getChangeMusic(PublishDataBean publishDataBean) {
        ChangeMusicPresenter changeMusicPresenter=new ChangeMusicPresenter(getContext());
        changeMusicPresenter.setOnRequestCallBackListener(new OnRequestCallBackListener<MusicFileBean>() {
            @Override
            public void onSuccess(MusicFileBean musicBean) {
                LocalBgMusicData localBgMusicData = new LocalBgMusicData();
                localBgMusicData.url = musicBean.url;
                localBgMusicData.duration = musicBean.duration;
                publishDataBean.localBgMusicData = localBgMusicData;
                toPublish(publishDataBean);
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
        changeMusicPresenter.getMusic();
    }
    /**
     * Each call uses a fresh PublishPresenter, and both callbacks are empty, so the publish result
     * is not observed.
     */
    private void toPublish(PublishDataBean publishDataBean){
        PublishPresenter publishPresenter=new PublishPresenter(getContext());
        publishPresenter.submitUgc(publishDataBean);
        publishPresenter.setOnRequestCallBackListener(new OnRequestCallBackListener() {
            @Override
            public void onSuccess(Object o) {

            }
            @Override
            public void onError(Throwable throwable) {

            }
        });
    }
    /**
     * Only the empty-declaration case shows a message.
     */
    private void showTips(){
        if(TextUtils.isEmpty(mEditText.getText().toString().trim())){
            ToastUtils.showLongToast("扩聊宣言不能为空");
        }
    }
    /**
     * Stores two forms of the dialog's choice: the file path from fileUri becomes the avatar, and
     * imageUri becomes the LocalImage used as the post image. The placeholder is hidden, the
     * preview loads from fileUri, and checkNext re-evaluates the button.
     */
    public void setHeaderImage(Uri imageUri , Uri fileUri){
        if(headImage==null||fileUri==null||registInfoBean==null){
            return;
        }
        String headerPath=UriFileUtils.getRealFilePathFromUri(RegistHeadChoiceActivity.this,fileUri);
        localImage=UriFileUtils.getLocalImage(RegistHeadChoiceActivity.this,imageUri);
        if(localImage!=null){
            localImage.getLocalUrl();
        }
        // The avatar is set even when localImage is null; then the post image is null, and
        // submitUgc later skips publishing.
        registInfoBean.setAvatar(headerPath);
        registInfoBean.setUgcImage(localImage);
        ViewUtils.hideView(mHeadPlaceholderView);
        headImage.load(fileUri.toString());
        checkNext();
    }
    /**
     * The button is enabled only when the trimmed declaration and the avatar path are both
     * non-empty; otherwise it is disabled. This method only ever shows the button and never hides
     * it.
     */
    private void checkNext(){
        if(TextUtils.isEmpty(mEditText.getText().toString().trim())||TextUtils.isEmpty(registInfoBean.getAvatar())){
            btn_next.setCanNext(false);
        }else{
            btn_next.setCanNext(true);
            ViewUtils.showView(btn_next);
        }
    }
}
