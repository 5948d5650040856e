/*
 * Hosts the main screen, which switches between a meet fragment and a chat fragment under a shared
 * top bar, and runs the background upload-and-publish pipeline whose progress shows in a load
 * view. Launch intents and notification extras go through dispatchExtraIntentAction, which can
 * open the chat page, start another activity, show a notice, or simulate a click on the publish
 * button. The publish button checks login, a posting ban and camera/audio/storage permissions
 * before opening the publish entry screen. A PublishEvent then starts upload(), which chains one
 * or two uploads through StateChangeListenerImpl and submits the result with toPublish. The
 * current stage is kept in PublishFetchManager's publish type: 0 idle, 1 uploading, 2 failed.
 */
package com.evnotec.xiaomaiquan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.idonans.lang.DisposableHolder;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.ViewUtil;
import com.idonans.systeminsets.SystemUiHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.evnotec.xiaomaiquan.base.OnRequestCallBackListener;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.base.qcloud.UploadController;
import com.evnotec.xiaomaiquan.common.push.PushControlService;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleTitleContentConfirmDialog;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleTitleContentNoticeDialog;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.chat.ChatFragment;
import com.evnotec.xiaomaiquan.moudle.likeme.LikeMeActivity;
import com.evnotec.xiaomaiquan.moudle.login.LoginActivity;
import com.evnotec.xiaomaiquan.moudle.mainpage.IMainPage;
import com.evnotec.xiaomaiquan.moudle.mainpage.MainTopView;
import com.evnotec.xiaomaiquan.moudle.meet.MeetRefreshHeaderMovingEvent;
import com.evnotec.xiaomaiquan.moudle.meet.view.MeetOptionDialog;
import com.evnotec.xiaomaiquan.moudle.meet2.Meet2Fragment;
import com.evnotec.xiaomaiquan.moudle.publish.PublishEntryAcyivity;
import com.evnotec.xiaomaiquan.moudle.publish.bean.PublishDataBean;
import com.evnotec.xiaomaiquan.moudle.publish.event.PublishEvent;
import com.evnotec.xiaomaiquan.moudle.publish.presenter.PublishPresenter;
import com.evnotec.xiaomaiquan.moudle.publish.util.PublishFetchManager;
import com.evnotec.xiaomaiquan.moudle.publish.view.PublishLoadView;
import com.evnotec.xiaomaiquan.moudle.setting.WebActivity;
import com.evnotec.xiaomaiquan.net.NetworkChangedReceiver;
import com.evnotec.xiaomaiquan.utils.AudioUtils;
import com.evnotec.xiaomaiquan.utils.DistanceUtils;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.PermissionUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.versionupdate.VersionUpdateController;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Also serves as the IMainPage callback target for the top bar and as the host that
 * VersionUpdateController asks before showing its update dialog.
 */
public class MainActivity extends XMLBaseActivity implements View.OnClickListener, IMainPage, VersionUpdateController.VersionUpdateDialogHostActivity {

    private MainTopView mTopBar;
    private Meet2Fragment mMeetFragment;
    private ChatFragment mChatFragment;

    private View mPublishView;
    private PublishLoadView mPublishLoadView;
    /**
     * True from the moment an upload starts until publishClose, so showMeetPage can bring the load
     * view back after the chat page has hidden it.
     */
    private boolean mShowPublishLoadView = false;
    private UploadController mUploadController;
    private StateChangeListenerImpl mUploadListener;
    /**
     * Stage of the current upload: 1 for the first file, 2 or 3 for the second.
     * StateChangeListenerImpl advances it, so one listener instance can tell which callback it is
     * receiving.
     */
    private int mUploadType;
    /**
     * Copied from the bean's localType in upload(), so the listener knows which fields of
     * mPublishDataBean to fill and which file comes next.
     */
    private int mPublishType;
    private PublishDataBean mPublishDataBean;
    private View mMeetOptionBtn;
    /**
     * Opaque value stored and returned for VersionUpdateController through the host interface;
     * this class never reads it.
     */
    private Object mVersionUpdateDialogTag;// 版本更新提示的 tag

