/*
 * Runs a one-to-one chat screen for the user id taken from the host activity's intent. It shows a
 * message list, a text input with a custom emoji and voice keyboard, and buttons that send heart,
 * image, video, location and voice messages through IMSendMessageHelper. onViewCreated wires every
 * view and listener and builds the presenter as its last step. Message pages come in through the
 * public show*Messages methods, each deferred to the RecyclerView's next animation frame. Each
 * picker first requests runtime permissions through RxPermissions and offers a link to the app's
 * settings page on denial; on pause the trimmed draft is queued for saving off the fragment.
 */
package com.evnotec.xiaomaiquan.moudle.chat.single;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.RealLifecycleFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.lang.DisposableHolder;
import com.idonans.lang.FormValidator;
import com.idonans.lang.thread.TaskQueue;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.IOUtil;
import com.idonans.lang.util.ViewUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.SafetyRunnable;
import com.evnotec.xiaomaiquan.common.StringLengthInputFilter;
import com.evnotec.xiaomaiquan.common.locationpicker.LocationPickerDialog;
import com.evnotec.xiaomaiquan.common.mediapicker.MediaData;
import com.evnotec.xiaomaiquan.common.mediapicker.MediaPickerDialog;
import com.evnotec.xiaomaiquan.common.player.RealLifecycleRecyclerViewMediaPlayersManager;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleContentConfirmDialog;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleLoadingDialog;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleTitleContentConfirmDialog;
import com.evnotec.xiaomaiquan.common.uniontype.Host;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageItemProvider;
import com.evnotec.xiaomaiquan.im.IMManager;
import com.evnotec.xiaomaiquan.im.IMSendMessageHelper;
import com.evnotec.xiaomaiquan.im.IMSettings;
import com.evnotec.xiaomaiquan.im.entity.ChatConversation;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.chat.SoftKeyboardHelper;
import com.evnotec.xiaomaiquan.moudle.chat.mediaselector.MediaSelectorActivity;
import com.evnotec.xiaomaiquan.moudle.chat.mediaselector.MediaSelectorResult;
import com.evnotec.xiaomaiquan.moudle.report.ReportActivity;
import com.evnotec.xiaomaiquan.utils.EditTextUtil;
import com.evnotec.xiaomaiquan.utils.FragmentUtil;
import com.evnotec.xiaomaiquan.widget.ChatCustomKeyboard;
import com.evnotec.xiaomaiquan.widget.ChatCustomKeyboardVoiceInput;
import com.evnotec.xiaomaiquan.widget.UserCacheNameText;
import com.evnotec.xiaomaiquan.widget.systeminsets.SoftKeyboardListenerLayout;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class SingleChatFragment extends RealLifecycleFragment {

    /**
     * Gates the verbose touch and result logging and the only output of the three load-error
     * callbacks, which log nothing otherwise.
     */
    private static final boolean DEBUG = Debug.isDebug();

    /**
     * Passed to startActivityForResult for MediaSelectorActivity and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_MEDIA_PICKER = 1;

    /**
     * Each array is passed whole to RxPermissions.request, which emits a single boolean that is
     * true only when every permission in the array is granted.
     */
    private static final String[] VOICE_PERMISSION = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] IMAGE_PICKER_PERMISSION = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] LOCATION_PICKER_PERMISSION = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private static final String[] MEDIA_PICKER_PERMISSION = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /**
     * Built at field initialisation from the fragment lifecycle, so one instance serves every view
     * the fragment creates: it is attached in onViewCreated and detached in onDestroyView.
     */
    private final RealLifecycleRecyclerViewMediaPlayersManager mMediaPlayersManager = new RealLifecycleRecyclerViewMediaPlayersManager(getLifecycle());

    /**
     * Holds the subscription of the most recent permission request. It is replaced on each new
     * request and cleared in both onDestroyView and onDestroy.
     */
    private final DisposableHolder mPermissionRequest = new DisposableHolder();

    /**
     * Stays 0 unless the host intent carries the extra read in onCreate. It is the recipient of
     * every message sent here and also feeds the title view and the report screen.
     */
    private long mTargetUserId;

    public long getTargetUserId() {
        return mTargetUserId;
    }

    @BindView(R.id.top_bar_back)
    View mTopBarBack;
    @BindView(R.id.top_bar_title)
    UserCacheNameText mTopBarTitle;
    @BindView(R.id.top_bar_more)
    View mTopBarMore;
    @BindView(R.id.action_new_messages)
    View mActionNewMessages;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Not bound by ButterKnife but built in onViewCreated, so it is null before the first view
     * exists; the posted runnables and listeners check it for that reason.
     */
    private UnionTypeAdapter mDataAdapter;
    @BindView(R.id.soft_keyboard_listener_layout)
    SoftKeyboardListenerLayout mSoftKeyboardListenerLayout;
    @BindView(R.id.im_k_divider_line)
    View mItemKeyDividerLine;
    @BindView(R.id.im_k_edit_text)
    EditText mItemKeyEditText;
    @BindView(R.id.im_k_emotion)
    View mItemKeyEmotion;
    @BindView(R.id.im_k_voice)
    View mItemKeyVoice;
    @BindView(R.id.im_k_image)
    View mItemKeyImage;
    @BindView(R.id.im_k_location)
    View mItemKeyLocation;
    @BindView(R.id.im_k_like)
    View mItemKeyLike;
    @BindView(R.id.im_k_video)
    View mItemKeyVideo;
    @BindView(R.id.im_k_send)
    View mItemKeySend;
    @BindView(R.id.custom_soft_keyboard)
    ChatCustomKeyboard mCustomSoftKeyboard;
    /**
     * Null until onViewCreated runs, which is why onBackPressed checks it before delegating.
     */
    @Nullable
    private SoftKeyboardHelper mSoftKeyboardHelper;

    /**
     * Replaced by resetPresenter and closed and nulled by clearPresenter. Click handlers and
     * onPause test it for null because it is gone after onDestroyView.
     */
    private SingleChatFragmentPresenter mPresenter;

    /**
     * At most one loading dialog is referenced at a time; showLoading hides the previous one
     * before creating another.
     */
    private SimpleLoadingDialog mSimpleLoadingDialog;

    /**
     * Hides any dialog still showing first, so two calls in a row leave only the newer dialog on
     * screen and referenced. The dialog is anchored to the activity's content view. When the
     * fragment is detached it only logs and shows nothing.
     */
    public void showLoading(String msg) {
        hideLoading();

        Activity activity = getActivity();
        if (activity == null) {
            Timber.e("activity is null");
            return;
        }

        mSimpleLoadingDialog = new SimpleLoadingDialog(
                activity,
                activity.findViewById(android.R.id.content),
                msg
        );
        mSimpleLoadingDialog.show();
    }

    /**
     * Nulling the field after hiding makes repeated calls harmless and lets showLoading call this
     * unconditionally.
     */
    public void hideLoading() {
        if (mSimpleLoadingDialog != null) {
            mSimpleLoadingDialog.hide();
            mSimpleLoadingDialog = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than in onViewCreated because the view setup passes it to the title and
        // to every send. The current field value, 0, is the fallback when the extra is absent.
        mTargetUserId = FragmentUtil.getActivityLongExtra(this, "user_id_20190619", mTargetUserId);

    }

    /**
     * Inflating without a parent drops the root's layout params, so when there is no container the
     * root gets match_parent in both directions explicitly.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_chat, container, false);
        if (container == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    /**
     * The order matters: views are bound first, then the list and adapter, then the keyboard
     * helper and click listeners, and only then the presenter. Anything the presenter does on
     * creation therefore finds the adapter and views ready.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        mTopBarTitle.setTargetUserId(mTargetUserId);
        // A vertical, non-reversed layout, so position 0 is at the top and the highest index is
        // the bottom item.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mMediaPlayersManager.attachRecyclerView(mRecyclerView);
        // When scrolling stops with the last item visible, the new-messages tip is hidden. For
        // example, with 30 items and position 29 visible at rest, the tip goes away. Mid-scroll
        // states are ignored.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    if (mDataAdapter != null) {
                        if (lastVisibleItemPosition == mDataAdapter.getItemCount() - 1) {
                            hideNewMessagesTipView();
                        }
                    }
                }
            }
        });

        // With no item animator, prepended pages and appended messages appear without insert or
        // change animations.
        mRecyclerView.setItemAnimator(null);
        mDataAdapter = new UnionTypeAdapter(Host.Factory.create(this), mRecyclerView);
        mDataAdapter.setMediaPlayersManager(mMediaPlayersManager);
        // Up-fetch stays on until showPrePageMessages receives a null or empty page, which turns
        // it off for the rest of this adapter's life.
        mDataAdapter.setUpFetchEnable(true);
        mDataAdapter.setStartUpFetchPosition(5);
        // Marks the adapter as fetching before asking the presenter for the earlier page.
        // showPrePageMessages clears that flag when the page is delivered. The listener does
        // nothing when the presenter has already been cleared.
        mDataAdapter.setUpFetchListener(() -> {
            if (mPresenter == null) {
                return;
            }
            mDataAdapter.setUpFetching(true);
            mPresenter.requestPrePageMessages();
        });

        // A tap on an item's child view opens a preview. It is given both the signed-in user id
        // and the chat partner's id, so the helper can tell the two sides apart.
        mDataAdapter.setOnItemChildClickListener((adapter, view1, position) -> IMMessageItemProvider.CreateHelper.showPreview(getLifecycle(),
                getActivity(), adapter, view1, position,
                SessionManager.getInstance().getSessionUserId(),
                mTargetUserId));
        // On a long press a message menu may be shown. When it is, the parent is told not to
        // intercept the touch stream, so the list's scrolling does not take over the gesture. The
        // long press is consumed only when a menu actually appeared.
        mDataAdapter.setOnItemChildLongClickListener((adapter, view1, position) -> {
            boolean showMenu = IMMessageItemProvider.CreateHelper.showMenu(getActivity(),
                    (UnionTypeAdapter) adapter, view1, position,
                    SessionManager.getInstance().getSessionUserId());
            if (showMenu) {
                if (view1 != null) {
                    ViewParent parent = view1.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
            return showMenu;
        });

        mRecyclerView.setAdapter(mDataAdapter);

        // Caps the text input at 4000 units as measured by StringLengthInputFilter.
        mItemKeyEditText.setFilters(new InputFilter[]{new StringLengthInputFilter(4000, false)});

        // A subclass of the helper that ties the system keyboard, the custom keyboard and the
        // layout listener together. It overrides three hooks: deciding what counts as an outside
        // touch, and keeping the emotion and voice buttons' selected state in step with what is
        // shown.
        mSoftKeyboardHelper = new SoftKeyboardHelper(mSoftKeyboardListenerLayout, mItemKeyEditText, mCustomSoftKeyboard) {
            @Override
            protected boolean isTouchOutside(float rawX, float rawY) {
                int[] location = new int[2];
                mItemKeyDividerLine.getLocationInWindow(location);
                Timber.v("isTouchOutside touch raw:[%s,%s], divider location:[%s,%s]", rawX, rawY, location[0], location[1]);
                if (rawY <= location[1]) {
                    // 没有点击到底部按钮区域
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onSoftKeyboardLayoutShown(boolean show) {
                if (mRecyclerView != null) {
                    // 滚动到底部
                    mRecyclerView.smoothScrollToPosition(mDataAdapter.getItemCount());
                }

                if (show) {
                    // 根据不同的键盘类型选中不同的 button
                    if (mCustomSoftKeyboard.isAudioShown()) {
                        mItemKeyEmotion.setSelected(false);
                        mItemKeyVoice.setSelected(true);
                    } else if (mCustomSoftKeyboard.isPagerShown()) {
                        mItemKeyEmotion.setSelected(true);
                        mItemKeyVoice.setSelected(false);
                    } else {
                        mItemKeyEmotion.setSelected(false);
                        mItemKeyVoice.setSelected(false);
                    }
                } else {
                    mItemKeyEmotion.setSelected(false);
                    mItemKeyVoice.setSelected(false);
                }
            }

            @Override
            protected void onAllSoftKeyboardLayoutHidden() {
                mItemKeyEmotion.setSelected(false);
                mItemKeyVoice.setSelected(false);
            }
        };
        // Routes the custom keyboard's output into the text field through EditTextUtil. A voice
        // tap does not record directly; it starts the microphone permission flow.
        mCustomSoftKeyboard.setOnInputListener(new ChatCustomKeyboard.OnInputListener() {

            @Override
            public void onInputText(CharSequence s) {
                EditTextUtil.insertText(mItemKeyEditText, s);
            }

            @Override
            public void onDeleteOne() {
                EditTextUtil.deleteOne(mItemKeyEditText);
            }

            @Override
            public void onVoiceClick() {
                requestVoicePermission();
            }
        });

        // Keyboards are hidden before the back request reaches the activity, so they are not left
        // open during the exit.
        ViewUtil.onClick(mTopBarBack, v -> {
            mSoftKeyboardHelper.requestHideAllSoftKeyboard();
            FragmentUtil.requestActivityOnBackPressed(SingleChatFragment.this);
        });

        // The "more" dialog needs both an attached activity and the conversation from the
        // presenter, and is skipped with a log if either is missing. Each nested action fetches
        // the activity again because it runs later, when the fragment may already be detached.
        ViewUtil.onClick(mTopBarMore, v -> {
            mSoftKeyboardHelper.requestHideAllSoftKeyboard();

            Activity activity = getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }

            ChatConversation conversation = null;
            if (mPresenter != null) {
                conversation = mPresenter.getTargetConversation();
            }

            if (conversation == null) {
                Timber.e("conversation is null");
                return;
            }

            new MoreDialog(
                    activity,
                    activity.findViewById(android.R.id.content),
                    conversation
            ).setOnActionClearClickListener(
                    () -> {
                        FragmentActivity activity1 = getActivity();
                        if (activity1 == null) {
                            Timber.e("activity is null");
                            return;
                        }

                        // Clearing history only goes through after the right-hand confirm button,
                        // and only while a presenter still exists.
                        new SimpleContentConfirmDialog(
                                activity1,
                                "确认清空聊天记录？"
                        ).setOnBtnRightClickListener(
                                () -> {
                                    if (mPresenter != null) {
                                        mPresenter.requestClearConversation();
                                    }
                                }
                        ).show();
                    }
            ).setOnActionReportClickListener(
                    () -> {
                        FragmentActivity activity1 = getActivity();
                        if (activity1 == null) {
                            Timber.e("activity is null");
                            return;
                        }
                        // Opens the report screen with the literal type 1 and the chat partner's
                        // id.
                        ReportActivity.start(activity1, 1, mTargetUserId);
                    }
            ).setOnActionAddBlackClickListener(
                    () -> {

                        Activity activity1 = getActivity();
                        if (activity1 == null) {
                            Timber.e("activity is null");
                            return;
                        }

                        // Adding to the blacklist also needs confirmation; the request goes to the
                        // presenter only if one is still alive at that point.
                        new SimpleTitleContentConfirmDialog(
                                activity1,
                                activity1.findViewById(android.R.id.content),
                                "确认加入黑名单？",
                                "拉黑后，你将不会再收到Ta的任何消息"
                        ).setOnBtnRightClickListener(
                                () -> {
                                    if (mPresenter != null) {
                                        mPresenter.requestAddToBlack();
                                    }
                                }
                        ).show();

                    }
            ).show();
        });

        // The panel type is chosen before the custom keyboard is shown, so
        // onSoftKeyboardLayoutShown sees the pager and selects the emotion button.
        ViewUtil.onClick(mItemKeyEmotion, v -> {
            MobclickAgent.onEvent(ContextUtil.getContext(), "click_chat_emoji");
            mCustomSoftKeyboard.showPager();
            mSoftKeyboardHelper.requestShowCustomSoftKeyboard();
        });

        // The same order as the emotion button: the audio panel is chosen first, so the shown
        // callback selects the voice button.
        ViewUtil.onClick(mItemKeyVoice, v -> {
            MobclickAgent.onEvent(ContextUtil.getContext(), "click_chat_voice");
            mCustomSoftKeyboard.showAudio();
            mSoftKeyboardHelper.requestShowCustomSoftKeyboard();
        });

        // Every picker button closes all keyboards before its permission request, so the picker
        // does not open with a keyboard still covering the screen.
        ViewUtil.onClick(mItemKeyImage, v -> {
            MobclickAgent.onEvent(ContextUtil.getContext(), "click_chat_picture");
            mSoftKeyboardHelper.requestHideAllSoftKeyboard();
            requestImagePickerPermission();
        });

        ViewUtil.onClick(mItemKeyLocation, v -> {
            MobclickAgent.onEvent(ContextUtil.getContext(), "click_chat_address");
            mSoftKeyboardHelper.requestHideAllSoftKeyboard();
            requestLocationPickerPermission();
        });

        // FormValidator watches the text field and reports whether sending is allowed. Here that
        // flag controls visibility rather than enabled state, so the send button is gone entirely
        // whenever input is not submittable.
        FormValidator.bind(new FormValidator.InputView[]{
                        FormValidator.InputViewFactory.create(mItemKeyEditText)
                },
                new FormValidator.SubmitView[]{new FormValidator.SubmitViewFactory.SimpleSubmitView(mItemKeySend) {
                    @Override
                    public void setSubmitEnable(boolean submitEnable) {
                        ViewUtil.setVisibilityIfChanged(mItemKeySend, submitEnable ? View.VISIBLE : View.GONE);
                    }
                }});
        ViewUtil.onClick(mItemKeySend, v -> submitTextMessage());

        // Tapping the tip jumps to the last item. The count check avoids scrolling to position -1
        // on an empty list. The tip itself disappears through the scroll listener once the list
        // comes to rest at the bottom.
        ViewUtil.onClick(mActionNewMessages, v -> {
            mSoftKeyboardHelper.requestHideAllSoftKeyboard();
            if (mDataAdapter != null && mRecyclerView != null) {
                int itemCount = mDataAdapter.getItemCount();
                if (itemCount > 0) {
                    mRecyclerView.smoothScrollToPosition(itemCount - 1);
                }
            }
        });

        // A confirmed single tap sends a heart with false and a long press sends one with true.
        // The single tap is reported only once the detector has ruled out a double tap.
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(ContextUtil.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                MobclickAgent.onEvent(ContextUtil.getContext(), "click_long_beckoning");
                mSoftKeyboardHelper.requestHideAllSoftKeyboard();
                IMSendMessageHelper.sendHeartMessage(mTargetUserId, true);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                MobclickAgent.onEvent(ContextUtil.getContext(), "click_chat_beckoning");
                mSoftKeyboardHelper.requestHideAllSoftKeyboard();
                IMSendMessageHelper.sendHeartMessage(mTargetUserId, false);
                return true;
            }
        });
        // Every event goes to the gesture detector, and true is always returned so the view keeps
        // receiving the rest of the gesture. DOWN stores a long-press start time in the signed-in
        // user's IM settings cache; UP or CANCEL clears it.
        mItemKeyLike.setOnTouchListener((v, event) -> {
            final int action = event.getActionMasked();
            if (DEBUG) {
                Timber.v("mItemKeyLike setOnTouchListener event action:%s", action);
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // 记录长按开始的时间
                    IMSettings.getInstance().getCache(SessionManager.getInstance().getSessionUserId()).setDelaySendHeartIMMessageLongPressedStartTime();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // 清除长按开始的时间
                    IMSettings.getInstance().getCache(SessionManager.getInstance().getSessionUserId()).clearDelaySendHeartIMMessageLongPressedStartTime();
                    break;
            }
            gestureDetector.onTouchEvent(event);
            return true;
        });

        ViewUtil.onClick(mItemKeyVideo, v -> {
            MobclickAgent.onEvent(ContextUtil.getContext(), "click_chat_video");
            mSoftKeyboardHelper.requestHideAllSoftKeyboard();
            requestMediaPickerPermission();
        });

        // Built last, after all views and the adapter are ready; any earlier presenter is closed
        // first.
        resetPresenter();
    }

    /**
     * Called only from showNextPageMessages when new messages arrive while the user is away from
     * the bottom.
     */
    private void showNewMessagesTipView() {
        ViewUtil.setVisibilityIfChanged(mActionNewMessages, View.VISIBLE);
    }

    private void hideNewMessagesTipView() {
        ViewUtil.setVisibilityIfChanged(mActionNewMessages, View.GONE);
    }

    /**
     * Replaces the whole list on the next animation frame, wrapped in SafetyRunnable. It then
     * jumps, without animating, to the last item so the conversation opens at its newest end. It
     * returns with a log if the view is already gone.
     */
    public void showInitMessages(List<UnionTypeDataObject> list) {
        if (mRecyclerView == null) {
            Timber.e("showInitMessages mRecyclerView is null");
            return;
        }
        mRecyclerView.postOnAnimation(new SafetyRunnable(() -> {
            if (mDataAdapter != null) {
                // 刷新
                mDataAdapter.setNewData(list);
                // 滚动到底部
                mRecyclerView.scrollToPosition(mDataAdapter.getItemCount() - 1);
            }
        }));
    }

    /**
     * Load failures produce no visible feedback; they are only logged, and only in debug builds.
     */
    public void showInitMessagesError(Throwable e) {
        if (DEBUG) {
            Timber.e(e, "showInitMessagesError");
        }
    }

    /**
     * Clears the fetching flag set by the up-fetch listener, then prepends the page at index 0.
     * With 20 items shown and 10 earlier ones arriving, the old items move to positions 10 through
     * 29.
     */
    public void showPrePageMessages(List<UnionTypeDataObject> list) {
        if (mRecyclerView == null) {
            Timber.e("showPrePageMessages mRecyclerView is null");
            return;
        }
        // 去除载入提示
        mRecyclerView.postOnAnimation(new SafetyRunnable(() -> {
            if (mDataAdapter != null) {
                mDataAdapter.setUpFetching(false);
                if (list != null) {
                    mDataAdapter.addData(0, list);
                }
                if (list == null || list.isEmpty()) {
                    // 当没有更多数据的时候，暂停加载更多，该操作是一次性的
                    mDataAdapter.setUpFetchEnable(false);
                }
            }
        }));
    }

    public void showPrePageMessagesError(Throwable e) {
        if (DEBUG) {
            Timber.e(e, "showPrePageMessagesError");
        }
    }

    /**
     * Appends newer messages on the next animation frame. A null or empty list changes nothing.
     * Whether the list follows the new items or the tip appears depends on whether the bottom item
     * was visible beforehand.
     */
    public void showNextPageMessages(List<UnionTypeDataObject> list) {
        if (mRecyclerView == null) {
            Timber.e("showNextPageMessages mRecyclerView is null");
            return;
        }
        mRecyclerView.postOnAnimation(new SafetyRunnable(() -> {
            if (mDataAdapter != null) {
                if (list != null && !list.isEmpty()) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    // Both values are read before addData changes the count. Example: 20 items
                    // with item 19 visible gives true, and after 3 more arrive the scroll goes to
                    // position 22, the last new item. If the user had scrolled up to item 12, the
                    // list stays put and the new-messages tip is shown instead.
                    boolean needScrollToBottom = lastPosition >= mDataAdapter.getItemCount() - 1;
                    int oldCount = mDataAdapter.getItemCount();
                    mDataAdapter.addData(list);
                    if (needScrollToBottom) {
                        mRecyclerView.smoothScrollToPosition(mDataAdapter.getItemCount() - 1);
                    } else {
                        showNewMessagesTipView();
                    }
                }
            }
        }));
    }

    public void showNextPageMessagesError(Throwable e) {
        if (DEBUG) {
            Timber.e(e, "showNextPageMessagesError");
        }
    }

    /**
     * The field is cleared only when the send helper returns true; otherwise the typed text stays
     * so it can be sent again.
     */
    private void submitTextMessage() {
        if (IMSendMessageHelper.sendTextMessage(mTargetUserId, mItemKeyEditText.getText().toString())) {
            mItemKeyEditText.setText(null);
        }
    }

    /**
     * Returns whatever the keyboard helper reports for the back press. Before any view exists it
     * returns false, so the activity handles the press.
     */
    public boolean onBackPressed() {
        if (mSoftKeyboardHelper != null) {
            return mSoftKeyboardHelper.onBackPressed();
        }
        return false;
    }

    /**
     * Returns early if the fragment manager is missing, if its state is already saved, or if there
     * is no activity. If all permissions are granted, the voice input overlay opens. If any is
     * refused, a dialog offers a button that opens the app's system settings page.
     */
    private void requestVoicePermission() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            Timber.e("fragment manager is null");
            return;
        }

        if (fragmentManager.isStateSaved()) {
            Timber.e("fragment manager is state saved");
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            Timber.e("activity is null");
            return;
        }

        RxPermissions rxPermissions = new RxPermissions(this);
        mPermissionRequest.set(rxPermissions.request(VOICE_PERMISSION).subscribe(granted -> {
            if (granted) {
                onVoicePermissionGranted();
            } else {
                Activity activity1 = getActivity();
                if (activity1 == null) {
                    Timber.e("activity is null");
                    return;
                }

                new SimpleTitleContentConfirmDialog(
                        activity1,
                        activity1.findViewById(android.R.id.content),
                        "权限申请",
                        "在设置-应用-扩聊权限中开启麦克风、存储权限，以正常使用扩聊各项功能",
                        "取消",
                        "去设置"
                ).setOnBtnRightClickListener(() -> {
                    openPermissionSettings(activity1);
                }).show();
            }
        }));
    }

    /**
     * Same three guards and grant-or-dialog flow as the voice request, but for storage only; a
     * grant opens the media picker dialog.
     */
    private void requestImagePickerPermission() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            Timber.e("fragment manager is null");
            return;
        }

        if (fragmentManager.isStateSaved()) {
            Timber.e("fragment manager is state saved");
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            Timber.e("activity is null");
            return;
        }

        RxPermissions rxPermissions = new RxPermissions(this);
        mPermissionRequest.set(rxPermissions.request(IMAGE_PICKER_PERMISSION).subscribe(granted -> {
            if (granted) {
                onImagePickerPermissionGranted();
            } else {
                Activity activity1 = getActivity();
                if (activity1 == null) {
                    Timber.e("activity is null");
                    return;
                }

                new SimpleTitleContentConfirmDialog(
                        activity1,
                        activity1.findViewById(android.R.id.content),
                        "权限申请",
                        "在设置-应用-扩聊权限中开启存储权限，以正常使用扩聊各项功能",
                        "取消",
                        "去设置"
                ).setOnBtnRightClickListener(() -> {
                    openPermissionSettings(activity1);
                }).show();
            }
        }));
    }

    /**
     * Same guarded flow, requesting coarse and fine location together; a grant opens the location
     * picker.
     */
    private void requestLocationPickerPermission() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            Timber.e("fragment manager is null");
            return;
        }

        if (fragmentManager.isStateSaved()) {
            Timber.e("fragment manager is state saved");
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            Timber.e("activity is null");
            return;
        }

        RxPermissions rxPermissions = new RxPermissions(this);
        mPermissionRequest.set(rxPermissions.request(LOCATION_PICKER_PERMISSION).subscribe(granted -> {
            if (granted) {
                onLocationPickerPermissionGranted();
            } else {
                Activity activity1 = getActivity();
                if (activity1 == null) {
                    Timber.e("activity is null");
                    return;
                }

                new SimpleTitleContentConfirmDialog(
                        activity1,
                        activity1.findViewById(android.R.id.content),
                        "权限申请",
                        "在设置-应用-扩聊权限中开启定位权限，以正常使用扩聊各项功能",
                        "取消",
                        "去设置"
                ).setOnBtnRightClickListener(() -> {
                    openPermissionSettings(activity1);
                }).show();
            }
        }));
    }

    /**
     * Same guarded flow, requesting camera, storage and microphone at once; a grant launches the
     * media selector activity for a result.
     */
    private void requestMediaPickerPermission() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            Timber.e("fragment manager is null");
            return;
        }

        if (fragmentManager.isStateSaved()) {
            Timber.e("fragment manager is state saved");
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            Timber.e("activity is null");
            return;
        }

        RxPermissions rxPermissions = new RxPermissions(this);
        mPermissionRequest.set(rxPermissions.request(MEDIA_PICKER_PERMISSION).subscribe(granted -> {
            if (granted) {
                onMediaPickerPermissionGranted();
            } else {
                Activity activity1 = getActivity();
                if (activity1 == null) {
                    Timber.e("activity is null");
                    return;
                }

                new SimpleTitleContentConfirmDialog(
                        activity1,
                        activity1.findViewById(android.R.id.content),
                        "权限申请",
                        "在设置-应用-扩聊权限中开启相机、麦克风、存储权限，以正常使用扩聊各项功能",
                        "取消",
                        "去设置"
                ).setOnBtnRightClickListener(() -> {
                    openPermissionSettings(activity1);
                }).show();
            }
        }));
    }

    /**
     * Only a media-picker result with RESULT_OK is handled. It needs a non-null intent carrying a
     * MediaSelectorResult extra. An image is sent with its path, size and dimensions; a video also
     * carries its duration. Any other type is only logged, and any other request code or result
     * does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG) {
            Timber.v("onActivityResult requestCode:%s, resultCode:%s", requestCode, resultCode);
        }
        if (requestCode == REQUEST_CODE_MEDIA_PICKER && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Timber.e("onActivityResult REQUEST_CODE_MEDIA_PICKER intent is null");
                return;
            }

            MediaSelectorResult mediaSelectorResult = data.getParcelableExtra("object_20190708");
            if (mediaSelectorResult == null) {
                Timber.e("onActivityResult REQUEST_CODE_MEDIA_PICKER MediaSelectorResult result data is null");
                return;
            }

            if (mediaSelectorResult.isImageMediaType()) {
                if (DEBUG) {
                    Timber.v("onActivityResult REQUEST_CODE_MEDIA_PICKER MediaSelectorResult found image");
                }
                IMSendMessageHelper.sendImageMessage(mTargetUserId, new File(mediaSelectorResult.imagePath), mediaSelectorResult.imageFileSize, mediaSelectorResult.imageWidth, mediaSelectorResult.imageHeight);
            } else if (mediaSelectorResult.isVideoMediaType()) {
                Timber.v("onActivityResult REQUEST_CODE_MEDIA_PICKER MediaSelectorResult found video");
                IMSendMessageHelper.sendVideoMessage(mTargetUserId, new File(mediaSelectorResult.videoPath), mediaSelectorResult.videoFileSize, mediaSelectorResult.videoDuration, mediaSelectorResult.videoWidth, mediaSelectorResult.videoHeight);
            } else {
                Timber.e("onActivityResult REQUEST_CODE_MEDIA_PICKER MediaSelectorResult unknown media type:%s", mediaSelectorResult.mediaSelectorType);
            }
            return;
        }
    }

    /**
     * The voice overlay is attached to the activity's custom_content_view container and is not
     * shown if that container is absent. Each finished recording is sent as a voice message with
     * the file, size and duration the overlay reports.
     */
    private void onVoicePermissionGranted() {
        Activity activity = getActivity();
        if (activity == null) {
            Timber.e("activity is null");
            return;
        }

        ViewGroup parentView = activity.findViewById(R.id.custom_content_view);
        if (parentView == null) {
            Timber.e("parentView is null");
            return;
        }

        ChatCustomKeyboardVoiceInput voiceInput = new ChatCustomKeyboardVoiceInput(activity, parentView);
        voiceInput.setOnInputListener((file, fileSize, duration) -> {
            Timber.v("ChatCustomKeyboardVoiceInput onInputComplete, fileSize:%s, duration:%s, file:%s", fileSize, duration, file);

            IMSendMessageHelper.sendVoiceMessage(mTargetUserId, file, fileSize, duration);
        });

        voiceInput.show();
    }

    /**
     * Checks the saved-state flag again because this runs later, from the permission result. The
     * pick listener returns true if at least one item was sent. For three items where only the
     * second send succeeds, the OR-accumulation still gives true. An empty list returns false, and
     * items of unknown type are logged and skipped.
     */
    private void onImagePickerPermissionGranted() {
        Activity activity = getActivity();
        if (activity == null) {
            Timber.e("activity is null");
            return;
        }

        ViewGroup parentView = activity.findViewById(R.id.custom_content_view);
        if (parentView == null) {
            Timber.e("parentView is null");
            return;
        }

        if (getFragmentManager().isStateSaved()) {
            Timber.v("onImagePickerPermissionGranted getFragmentManager().isStateSaved()");
            return;
        }

        MediaPickerDialog mediaPickerDialog = new MediaPickerDialog(getLifecycle(), activity, activity.findViewById(android.R.id.content));
        mediaPickerDialog.setOnMediaPickListener(mediaList -> {
            if (mediaList.isEmpty()) {
                return false;
            }
            boolean success = false;
            for (MediaData.MediaInfo mediaInfo : mediaList) {
                if (mediaInfo.isImageMimeType()) {
                    success |= IMSendMessageHelper.sendImageMessage(mTargetUserId, new File(mediaInfo.path), mediaInfo.size, mediaInfo.width, mediaInfo.height);
                } else if (mediaInfo.isVideoMimeType()) {
                    success |= IMSendMessageHelper.sendVideoMessage(mTargetUserId, new File(mediaInfo.path), mediaInfo.size, mediaInfo.duration, mediaInfo.width, mediaInfo.height);
                } else {
                    Timber.e(new Throwable("unknown mime type:" + mediaInfo.mimeType + ", path:" + mediaInfo.path));
                }
            }

            return success;
        });
        mediaPickerDialog.show();
    }

    /**
     * Latitude and longitude are converted to their String.valueOf text before sending. The
     * listener returns true whatever the send returns.
     */
    private void onLocationPickerPermissionGranted() {
        Activity activity = getActivity();
        if (activity == null) {
            Timber.e("activity is null");
            return;
        }

        ViewGroup parentView = activity.findViewById(R.id.custom_content_view);
        if (parentView == null) {
            Timber.e("parentView is null");
            return;
        }

        if (getFragmentManager().isStateSaved()) {
            Timber.v("onLocationPickerPermissionGranted getFragmentManager().isStateSaved()");
            return;
        }

        LocationPickerDialog locationPickerDialog = new LocationPickerDialog(activity, activity.findViewById(android.R.id.content));
        locationPickerDialog.setOnSimpleLocationPickListener(simpleLocation -> {
            IMSendMessageHelper.sendLocationMessage(mTargetUserId, simpleLocation.address,
                    String.valueOf(simpleLocation.latitude),
                    String.valueOf(simpleLocation.longitude),
                    simpleLocation.title);
            return true;
        });
        locationPickerDialog.show();
    }

    /**
     * The result comes back through onActivityResult under REQUEST_CODE_MEDIA_PICKER.
     */
    private void onMediaPickerPermissionGranted() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Timber.e("activity is null");
            return;
        }

        startActivityForResult(MediaSelectorActivity.startIntent(activity), REQUEST_CODE_MEDIA_PICKER);
    }

    /**
     * Closing the old presenter before creating the new one keeps no more than one presenter alive
     * for this fragment.
     */
    private void resetPresenter() {
        clearPresenter();
        mPresenter = new SingleChatFragmentPresenter(this);
    }

    /**
     * Null-checked because the view may not exist when a draft is delivered. Setting the text also
     * re-runs the FormValidator binding, which decides whether the send button shows.
     */
    public void showDraftText(String draft) {
        if (mItemKeyEditText != null) {
            mItemKeyEditText.setText(draft);
        }
    }

    /**
     * Closing through closeQuietly keeps teardown from throwing. It is called from resetPresenter,
     * onDestroyView and onDestroy, so it can run more than once for the same fragment.
     */
    private void clearPresenter() {
        IOUtil.closeQuietly(mPresenter);
        mPresenter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any long-press start time left by a press that ended while the screen was not in
        // the foreground.
        IMSettings.getInstance().getCache(SessionManager.getInstance().getSessionUserId()).clearDelaySendHeartIMMessageLongPressedStartTime();
    }

    /**
     * Saves the trimmed draft only when a presenter exists and reports a positive conversation id,
     * and an empty string is saved as well. The long-press time is also cleared here, since an UP
     * event may never arrive after pausing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mItemKeyEditText != null) {
            String draft = mItemKeyEditText.getText().toString().trim();
            if (mPresenter != null) {
                long targetConversationId = mPresenter.getTargetConversationId();
                if (targetConversationId > 0) {
                    saveDraftAsync(targetConversationId, draft);
                }
            }
        }
        IMSettings.getInstance().getCache(SessionManager.getInstance().getSessionUserId()).clearDelaySendHeartIMMessageLongPressedStartTime();
    }

    /**
     * Tears down everything tied to the view: the pending permission subscription, the presenter,
     * and the media players' link to this RecyclerView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPermissionRequest.clear();
        clearPresenter();
        mMediaPlayersManager.detachRecyclerView();
    }

    /**
     * Runs the permission and presenter clean-up again when the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPermissionRequest.clear();
        clearPresenter();
    }

    /**
     * Static, so saves from every instance share one queue, created with 1, and a pending save is
     * not tied to the fragment that enqueued it.
     */
    private static final TaskQueue sSaveDraftQueue = new TaskQueue(1);

    /**
     * Static and capturing only the id and the text, so the queued task holds no reference to the
     * fragment or its views.
     */
    private static void saveDraftAsync(final long conversationId, final String draft) {
        sSaveDraftQueue.enqueue(new SafetyRunnable(() -> IMManager.getInstance().updateConversationDaft(conversationId, draft)));
    }

    /**
     * Opens the system app-details screen for this package in a new task that is kept out of
     * history and recents. Any failure, such as no activity able to handle the intent, is caught
     * and logged.
     */
    private void openPermissionSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Timber.e(e);
        }
    }
}