    /**
     * CLEAR_TOP together with NEW_TASK brings an existing instance to the front, so a running
     * activity gets the intent through onNewIntent instead of a second copy being created.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Puts REGIST_ENTRY_CODE into the intent. Once the startup permission request answers,
     * onCreate's flow opens the publish entry screen with argument 1, or asks for storage
     * permission first.
     */
    public static void startRegistEntry(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_ENTRY_CODE, 1);
        context.startActivity(intent);
    }

    /**
     * Must equal the literal 1 that startRegistEntry stores under EXTRA_ENTRY_CODE.
     */
    private static final int REGIST_ENTRY_CODE = 1;
    private static final String EXTRA_ENTRY_CODE = "extra_entry_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. entry_code is read before checkMainPremissions because the permission
        // callback compares it. EventBus registration comes before any publish event can be
        // handled.
        VersionUpdateController.getInstance().checkVersionInfo();
        // Without the extra this is -1, which never matches REGIST_ENTRY_CODE, so only the
        // registration entry opens the publish screen automatically.
        entry_code = getIntent().getIntExtra(EXTRA_ENTRY_CODE, -1);
        checkMainPremissions();
        // Listens for the platform's connectivity broadcast. The receiver is unregistered in
        // onDestroy to match this registration.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        mNetworkChangedReceiver = new NetworkChangedReceiver();
        registerReceiver(mNetworkChangedReceiver, filter);
        EventBus.getDefault().register(this);
        // Returns early without switching pages if mFragmentManager has not been set or its state
        // is already saved.
        showMeetPage();
        // Skipped on recreation, so a restored activity does not replay the launch intent's
        // action, such as reopening the chat page or showing the logout notice again.
        if (savedInstanceState == null) {
            dispatchExtraIntentAction(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatchExtraIntentAction(intent);
    }

    private NetworkChangedReceiver mNetworkChangedReceiver;

    public static void logout(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 处理入口参数：直接触发发布操作、通知跳转或登出提示
    private void dispatchExtraIntentAction(Intent intent) {
        // The publish flag is checked first. When it is set, message_type, url and out_login are
        // ignored. When it is not set, a non-empty message_type is handled and out_login is looked
        // at only when no message type is given.
        if (intent.getBooleanExtra("invoke_publish_action_20190717", false)) {
            invokePublishPerformClickLoop();
        } else {
            String messageType = intent.getStringExtra("message_type");
            long dataId = intent.getLongExtra("data_id", 0);
            String url = intent.getStringExtra("url");
            Timber.v("dispatchExtraIntentAction messageType:%s, dataId:%s, url:%s", messageType, dataId, url);
            if (!TextUtils.isEmpty(messageType)) {
                // The four chat-like types all open the chat page, and "niceme" opens
                // LikeMeActivity. Any other type falls back to opening url in a WebActivity, and
                // logs an error when url is empty too.
                switch (messageType) {
                    case "chat":
                    case "message":
                    case "notice":
                    case "nice":
                        // Posted to the UI thread instead of called directly, so the page switch
                        // happens after the current work finishes. If the fragment state is saved
                        // by then, showChatPage logs the problem and does nothing.
                        Threads.postUi(() -> {
                            showChatPage();
                        });
                        break;
                    case "niceme": {
                        Timber.v("Constants.NOTIFICATION.MessageType.NICE_ME try start LikeMeActivity");
                        LikeMeActivity.start(this);
                        break;
                    }
                    default:
                        if (!TextUtils.isEmpty(url)) {
                            WebActivity.start(this, url);
                        } else {
                            Timber.e("unknown messageType:%s", messageType);
                        }
                        break;
                }
            } else {// 显示登出提示
                // Only a non-empty out_login string produces the notice dialog. Its value becomes
                // the dialog body.
                String outLogin = intent.getStringExtra("out_login");
                if (!TextUtils.isEmpty(outLogin)) {
                    new SimpleTitleContentNoticeDialog(this,
                            findViewById(android.R.id.content),
                            "\u63d0\u9192",
                            outLogin,
                            "\u786e\u8ba4").show();
                }
            }
        }
    }

    /**
     * Makes at most two attempts: one now, and one posted to the UI thread if the activity was not
     * yet resumed. It logs an error when the second attempt also fails and does not retry again.
     */
    public void invokePublishPerformClickLoop() {
        if (!invokePublishPerformClick()) {
            Threads.postUi(() -> {
                if (!invokePublishPerformClick()) {
                    Timber.e("invokePublishPerformClick return false again.");
                }
            });
        }
    }

    private boolean invokePublishPerformClick() {
        // Requires the RESUMED state so the click handler's dialogs and activity launches run on a
        // visible screen. mPublishView is only set in initView.
        if (getLifecycle().getCurrentState()
                .isAtLeast(Lifecycle.State.RESUMED)
                && mPublishView != null) {
            mPublishView.performClick();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set just before sending the user to the system settings screen. Returning here re-runs
        // the storage permission check once, and the flag is cleared so later resumes do not
        // repeat it.
        if (isPublishChoicePermissionApply) {
            checkPublishStoragePremisson();
            isPublishChoicePermissionApply = false;
        }
        // The flag is static, so the push service is started at most once per process. It is
        // cleared even when no user is logged in (userId <= 0), so a login later in the same
        // process does not start the service here.
        if (START_PUSH_SERVICE) {
            START_PUSH_SERVICE = false;
            long userId = SessionManager.getInstance().getSessionUserId();
            if (userId > 0) {
                Intent intent = new Intent(this, PushControlService.class);
                intent.putExtra("user_id", userId);
                startService(intent);
            }
        }
        // 发布时若无法执行 fragment transaction，则 mPendingToDirectToMeetPage 会为 true
        // 此处判断当前状态是合适进行 fragment transaction 的状态时，跳转到小卖圈页
        if (mPendingToDirectToMeetPage) {
            mPendingToDirectToMeetPage = false;
            if (mFragmentManager != null && !mFragmentManager.isStateSaved()) {
                showMeetPage();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MeetAudio", "onPause");
        AudioUtils.muteAudio(false);
    }

    /**
     * Static, so it outlives this activity instance and survives recreation.
     */
    private static boolean START_PUSH_SERVICE = true;

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate, before the base class finishes its own
        // teardown.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mNetworkChangedReceiver);
        super.onDestroy();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initView() {
        mTopBar = getView(R.id.main_page_top_bar);
        mPublishLoadView = getView(R.id.publish_load_view);
        mMeetOptionBtn = getView(R.id.meet_option_btn);
        // The publish button belongs to the top bar. Its click handler is the only path in this
        // class into checkPublish, and invokePublishPerformClick reaches it through performClick.
        mPublishView = mTopBar.getPublishBt();
        mTopBar.setMainPage(this);
        ViewUtil.onClick(mPublishView, v -> {
            MobclickAgent.onEvent(ContextUtil.getContext(), "click_meet_release");
            // 检查是否被禁止发布，如果被禁止则提示并直接结束
            if (SessionManager.getInstance().isLogin()) {
                SessionManager.Session session = SessionManager.getInstance().getSession();
                // The ban applies only while bit 0x8000 of notSpeakOption is set and notSpeakTime,
                // compared in milliseconds with the current time, is still ahead. For example, a
                // notSpeakTime one minute in the future shows the notice, and after that minute
                // the same click reaches checkPublish.
                if ((session.userInfo.notSpeakOption & 0x8000) > 0 &&
                        session.userInfo.notSpeakTime > System.currentTimeMillis()) {
                    new SimpleTitleContentNoticeDialog(this,
                            findViewById(android.R.id.content),
                            "\u65e0\u6cd5\u53d1\u5e03",
                            "\u62b1\u6b49\uff0c\u4f60\u7684\"\u6269\u804a\"\u529f\u80fd\u5df2\u88ab\u7981\u6b62\u4f7f\u7528",
                            "\u6211\u77e5\u9053\u4e86").show();
                } else {
                    checkPublish();
                }
            } else {
                LoginActivity.start(getContext());
            }

        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    private FragmentManager mFragmentManager;
    private static final String FRAGMENT_TAG_MEET = "local_fragment_meet";
    private static final String FRAGMENT_TAG_CHAT = "local_fragment_chat";

    @Override
    protected void initFragment() {
        // Fragments are looked up by tag first, so after a configuration change the instances
        // restored by the FragmentManager are reused and not added a second time.
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        mMeetFragment = (Meet2Fragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG_MEET);
        if (mMeetFragment == null) {
            mMeetFragment = Meet2Fragment.newInstance();
            fragmentTransaction.add(R.id.main_view_container, mMeetFragment, FRAGMENT_TAG_MEET);
        }
        mChatFragment = (ChatFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG_CHAT);
        if (mChatFragment == null) {
            mChatFragment = ChatFragment.newInstance();
            fragmentTransaction.add(R.id.main_view_container, mChatFragment, FRAGMENT_TAG_CHAT);
        }
        // commitNow makes both fragments attached before returning, so showMeetPage and
        // showChatPage can call setMaxLifecycle, show and hide on them right away.
        fragmentTransaction.commitNow();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private static final int REQUEST_PERMISSION_LOCATION = 1001;
    private static final int REQUEST_PERMISSION_PUBLISH = 1002;
    private static final int REQUEST_PERMISSION_SETTING = 1004;

    /**
     * Package-private. The full set must be granted before startRecord runs, and the same array
     * decides whether the rationale path re-asks or opens the settings screen.
     */
    static final String[] PUBLISH_CAMERA_PERMISSION = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };
    // 以下权限需要在App start后立刻申请
    private static final String[] MAIN_PERMISSION = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * A single holder shared by the startup, storage and publish permission requests. Each request
     * stores its subscription here through set.
     */
    private final DisposableHolder mPermissionRequest = new DisposableHolder();
    private int entry_code;

    private void checkMainPremissions() {
        RxPermissions rxPermission = new RxPermissions(this);
        mPermissionRequest.set(rxPermission
                // 同时请求多个权限
                .request(MAIN_PERMISSION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        // The registration-entry branch runs whatever b is. It checks only
                        // storage, so a user who granted storage but refused location still
                        // reaches the publish entry screen.
                        if (entry_code == REGIST_ENTRY_CODE) {
                            if (PermissionUtil.isHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                PublishEntryAcyivity.start(getContext(), 1);
                            } else {
                                new SimpleTitleContentConfirmDialog(MainActivity.this,
                                        (ViewGroup) findViewById(android.R.id.content),
                                        "\u6743\u9650\u8bbe\u7f6e",
                                        getString(R.string.storage_permissions),
                                        "\u53d6\u6d88",
                                        "\u53bb\u8bbe\u7f6e")
                                        .setOnBtnRightClickListener(new SimpleTitleContentConfirmDialog.OnBtnRightClickListener() {
                                            @Override
                                            public void onBtnRightClick() {
                                                // While the system will still show a rationale, the
                                                // app can simply ask again. Otherwise a new request
                                                // would be refused silently, so the user is sent to
                                                // settings, and isPublishChoicePermissionApply makes
                                                // onResume re-check on return.
                                                if (PermissionUtil.shouldShowRequestPermissionRationale(MainActivity.this,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                    checkPublishStoragePremisson();
                                                } else {
                                                    isPublishChoicePermissionApply = true;
                                                    PermissionUtil.openPermissionSettings(MainActivity.this);
                                                }
                                            }
                                        }).show();
                            }
                        }
                        // b is true only when all four startup permissions are granted.
                        // onRequestPermissionsResult can also start location later if just the two
                        // location permissions are held.
                        if (b) {
                            DistanceUtils.startLocation(getContext());
                        }
                    }
                }));
    }

    /**
     * Set whenever the user is sent to the settings screen for storage, and read and cleared in
     * onResume.
     */
    private boolean isPublishChoicePermissionApply;

    /**
     * Asks only for storage. On refusal it shows the same confirm dialog as the registration path,
     * whose right button either asks again by calling this method recursively or opens settings.
     */
    private void checkPublishStoragePremisson() {
        RxPermissions rxPermission = new RxPermissions(this);
        mPermissionRequest.set(rxPermission
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(b -> {
                    if (b) {
                        PublishEntryAcyivity.start(getContext(), 1);
                    } else {
                        new SimpleTitleContentConfirmDialog(MainActivity.this,
                                findViewById(android.R.id.content),
                                "\u6743\u9650\u8bbe\u7f6e",
                                getString(R.string.storage_permissions),
                                "\u53d6\u6d88",
                                "\u53bb\u8bbe\u7f6e")
                                .setOnBtnRightClickListener(() -> {
                                    if (PermissionUtil.shouldShowRequestPermissionRationale(MainActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        checkPublishStoragePremisson();
                                    } else {
                                        isPublishChoicePermissionApply = true;
                                        PermissionUtil.openPermissionSettings(MainActivity.this);
                                    }
                                }).show();
                    }
                }));
    }

    /**
     * On refusal the notice dialog's button asks again while a rationale can still be shown, and
     * otherwise opens settings. Unlike the storage path, no flag is set, so returning from
     * settings does not re-check automatically.
     */
    final void checkPublish() {
        // 检查相机、录音、存储等权限
        RxPermissions rxPermissionPublishPicture = new RxPermissions(this);
        mPermissionRequest.set(rxPermissionPublishPicture
                // 同时请求多个权限
                .request(PUBLISH_CAMERA_PERMISSION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        if (b) {
                            startRecord();
                        } else {
                            new SimpleTitleContentNoticeDialog(MainActivity.this,
                                    (ViewGroup) findViewById(android.R.id.content),
                                    "\u6743\u9650\u8bbe\u7f6e",
                                    getString(R.string.publish_permissions),
                                    "\u53bb\u8bbe\u7f6e")
                                    .setOnBtnOkClickListener(new SimpleTitleContentNoticeDialog.OnBtnOkClickListener() {
                                        @Override
                                        public void onBtnOkClick() {
                                            if (PermissionUtil.shouldShowRequestPermissionRationale(MainActivity.this,
                                                    PUBLISH_CAMERA_PERMISSION)) {
                                                checkPublish();
                                            } else {
                                                PermissionUtil.openPermissionSettings(MainActivity.this);
                                            }
                                        }
                                    })
                                    .show();
                        }
                    }
                }));
    }


    private void startRecord() {
        // Reads the shared publish state. Type 1 blocks a new recording, and type 2 still allows
        // one after a warning toast.
        int type = PublishFetchManager.getInstance().getPublishType();
        if (type == 1) {
            ToastUtils.showShortToast("\u4f60\u6709\u6b63\u5728\u4e0a\u4f20\u7684\u6269\u53cb\u5708\uff0c\u8bf7\u53d1\u5e03\u5b8c\u6210\u540e\u518d\u8fdb\u884c\u62cd\u6444");
        } else if (type == 2) {
            ToastUtils.showShortToast("\u4f60\u6709\u53d1\u5e03\u5931\u8d25\u7684\u6269\u53cb\u5708\uff0c\u91cd\u65b0\u53d1\u5e03\u4e4b\u524d\u7684\u5185\u5bb9\u4f1a\u88ab\u8986\u76d6");
            // Delayed by 1000 ms so the toast can be read before the publish entry screen covers
            // it. Otherwise the screen opens at once with the same argument 2.
            Threads.postUi(() -> PublishEntryAcyivity.start(getContext(), 2), 1000);
        } else {
            PublishEntryAcyivity.start(getContext(), 2);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back never finishes the activity directly and is handled
        // entirely by the base class's exitAppForTwice.
        exitAppForTwice();
    }

    // 仅在小卖圈页面时随下拉刷新头部的移动改变顶部栏的透明度
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onRefreshHeaderMovingEvent(final MeetRefreshHeaderMovingEvent event) {
        // percent is the header's pull fraction. For example, 0.3 gives alpha 0.7 on the meet
        // page. On the chat page, or with a null event, the bar stays fully opaque.
        if (mTopBar.isMeetPage() && event != null) {
            mTopBar.setAlpha(1 - event.percent);
        } else {
            mTopBar.setAlpha(1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishEvent(final PublishEvent event) {
        // Ignored while an upload is already running (type 1), so a second event cannot start a
        // parallel upload.
        if (event.startPublish && PublishFetchManager.getInstance().getPublishType() != 1) {
            // Switches pages first so the load view is visible. upload() still runs even when the
            // switch is skipped because the state is saved, and that switch is then retried in
            // onResume through mPendingToDirectToMeetPage.
            showMeetPage();
            upload();
            // 当前状态无法执行 fragment transaction 时，将跳转到小卖圈页的操作延后到 onResume 中进行
            if (mFragmentManager != null && mFragmentManager.isStateSaved()) {
                mPendingToDirectToMeetPage = true;
            }
        }
    }

    /**
     * Set by onPublishEvent and read and cleared by onResume.
     */
    private boolean mPendingToDirectToMeetPage = false;

    @Override
    public void showMeetPage() {
        Timber.v("showMeetPage");
        if (mFragmentManager == null) {
            Timber.e("mFragmentManager is null");
            return;
        }
        // commitNow throws once the state is saved, so this returns without a transaction and
        // leaves the current page as it is.
        if (mFragmentManager.isStateSaved()) {
            Timber.e("mFragmentManager already state saved.");
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction
                .setMaxLifecycle(mMeetFragment, Lifecycle.State.RESUMED)
                .show(mMeetFragment)
                .setMaxLifecycle(mChatFragment, Lifecycle.State.STARTED)
                .hide(mChatFragment)
                .commitNow();
        // The load view is brought back only while an upload or its result is pending, as tracked
        // by mShowPublishLoadView.
        if (mShowPublishLoadView) {
            ViewUtils.showView(mPublishLoadView);
        }
        if (mTopBar != null) {
            mTopBar.setSelectedTabMeet();
        }
        SystemUiHelper
                .from(getWindow())
                .layoutStatusBar()
                .layoutStable()
                .setLightStatusBar(false)
                .apply();

        // The option button exists only on the meet page. showChatPage sets it to GONE.
        ViewUtil.setVisibilityIfChanged(mMeetOptionBtn, View.VISIBLE);
    }

    @Override
    public void refreshMeetPage() {
        if (mMeetFragment != null) {
            mMeetFragment.refresh();
        }
    }

    @Override
    public void scrollChatPageToTop() {
        if (mChatFragment != null) {
            mChatFragment.scrollToTop();
        }
    }

    @Override
    public void meetOptionClick() {
        MobclickAgent.onEvent(ContextUtil.getContext(), "click_meet_screen");
        if (!SessionManager.getInstance().isLogin()) {
            LoginActivity.start(getContext());
        } else {
            MeetOptionDialog dialog = new MeetOptionDialog((Activity) getContext(),
                    (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content));
            dialog.show();
            dialog.setListener(new MeetOptionDialog.MeetOptionRequestCallbackListener() {
                @Override
                public void onCallback(int response) {
                    if (mMeetFragment != null) {
                        mMeetFragment.refreshMeetOption(response);
                    }
                }
            });
        }
    }

    @Override
    public void showChatPage() {
        Timber.v("showChatPage");
        if (mFragmentManager == null) {
            Timber.e("mFragmentManager is null");
            return;
        }
        // Same guard as showMeetPage. A switch requested while the state is saved is dropped,
        // because no pending flag exists for the chat page.
        if (mFragmentManager.isStateSaved()) {
            Timber.e("fragment manager already state saved.");
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction
                .setMaxLifecycle(mMeetFragment, Lifecycle.State.STARTED)
                .hide(mMeetFragment)
                .setMaxLifecycle(mChatFragment, Lifecycle.State.RESUMED)
                .show(mChatFragment)
                .commitNow();

        // Hides the load view without clearing mShowPublishLoadView, so showMeetPage can show it
        // again.
        if (mShowPublishLoadView) {
            ViewUtils.hideView(mPublishLoadView);
        }
        if (mTopBar != null) {
            mTopBar.setSelectedTabChat();
        }
        SystemUiHelper
                .from(getWindow())
                .layoutStatusBar()
                .layoutStable()
                .setLightStatusBar(true)
                .apply();

        ViewUtil.setVisibilityIfChanged(mMeetOptionBtn, View.GONE);
    }

    // 上传类型: 1 图片/封面, 2 视频, 3 背景音乐或录音; 发布类型: 1 视频, 2 语音, 3 图片
    private class StateChangeListenerImpl implements UploadController.StateChangeListener {

        @Override
        public void onUploadFinish(String localPath, String serverPath) {
            KQLog.i("onUploadFinish", "serverPath:" + serverPath);
            switch (mUploadType) {
                case 1:
                    // Each inner case sets path. If mPublishType held any other value, path would
                    // stay the empty string.
                    String path = "";
                    switch (mPublishType) {
                        case 3:
                            // Overwrites the local paths in the shared bean with server paths as
                            // they arrive, so the bean sent by toPublish holds only uploaded URLs
                            // for the files it uploads.
                            mPublishDataBean.localImageData.url = serverPath;
                            mUploadType = 3;
                            path = mPublishDataBean.localBgMusicData.url;
                            break;
                        case 1:
                            mPublishDataBean.localVideoData.thumb = serverPath;
                            mUploadType = 2;
                            path = mPublishDataBean.localVideoData.url;
                            break;
                        case 2:
                            mPublishDataBean.localImageData.url = serverPath;
                            mUploadType = 3;
                            path = mPublishDataBean.localVoiceData.url;
                            break;
                    }
                    // The load view counts 0 to 10 for the first file and 10 to 90 for the second.
                    // This marks the first stage as done before the second upload starts with the
                    // same listener.
                    mPublishLoadView.setDuration(10);
                    mUploadController.startUpload(path, mUploadListener, mUploadType);
                    break;
                case 2:
                    mPublishDataBean.localVideoData.url = serverPath;
                    mPublishLoadView.setDuration(90);
                    toPublish();
                    break;
                case 3:
                    // Type 3 holds the voice recording for voice posts and background music for
                    // image posts, so mPublishType picks the field to fill.
                    if (mPublishType == 2) {
                        mPublishDataBean.localVoiceData.url = serverPath;
                    } else {
                        mPublishDataBean.localBgMusicData.url = serverPath;
                    }
                    mPublishLoadView.setDuration(90);
                    toPublish();
                    break;
            }
        }

        @Override
        public void onProgress(String localPath, long progress, long total) {
            // Example: a first file at 50 of 100 shows 5, and a second file at 50 of 100 shows 50
            // × 0.8 + 10 = 50. If total is 0, the float division yields NaN or Infinity instead of
            // throwing.
            switch (mUploadType) {
                case 1:
                    mPublishLoadView.setDuration((float) progress / total * 10);
                    break;
                case 2:
                    mPublishLoadView.setDuration((float) progress / total * 80 + 10);
                    break;
                case 3:
                    mPublishLoadView.setDuration((float) progress / total * 80 + 10);
                    break;
            }
        }

        @Override
        public void onUploadFail(Throwable e) {
            ToastUtils.showShortToast("\u7f51\u7edc\u9519\u8bef\uff0c\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            publishError();
        }

    }

    /**
     * Reads the pending bean from PublishFetchManager. A null bean or a localType of 0 or below
     * starts nothing and leaves the state unchanged.
     */
    private void upload() {
        mPublishDataBean = PublishFetchManager.getInstance().getPublishDataBean();
        if (mPublishDataBean == null) {
            return;
        }
        String path = "";
        if (mPublishDataBean.localType > 0) {
            // Setting the state to 1 before any upload starts makes onPublishEvent and startRecord
            // refuse new work while this one runs.
            PublishFetchManager.getInstance().setPublishType(1);// 只更改状态
            mShowPublishLoadView = true;
            ViewUtils.showView(mPublishLoadView);
            mPublishLoadView.setTitle("\u4e0a\u4f20\u4e2d...");
            ViewUtils.hideView(mPublishLoadView.getRightLayout());
            // The refresh button calls upload() again, which rebuilds the controller and listener
            // and restarts from the first stage. The close button discards the pending publish.
            mPublishLoadView.setOnViewClickListener(new PublishLoadView.OnViewClickListener() {
                @Override
                public void onRefresh() {
                    upload();
                }

                @Override
                public void onClose() {
                    publishClose();
                }
            });
            mUploadListener = new StateChangeListenerImpl();
            // Every run starts at stage 1 with a new UploadController and listener, so callbacks
            // from a previous attempt go to objects that this chain no longer uses.
            mUploadType = 1;
            mUploadController = new UploadController();
            switch (mPublishDataBean.localType) {
                // localType maps to publish type: 1 video (thumbnail first), 2 voice and 3 image
                // (image first in both). Only these three values start an upload.
                case 1:
                    mPublishType = 1;
                    mPublishLoadView.setImage(mPublishDataBean.localVideoData.thumb, false);
                    path = mPublishDataBean.localVideoData.thumb;
                    mUploadController.startUpload(path, mUploadListener, mUploadType);
                    break;
                case 3:
                    mPublishType = 3;
                    path = mPublishDataBean.localImageData.url;
                    mUploadController.startUpload(path, mUploadListener, mUploadType);
                    mPublishLoadView.setImage(mPublishDataBean.localImageData.url, true);
                    break;
                case 2:
                    mPublishType = 2;
                    path = mPublishDataBean.localImageData.url;
                    mUploadController.startUpload(path, mUploadListener, mUploadType);
                    mPublishLoadView.setImage(mPublishDataBean.localImageData.url, true);
                    break;
            }
        }
    }

    @Override
    public boolean canShowVersionUpdateDialog() {
        // Requires at least STARTED and an initialized top bar, so an update dialog never appears
        // over a stopped activity or before initView.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return false;
        }
        if (mTopBar == null) {
            return false;
        }

        // 只有小卖圈页面才允许显示更新对话框
        return mTopBar.isMeetPage();
    }

    @Override
    public void setVersionUpdateDialogTag(@Nullable Object tag) {
        mVersionUpdateDialogTag = tag;
    }

    @Nullable
    @Override
    public Object getVersionUpdateDialogTag() {
        return mVersionUpdateDialogTag;
    }

    private void toPublish() {
        // A new presenter for each submission. Its success or failure callback ends the pipeline
        // through publishSuccess or publishError.
        PublishPresenter presenter = new PublishPresenter(getContext());
        presenter.submitUgc(mPublishDataBean);
        presenter.setOnRequestCallBackListener(new OnRequestCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                publishSuccess();
            }

            @Override
            public void onError(Throwable e) {
                publishError();
            }
        });
    }

    private void publishError() {
        // Resetting the progress to 0 and setting the state to 2 makes startRecord warn that a new
        // recording will replace the failed content. The right-hand layout shown here is the one
        // upload() hides.
        mPublishLoadView.setTitle("\u4e0a\u4f20\u5931\u8d25");
        mPublishLoadView.setDuration(0);
        PublishFetchManager.getInstance().setPublishType(2);
        ViewUtils.showView(mPublishLoadView.getRightLayout());
    }

    private void publishSuccess() {
        // Shows 100 at once, then closes the load view after 1000 ms using a Handler bound to the
        // looper of the thread that called this method.
        mPublishLoadView.setDuration(100);
        mPublishLoadView.setTitle("\u4e0a\u4f20\u6210\u529f");
        new Handler().postDelayed(new Runnable() {
            public void run() {
                publishClose();
            }
        }, 1000);
    }

    private void publishClose() {
        // Reached on success and from the close button. It returns the state to 0 and clears the
        // stored bean, so a later PublishEvent or recording starts fresh.
        mShowPublishLoadView = false;
        ViewUtils.hideView(mPublishLoadView);
        PublishFetchManager.getInstance().setPublishType(0);
        PublishFetchManager.getInstance().clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("VERSION_UPDATE", "onRequestPermissionsResult requestCode:" + requestCode);
        // Runs for every request code, so any permission result, including those from
        // RxPermissions, starts location once both location permissions are held.
        if (PermissionUtil.isHasPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            DistanceUtils.startLocation(this);
        }
        // Handles codes that do not come from the RxPermissions flows. 1005 is forwarded to
        // VersionUpdateController with whether all requested permissions were granted.
        if (requestCode == REQUEST_PERMISSION_PUBLISH) {
            if (PermissionUtil.isResultGranted(permissions, grantResults)) {
                startRecord();
            }
        } else if (requestCode == 1005) {
            VersionUpdateController.getInstance().onRequestPermissionsResult(PermissionUtil.isResultGranted(permissions, grantResults));
        }
    }

    @NonNull
    @Override
    public Activity getActivity() {
        return this;
    }
}
