/*
 * Builds, entirely in code, a reusable overlay for one post: a content column with an optional
 * type tag, the author row (avatar, name, city, distance), a row of age, astro, college and height
 * pills and the post text, and beside it a column of like, hi and more buttons. The constructor
 * runs initUI, which creates the content column and then the button column. bindData then fills
 * them from a UGCData and is the only place mUgcData is set, which the like, click and send paths
 * all read. Likes build up in mCurrentLikeCount from taps and from a Timer while the like button
 * is held. scheduleLike or sendLikeOptAtOnce later send that batch through sendLikeOpt, which
 * resets the count to zero. The more button opens delete, report or blacklist flows whose
 * successes are posted on EventBus.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.idonans.lang.util.ContextUtil;
import com.umeng.analytics.MobclickAgent;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.KQApplication;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.ActivityHandler;
import com.evnotec.xiaomaiquan.bean.EmptyBean;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleBottomSheetDialog;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleTitleContentConfirmDialog;
import com.evnotec.xiaomaiquan.manager.BlackListManager;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.manager.eventbus.AddBlackLstEvent;
import com.evnotec.xiaomaiquan.manager.eventbus.DeleteUgcEvent;
import com.evnotec.xiaomaiquan.manager.eventbus.RemoveBlackLstEvent;
import com.evnotec.xiaomaiquan.moudle.login.LoginActivity;
import com.evnotec.xiaomaiquan.moudle.meet.view.HostDebugDialog;
import com.evnotec.xiaomaiquan.moudle.publish.PublishEntryAcyivity;
import com.evnotec.xiaomaiquan.moudle.report.ReportActivity;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.XmqRequest;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.DateUtils;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.utils.DistanceUtils;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.ScreenUtils;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.widget.CircleImageView;
import com.evnotec.xiaomaiquan.widget.dialog.KqDialogSureCancel;
import com.evnotec.xiaomaiquan.widget.dialog.OnlySureDialog;
import com.evnotec.xiaomaiquan.widget.roundview.RoundLinearLayout;
import com.evnotec.xiaomaiquan.widget.roundview.RoundTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * 描述： 公共底部信息栏目，用于复用
 */
@Deprecated
public class MeetCommonContentArea extends LinearLayout implements View.OnClickListener {
    private RoundLinearLayout mAgeArea;
    private TextView mAgeText;
    private TextView mCity;
    private TextView mContentText;
    private TextView mDistance;
    private ImageView mGenderIcon;
    private CircleImageView mHeadIcon;
    private ImageView mHiImg;
    /**
     * Package-private because the inner LongPressLikeTask and the touch handler both animate it;
     * it lives inside mLikeBtn, whose touch override does all the like handling.
     */
    ImageView mLikeImg;
    private ImageView mLocationIcon;
    private ImageView mTagIcon;
    private TextView mUserName;
    private RoundTextView mCollege;
    private RoundTextView mAstro;
    private RoundTextView mUserHeight;
    private FrameLayout mHiBtn;
    private FrameLayout mLikeBtn;
    private LinearLayout mContentArea;
    private LinearLayout mContentContainer;
    private LinearLayout mUserInfoArea;
    private ImageView mMoreBtn;
    private LinearLayout mBtnArea;

    /**
     * mType must be stored before initUI runs, because initContentArea reads it to decide whether
     * a tag icon is created at all.
     */
    public MeetCommonContentArea(Context context, int mType) {
        super(context);
        this.mType = mType;
        initUI();
    }

    /**
     * Callbacks a host can register so the like gesture can drive animations outside this view: a
     * count animation that receives the running like total, and a one-off animation played when a
     * like makes the liking mutual.
     */
    interface ILikeAnimationListener{

        void doLikeAnimation(int count);

        void doEggShellAnimation();
    }

    /**
     * 2 gives a photo tag icon and 3 a voice tag icon; any other value leaves the content column
     * without a tag icon.
     */
    private int mType;

    /**
     * Set only by bindData, and only when both the data and its user_info are non-null, so a
     * skipped bind keeps the previous post bound.
     */
    UGCData mUgcData;

    ILikeAnimationListener mLikeAnimationListener;
    /**
     * A new Timer is created for each accepted press that starts a long-press run; restTouch
     * cancels it when the finger lifts or the gesture is cancelled.
     */
    Timer mTimer;
    /**
     * Time of the latest like activity, in milliseconds. The delayed check in scheduleLike
     * compares against it, so a newer tap or timer tick pushes the send back.
     */
    private long mLastLikeTime;
    /**
     * 本地现有的点赞信息
     */
    int mCurrentLikeCount;

    /**
     * 是否吃掉抬起的事件
     */
    boolean mSkipUp;

    public void setLikeAnimationListener(ILikeAnimationListener listener) {
        mLikeAnimationListener = listener;
    }

    /**
     * Pulses the like image to 1.5 times its size and back on both axes together over 400 ms.
     * Because both animators run inside one AnimatorSet, the scale stays uniform.
     */
    final void liktBtnClickAnimation() {
        // 点赞按钮的动画
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mLikeImg, "scaleX", 1.0f, 1.5f, 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(mLikeImg, "scaleY", 1.0f, 1.5f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorX).with(animatorY);
        animatorSet.setDuration(400);
        animatorSet.start();
    }

    /**
     * Scheduled with a 200 ms delay and a 200 ms period, so each run adds one like. Holding the
     * button for about one second therefore adds roughly five likes on top of the one counted on
     * ACTION_DOWN. Each run also refreshes mLastLikeTime so a pending send waits.
     */
    class LongPressLikeTask extends TimerTask {
        @Override
        public void run() {
            // 开启 震动
            Vibrator vib = (Vibrator) KQApplication.getApp().getSystemService(Context.VIBRATOR_SERVICE);
            if (vib != null) {
                vib.vibrate(10);
            }
            // This runs on the Timer's background thread, not the UI thread. The listener is
            // called from that thread, while the button animation is posted to the view because
            // animators can only start on a Looper thread. The count is raised under the lock
            // that sendLikeOpt holds on the UI thread while it reads and resets it.
            synchronized (MeetCommonContentArea.this) {
                mCurrentLikeCount++;
                mLastLikeTime = System.currentTimeMillis();
            }
            // The animations only run when a listener is set. The value passed is the running
            // total, including the like just added by this tick.
            if (mLikeAnimationListener != null) {
                mLikeAnimationListener.doLikeAnimation(mCurrentLikeCount);
                mLikeImg.post(new Runnable() {
                    @Override
                    public void run() {
                        liktBtnClickAnimation();
                    }
                });
            }
        }
    }

    /**
     * User ids for which the mutual-like animation has already played. Being static, the list is
     * shared by every instance in the process, so each user's mutual animation plays once per
     * process; this class only adds to it.
     */
    static ArrayList<Long> matchids = new ArrayList<>();
    @SuppressLint("ClickableViewAccessibility")
    private void initBtnArea() {
        // Handles the whole like gesture itself and returns true for every action. ACTION_DOWN
        // decides whether this press counts; each refusal shows a message and sets mSkipUp so the
        // matching UP or CANCEL is swallowed instead of stopping a timer and scheduling a send.
        mLikeBtn = new FrameLayout(getContext()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // With no author info there is nothing to like, so the event goes to the plain
                // FrameLayout handling.
                if (mUgcData.user_info == null) {
                    // 没有用户信息时候，恢复事件传递，处理单点
                    return super.onTouchEvent(event);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 禁止父布局拦截事件
                        Log.d("MeetLike", "ACTION_DOWN isLogin:" + SessionManager.getInstance().isLogin());
                        // Stops scrolling ancestors from intercepting the rest of the gesture.
                        // Without this, a parent could take over during a long press and end the
                        // hold early with a CANCEL.
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        // Checks run in a fixed order: logged in, session user info present, not
                        // the author, post publishing allowed, not muted, not blacklisted by the
                        // author, author not in the local blacklist. The first check that fails
                        // ends the press.
                        if (SessionManager.getInstance().isLogin()) {
                            if (SessionManager.getInstance().getSession() != null && SessionManager.getInstance().getSession().userInfo != null) {
                                Log.d("MeetLike", "ACTION_DOWN 是否已审核:" + SessionManager.getInstance().getSession().userInfo.allowUgc);

                                // Liking your own post is refused with a toast, comparing the
                                // session user id with the author id.
                                if (SessionManager.getInstance().getSession().userInfo.userId == mUgcData.user_info.user_id) {
                                    ToastUtils.showToast("无法对自己操作", 2000);
                                    mSkipUp = true;
                                } else {

                                    // Any allowUgc value other than 1 blocks liking. The dialog's
                                    // confirm button dismisses it and opens the publish entry
                                    // screen with 2.
                                    if (SessionManager.getInstance().getSession().userInfo.allowUgc != 1) {
                                        Log.d("MeetLike", "ACTION_DOWN 未审核");
                                        final KqDialogSureCancel cancel = new KqDialogSureCancel(getContext());
                                        cancel.setTitleText("提示");
                                        cancel.setContentText("         喜欢Ta，发布一条真实扩聊\n若发布的内容审核不通过，需要重新发布");
                                        cancel.setCancelText("再看看");
                                        cancel.setSureText("发布扩聊");

                                        cancel.setRightBlack();
                                        cancel.setCancelListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                cancel.dismiss();
                                            }
                                        });
                                        cancel.setSureListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                cancel.dismiss();
                                                PublishEntryAcyivity.start(getContext(), 2);
                                            }
                                        });
                                        cancel.show();

                                        mSkipUp = true;

                                    } else {
                                        // Only the 0x1000 bit of notSpeakOption counts, and only
                                        // while notSpeakTime, compared in milliseconds with the
                                        // current time, is still in the future. For example, once
                                        // notSpeakTime has passed, the option becomes 0 and liking
                                        // is allowed whatever flags were set.
                                        int notSpeakOption = SessionManager.getInstance().getSession().userInfo.notSpeakOption;
                                        if (SessionManager.getInstance().getSession().userInfo.notSpeakTime > System.currentTimeMillis()) {
                                            notSpeakOption &= 0x1000;
                                        } else {
                                            notSpeakOption &= 0;
                                        }

                                        if (notSpeakOption > 0) {
                                            final OnlySureDialog OnlySureDialog = new OnlySureDialog(getContext());
                                            OnlySureDialog.setTitleText("无法喜欢")
                                                    .setContentText("抱歉，你的\"喜欢\"功能已被禁止使用")
                                                    .setSureText("我知道了")
                                                    .setSureListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            OnlySureDialog.dismiss();
                                                        }
                                                    }).show();
                                            mSkipUp = true;
                                        } else {
                                            // is_onblack == 1 blocks the like with a toast and no
                                            // dialog.
                                            if (mUgcData.user_info.is_onblack == 1) {
                                                // 已被加入黑名单
                                                ToastUtils.showToast("你不能对Ta喜欢哦~", 2000);
                                                mSkipUp = true;
                                            } else if (BlackListManager.getInstance().isInBlackList(mUgcData.user_info.user_id)) {
                                                // 在黑名单中
                                                Activity currentActivity = ActivityHandler.getInstance().getCurrentActivity();
                                                SimpleTitleContentConfirmDialog simpleTitleContentConfirmDialog = new SimpleTitleContentConfirmDialog(currentActivity, (ViewGroup) currentActivity.findViewById(android.R.id.content), "提示", "Ta在你的黑名单中，继续将解除黑名单关系？", "取消", "继续");
                                                simpleTitleContentConfirmDialog.setOnBtnRightClickListener(() -> {
                                                    Map<String, Object> param = new HashMap<>();
                                                    param.put("uid", mUgcData.user_info.user_id);
                                                    XmqRequest.getInstance().request("Member", "delblack", param, EmptyBean.class)
                                                            .subscribeOn(Schedulers.newThread())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(new RequestListener<EmptyBean>() {
                                                                @Override
                                                                protected void _onNext(EmptyBean s) {
                                                                    BlackListManager.getInstance().remove(mUgcData.user_info.user_id);

                                                                    RemoveBlackLstEvent event = new RemoveBlackLstEvent();
                                                                    event.userId = mUgcData.user_info.user_id;
                                                                    EventBus.getDefault().post(event);
                                                                }
                                                            });
                                                }).show();
                                                mSkipUp = true;
                                            } else {
                                                // The like is counted and the icon switched before
                                                // choosing between the mutual and normal paths, so
                                                // the first tap always adds one.
                                                mCurrentLikeCount++;
                                                mLikeImg.setBackgroundResource(R.mipmap.like_has_clicked_icon);

                                                // 已审核过
                                                if (mUgcData.user_info.nice_me == 1 && mUgcData.user_info.has_nice == 0 && !matchids.contains(mUgcData.user_info.user_id)) {
                                                    Log.d("MeetLike", "ACTION_DOWN 对方喜欢你，你还没喜欢对方。" + "现在相互喜欢了，彩蛋匹配动画");
                                                    matchids.add(mUgcData.user_info.user_id);
                                                    if (mLikeAnimationListener != null) {
                                                        mLikeAnimationListener.doEggShellAnimation();
                                                    }
                                                    scheduleLike();
                                                    mSkipUp = true;
                                                } else {
                                                    // 加上数量标示 并开启 响应动画
                                                    if (mLikeAnimationListener != null) {
                                                        mLikeAnimationListener.doLikeAnimation(mCurrentLikeCount);
                                                    }
                                                    // 点赞按钮的动画
                                                    liktBtnClickAnimation();
                                                    // Normal path: the repeating task keeps adding likes
                                                    // while the finger stays down. UP or CANCEL later
                                                    // cancels it via restTouch.
                                                    mTimer = new Timer();
                                                    LongPressLikeTask task = new LongPressLikeTask();
                                                    // 开启 定时器，长按持续累加
                                                    mTimer.schedule(task, 200, 200);
                                                    Log.d("MeetLike", "ACTION_DOWN mTimer.schedule 开始");
                                                }
                                            }
                                        }
                                    }
                                }

                            } else {
                                Log.d("MeetLike", "ACTION_DOWN 已登录但没用户信息！");
                                mSkipUp = true;
                            }
                        } else {
                            Log.d("MeetLike", "ACTION_DOWN 没登录，跳登录界面");
                            LoginActivity.start(mLikeImg.getContext());
                            mSkipUp = true;
                        }
                        break;
                    // UP falls through to CANCEL, so both end the gesture the same way: either
                    // clear a pending skip flag or stop the timer and start the send countdown.
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:
                        if (mSkipUp) {
                            mSkipUp = false;
                        } else {
                            Log.d("MeetLike", "ACTION_UP mTimer.cancel and scheduleLike");
                            restTouch();
                        }
                        break;
                }
                // Returning true even for unhandled actions keeps MOVE, UP and CANCEL for this
                // gesture coming to this view.
                return true;
            }
        };
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mBtnArea.addView(mLikeBtn, params);
        mLikeImg = new ImageView(getContext());
        // Like, hi and more images all use a 35dp square with 25dp left and 23dp right margins.
        // The like and hi images also keep 32dp below them inside their frames.
        int imgWidth = DensityUtils.dp2px(35);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(imgWidth, imgWidth);
        params2.leftMargin = DensityUtils.dp2px(25);
        params2.rightMargin = DensityUtils.dp2px(23);
        params2.bottomMargin = DensityUtils.dp2px(32);
        mLikeBtn.addView(mLikeImg, params2);


        // Unlike the like button, the hi button uses an ordinary click listener, so onClick
        // handles it with debouncing.
        mHiBtn = new FrameLayout(getContext());
        mHiBtn.setOnClickListener(this);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mBtnArea.addView(mHiBtn, params);
        mHiImg = new ImageView(getContext());
        imgWidth = DensityUtils.dp2px(35);
        params2 = new FrameLayout.LayoutParams(imgWidth, imgWidth);
        params2.rightMargin = DensityUtils.dp2px(23);
        params2.leftMargin = DensityUtils.dp2px(25);
        params2.bottomMargin = DensityUtils.dp2px(32);
        mHiImg.setBackgroundResource(R.mipmap.hi_icon);
        mHiBtn.addView(mHiImg, params2);

        // The more image is added to the column directly, with no wrapping frame, and has no
        // bottom margin.
        mMoreBtn = new ImageView(getContext());
        imgWidth = DensityUtils.dp2px(35);
        params = new LinearLayout.LayoutParams(imgWidth, imgWidth);
        params.rightMargin = DensityUtils.dp2px(23);
        params.leftMargin = DensityUtils.dp2px(25);
        mMoreBtn.setBackgroundResource(R.mipmap.meet_more_icon);
        mMoreBtn.setOnClickListener(this);
        mBtnArea.addView(mMoreBtn, params);
    }

    /**
     * @param text
     * @param size dp
     * @return 文字宽度
     */
    private int getTextWidth(String text, int size) {
        TextPaint name = new TextPaint();//创建画笔
        name.setTextSize(DensityUtils.dp2px(size));//设置字体大小
        return (int) name.measureText(text);
    }

    /**
     * Add order fixes the vertical layout of the content column: the optional tag icon, then the
     * user row, the pill row and the post text.
     */
    private void initContentArea() {
        //标签类型
        switch (mType) {
            case 2:
                mTagIcon = new ImageView(getContext());
                mTagIcon.setBackgroundResource(R.mipmap.meet_photo_icon);
                break;
            case 3:
                mTagIcon = new ImageView(getContext());
                mTagIcon.setBackgroundResource(R.mipmap.meet_voice_icon);

                break;
        }
        // mTagIcon stays null for types other than 2 and 3, so the tag slot is skipped entirely.
        if (mTagIcon != null) {
            LinearLayout.LayoutParams tagIconParam = new LinearLayout.LayoutParams(DensityUtils.dp2px(50), DensityUtils.dp2px(22));
            tagIconParam.gravity = Gravity.LEFT | Gravity.TOP;
            tagIconParam.leftMargin = DensityUtils.dp2px(15);
            tagIconParam.bottomMargin = DensityUtils.dp2px(12);
            mContentArea.addView(mTagIcon, tagIconParam);
        }
        //==============userInfo===========================
        mUserInfoArea = new LinearLayout(getContext());
        mUserInfoArea.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams userInfoAreaParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mContentArea.addView(mUserInfoArea, userInfoAreaParam);

        mHeadIcon = new CircleImageView(getContext());
        int headIconWidth = DensityUtils.dp2px(30);
        LinearLayout.LayoutParams headIconParam = new LinearLayout.LayoutParams(headIconWidth, headIconWidth);
        headIconParam.leftMargin = DensityUtils.dp2px(15);
        mHeadIcon.setOnClickListener(this);
        mUserInfoArea.addView(mHeadIcon, headIconParam);

        mUserName = new TextView(getContext());
        mUserName.setTextSize(24);
        mUserName.setTextColor(Color.WHITE);
        mUserName.setIncludeFontPadding(false);
        mUserName.setOnClickListener(this);
        mUserName.setEllipsize(TextUtils.TruncateAt.END);
        mUserName.setSingleLine();
        LinearLayout.LayoutParams userNameParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        userNameParam.leftMargin = DensityUtils.dp2px(8);
        userNameParam.gravity = Gravity.CENTER_VERTICAL;
        mUserInfoArea.addView(mUserName, userNameParam);

        mLocationIcon = new ImageView(getContext());
        int locationIconWidth = DensityUtils.dp2px(10);
        LinearLayout.LayoutParams locationIconParam = new LinearLayout.LayoutParams(locationIconWidth, locationIconWidth);
        locationIconParam.leftMargin = DensityUtils.dp2px(8);
        locationIconParam.gravity = Gravity.CENTER_VERTICAL;
        mLocationIcon.setBackgroundResource(R.mipmap.location_icon);
        mUserInfoArea.addView(mLocationIcon, locationIconParam);

        mCity = new TextView(getContext());
        mCity.setTextSize(12);
        mCity.setTextColor(Color.WHITE);
        mCity.setIncludeFontPadding(false);
        LinearLayout.LayoutParams cityParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cityParam.leftMargin = DensityUtils.dp2px(2);
        cityParam.gravity = Gravity.CENTER_VERTICAL;
        mUserInfoArea.addView(mCity, cityParam);

        mDistance = new TextView(getContext());
        mDistance.setTextSize(12);
        mDistance.setTextColor(Color.WHITE);
        mDistance.setIncludeFontPadding(false);
        LinearLayout.LayoutParams distanceParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        distanceParam.leftMargin = DensityUtils.dp2px(5);
        distanceParam.gravity = Gravity.CENTER_VERTICAL;
        mUserInfoArea.addView(mDistance, distanceParam);
        //=======================age area=========================
        LinearLayout ageTagArea = new LinearLayout(getContext());
        ageTagArea.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams ageTagAreaParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(18));
        ageTagAreaParam.topMargin = DensityUtils.dp2px(12);
        mContentArea.addView(ageTagArea, ageTagAreaParam);

        mAgeArea = new RoundLinearLayout(getContext());
        LinearLayout.LayoutParams ageAreaParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        ageAreaParam.leftMargin = DensityUtils.dp2px(15);
        mAgeArea.setPadding(DensityUtils.dp2px(8), 0, DensityUtils.dp2px(8), 0);
        mAgeArea.setGravity(Gravity.CENTER);
        mAgeArea.setOrientation(LinearLayout.HORIZONTAL);
        mAgeArea.setRadius(4);
        ageTagArea.addView(mAgeArea, ageAreaParam);

        mGenderIcon = new ImageView(getContext());
        int indicatorWith = DensityUtils.dp2px(8);
        LinearLayout.LayoutParams genderIconParam = new LinearLayout.LayoutParams(indicatorWith, indicatorWith);
        mAgeArea.addView(mGenderIcon, genderIconParam);

        mAgeText = new TextView(getContext());
        mAgeText.setTextSize(10);
        mAgeText.setTextColor(Color.WHITE);
        mAgeText.setIncludeFontPadding(false);
        LinearLayout.LayoutParams ageTextParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ageTextParam.leftMargin = DensityUtils.dp2px(2);
        mAgeArea.addView(mAgeText, ageTextParam);

        mAstro = new RoundTextView(getContext());
        mAstro.setPadding(DensityUtils.dp2px(8), 0, DensityUtils.dp2px(8), 0);
        mAstro.setTextSize(10);
        mAstro.setTextColor(Color.WHITE);
        mAstro.setGravity(Gravity.CENTER);
        mAstro.setIncludeFontPadding(false);
        mAstro.setRadius(4);
        LinearLayout.LayoutParams astroParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        astroParam.leftMargin = DensityUtils.dp2px(5);
        astroParam.gravity = Gravity.CENTER_VERTICAL;
        ageTagArea.addView(mAstro, astroParam);

        mCollege = new RoundTextView(getContext());
        mCollege.setPadding(DensityUtils.dp2px(8), 0, DensityUtils.dp2px(8), 0);
        mCollege.setTextSize(10);
        mCollege.setGravity(Gravity.CENTER);
        mCollege.setTextColor(Color.WHITE);
        mCollege.setIncludeFontPadding(false);
        mCollege.setRadius(4);
        LinearLayout.LayoutParams collegeParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        collegeParam.leftMargin = DensityUtils.dp2px(5);
        collegeParam.gravity = Gravity.CENTER_VERTICAL;
        ageTagArea.addView(mCollege, collegeParam);


        mUserHeight = new RoundTextView(getContext());
        mUserHeight.setPadding(DensityUtils.dp2px(8), 0, DensityUtils.dp2px(8), 0);
        mUserHeight.setTextSize(10);
        mUserHeight.setGravity(Gravity.CENTER);
        mUserHeight.setTextColor(Color.WHITE);
        mUserHeight.setIncludeFontPadding(false);
        mUserHeight.setRadius(4);
        LinearLayout.LayoutParams userHeightParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        userHeightParam.leftMargin = DensityUtils.dp2px(5);
        userHeightParam.gravity = Gravity.CENTER_VERTICAL;
        // Starts INVISIBLE rather than GONE, so the height pill keeps its space until bindData
        // decides whether to show it.
        mUserHeight.setVisibility(INVISIBLE);
        ageTagArea.addView(mUserHeight, userHeightParam);

        //==========content text =============================

        mContentText = new TextView(getContext());
        mContentText.setTextSize(14);
        mContentText.setTextColor(Color.WHITE);
        mContentText.setIncludeFontPadding(false);
        LinearLayout.LayoutParams contentTextParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentTextParam.leftMargin = DensityUtils.dp2px(15);
        contentTextParam.topMargin = DensityUtils.dp2px(12);
        mContentArea.addView(mContentText, contentTextParam);
    }

    /**
     * The horizontal container holds the content column, weighted to take the leftover width, and
     * the button column, sized to its buttons. Both are bottom-aligned. Each init method must run
     * after its parent layout is added, since they add children to mContentArea and mBtnArea.
     */
    private void initUI() {
        setOrientation(LinearLayout.VERTICAL);
        mContentContainer = new LinearLayout(getContext());
        mContentContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContentContainer);

        mContentArea = new LinearLayout(getContext());
        mContentArea.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentAreaParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentAreaParam.weight = 1;
        contentAreaParam.gravity = Gravity.BOTTOM;
        mContentContainer.addView(mContentArea, contentAreaParam);

        initContentArea();

        mBtnArea = new LinearLayout(getContext());
        mBtnArea.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams btnAreaParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnAreaParam.gravity = Gravity.BOTTOM;
        // 按钮区要留出底部 bar
        btnAreaParam.bottomMargin = DensityUtils.dp2px(45);
        mContentContainer.addView(mBtnArea, btnAreaParam);
        initBtnArea();
    }

    /**
     * Returns without touching any view when the data or its user_info is null. The name width
     * budget starts at screen width minus 140dp. It loses 20dp plus the city width when a location
     * decodes, and 5dp plus the distance width when a distance is shown. Example at density 3 on a
     * 1080px screen: 1080 − 420 = 660; a 90px city leaves 660 − 60 − 90 = 510; a 60px distance
     * leaves 510 − 15 − 60 = 435px for the name.
     */
    public void bindData(UGCData ugcData) {
        if (ugcData == null || ugcData.user_info == null) {
            return;
        }
        this.mUgcData = ugcData;
        mHeadIcon.setUrl(ugcData.user_info.avatar);
        if (ugcData.user_info.has_nice == 1) {
            mLikeImg.setBackgroundResource(R.mipmap.like_has_clicked_icon);
        } else {
            mLikeImg.setBackgroundResource(R.mipmap.like_icon);
        }
        int maxNameWidth = ScreenUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(140);
        // The icon starts GONE and becomes visible only after the location decodes. On a decode
        // failure it stays hidden and no width is taken from the name budget.
        mLocationIcon.setVisibility(GONE);
        if (!TextUtils.isEmpty(ugcData.user_info.location)) {
            try {
                String address = URLDecoder.decode(ugcData.user_info.location, "UTF-8");
                mCity.setText(address);
                mLocationIcon.setVisibility(VISIBLE);
                maxNameWidth -= DensityUtils.dp2px(20);
                int addressWidth = getTextWidth(address, 12);
                KQLog.d(TAG_DEBUG, "addressWidth:" + addressWidth);
                maxNameWidth -= addressWidth;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Distance is shown only when both coordinates are positive and DistanceUtils returns
            // non-empty text; otherwise the label is cleared.
            if (ugcData.user_info.lat > 0 && ugcData.user_info.lon > 0) {
                String distance = DistanceUtils.getDistance(ugcData.user_info.lat, ugcData.user_info.lon, 50.0);
                if (!TextUtils.isEmpty(distance)) {
                    mDistance.setText(distance);

                    maxNameWidth -= DensityUtils.dp2px(5);
                    int distanceWidth = getTextWidth(distance, 12);
                    KQLog.d(TAG_DEBUG, "distanceWidth:" + distanceWidth);
                    maxNameWidth -= distanceWidth;

                } else {
                    mDistance.setText("");
                }
            } else {
                mDistance.setText("");
            }


            // On the viewer's own post the location details are blanked, with the icon set
            // INVISIBLE so it still holds its space.
            if (SessionManager.getInstance().isLogin() && SessionManager.getInstance().getSession() != null) {
                if (SessionManager.getInstance().getSession().userInfo != null && SessionManager.getInstance().getSession().userInfo.userId == mUgcData.user_info.user_id) {
                    // 是自己的
                    mLocationIcon.setVisibility(INVISIBLE);
                    mDistance.setText("");
                    mCity.setText("");
                }
            }
        }
        else
        {
            mLocationIcon.setVisibility(INVISIBLE);
            mCity.setText("");
            mDistance.setText("");
        }
        // A name wider than the budget gets a fixed width equal to the budget, so the single-line
        // TextView ellipsizes it at the end. Otherwise it goes back to WRAP_CONTENT, because a
        // reused view may still carry a fixed width from an earlier bind.
        if(!TextUtils.isEmpty(ugcData.user_info.nick_name))
        {
            int nameWidth= getTextWidth(ugcData.user_info.nick_name, 24);
            KQLog.d(TAG_DEBUG,"nameMaxWidth:"+maxNameWidth+" nameWidth:"+ nameWidth+" nick_name:"+ ugcData.user_info.nick_name);
            if(nameWidth>maxNameWidth) {
                LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) mUserName.getLayoutParams();
                layoutParams.width=maxNameWidth;
                layoutParams.gravity=Gravity.CENTER_VERTICAL;
                mUserInfoArea.updateViewLayout(mUserName,layoutParams);
            }else
            {
                LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) mUserName.getLayoutParams();
                layoutParams.width=LayoutParams.WRAP_CONTENT;
                layoutParams.gravity=Gravity.CENTER_VERTICAL;
                mUserInfoArea.updateViewLayout(mUserName,layoutParams);

            }
            mUserName.setText(ugcData.user_info.nick_name);
        }else
        {
            mUserName.setText("");
        }

        // Without a birthday only the age text hides; the age pill still shows the gender icon.
        if(ugcData.user_info.birthday == null){
            mAgeText.setVisibility(GONE);
        }else {
            mAgeText.setVisibility(VISIBLE);
            mAgeText.setText(String.valueOf(DateUtils.getAge(ugcData.user_info.birthday)));
        }
        // Only debug builds make the age text clickable, which opens the host debug dialog through
        // onClick.
        if (Debug.isDebug()) {
            mAgeText.setOnClickListener(this);
        }

        if(ugcData.user_info.birthday == null){
            mAstro.setVisibility(GONE);
        }else {
            mAstro.setVisibility(VISIBLE);
            mAstro.setText(DateUtils.getAstro(ugcData.user_info.birthday));
        }

        // The college name is cut to 8 characters plus "..." when a height pill is also shown, and
        // to 12 otherwise. The result is written back into ugcData, so a 10-character name with a
        // height set is stored and shown as its first 8 characters plus "...".
        if(null != ugcData.user_info.college_name){
            mCollege.setVisibility(VISIBLE);
            if(ugcData.user_info.height>0)
            {
                if (ugcData.user_info.college_name.length() > 8){
                    ugcData.user_info.college_name = ugcData.user_info.college_name.substring(0, 8)+"...";
                }
            }else {
                if (ugcData.user_info.college_name.length() > 12){
                    ugcData.user_info.college_name = ugcData.user_info.college_name.substring(0, 12)+"...";
                }
            }
            mCollege.setText(ugcData.user_info.college_name);
        }else {
            mCollege.setVisibility(GONE);
        }

        if (ugcData.user_info.height>0){
            mUserHeight.setVisibility(VISIBLE);
            mUserHeight.setText(String.valueOf(ugcData.user_info.height)+"cm");
        }else{
            mUserHeight.setVisibility(INVISIBLE);
        }

        // Gender 1 selects one color and every other value selects the other. The color is applied
        // to all four pills together so they always match.
        if(ugcData.user_info.gender==1){
            mAgeArea.setBackgroundColor(0xff1ae8cc);
            mAstro.setBackgroundColor(0xff1ae8cc);
            mCollege.setBackgroundColor(0xff1ae8cc);
            mUserHeight.setBackgroundColor(0xff1ae8cc);
            mGenderIcon.setBackgroundResource(R.mipmap.icon_set_select_boy);
        }else{
            mAgeArea.setBackgroundColor(0xfffe486c);
            mAstro.setBackgroundColor(0xfffe486c);
            mCollege.setBackgroundColor(0xfffe486c);
            mUserHeight.setBackgroundColor(0xfffe486c);
            mGenderIcon.setBackgroundResource(R.mipmap.icon_girl_tag);
        }

        // content 内容处理
        if (ugcData.type == 1 || TextUtils.isEmpty(ugcData.content)) {
            mContentText.setVisibility(GONE);
        } else {
            mContentText.setVisibility(VISIBLE);
            mContentText.setText(ugcData.content);
        }

        // Inside the meet screen, the button column sits 60dp up. Elsewhere, the content column
        // gets a 10dp bottom margin and the button column none.
        if (mUgcData.isInMeet) {
            LinearLayout.LayoutParams btnAreaParam = (LinearLayout.LayoutParams) mBtnArea.getLayoutParams();
            // 按钮区要留出底部 bar
            btnAreaParam.bottomMargin = DensityUtils.dp2px(60);
            mContentContainer.updateViewLayout(mBtnArea, btnAreaParam);
        } else {
            LinearLayout.LayoutParams contentAreaParam = (LinearLayout.LayoutParams) mContentArea.getLayoutParams();
            contentAreaParam.bottomMargin = DensityUtils.dp2px(10);
            mContentContainer.updateViewLayout(mContentArea, contentAreaParam);

            LinearLayout.LayoutParams btnAreaParam = (LinearLayout.LayoutParams) mBtnArea.getLayoutParams();
            btnAreaParam.bottomMargin = 0;
            mContentContainer.updateViewLayout(mBtnArea, btnAreaParam);
        }
    }

    /**
     * Repeated clicks are filtered by AntiShakeUtils, then the action is chosen by which view was
     * clicked.
     */
    @Override
    public void onClick(View v) {
        if (AntiShakeUtils.isInvalidClick(v)) {
            return;
        }
        if (mHiBtn == v) {
            // hi 按钮
            if (mUgcData != null) {
                // Hi needs a login and is refused on the viewer's own post. The comment dialog is
                // attached to the content view of getContext() cast to Activity, so this view must
                // be created with an Activity context.
                if (SessionManager.getInstance().isLogin()) {
                    if (SessionManager.getInstance().getSession().userInfo.userId == mUgcData.user_info.user_id) {
                        ToastUtils.showToast("无法对自己操作", 2000);
                    } else {
                        CommentDialog dialog = new CommentDialog(((Activity) getContext()), ((ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content)), UgcInfo.valueOf(mUgcData));
                        dialog.show();
                    }
                } else {
                    LoginActivity.start(getContext());
                }
            }
        } else if (v == mHeadIcon || v == mUserName) {

            // The profile opened is the post's user_id field, not user_info.user_id.
            UserProfileActivity.start(getContext(), mUgcData.user_id);

        } else if (v == mMoreBtn) {
            // The dialogs attach to the current activity from ActivityHandler. When there is none,
            // the click does nothing.
            if (SessionManager.getInstance().isLogin()) {
                Activity currentActivity = ActivityHandler.getInstance().getCurrentActivity();
                if (null != currentActivity) {

                    // For the viewer's own post, the sheet offers only delete, behind a confirm
                    // dialog. A successful Ugc delete posts DeleteUgcEvent carrying the bound post
                    // so listeners can remove it.
                    if (SessionManager.getInstance().getSession() != null && SessionManager.getInstance().getSession().userInfo != null && SessionManager.getInstance().getSession().userInfo.userId == mUgcData.user_info.user_id) {
                        // 是自己的
                        SimpleBottomSheetDialog dialog = new SimpleBottomSheetDialog(currentActivity, ((ViewGroup) currentActivity.findViewById(android.R.id.content)), "删除");
                        dialog.setOnActionClickListener((position, actionText, view) -> {
                            dialog.hide();
                            final KqDialogSureCancel cancel = new KqDialogSureCancel(getContext());
                            cancel.setTitleText("删除扩聊");
                            cancel.setContentText("确认要删除自己发布的扩聊吗?");
                            cancel.setCancelText("取消");
                            cancel.setSureText("确认");
                            cancel.setCancelListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancel.dismiss();
                                }
                            });
                            cancel.setSureListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancel.dismiss();
                                    Map<String, Object> param = new HashMap<>();
                                    param.put("ugc_id", mUgcData.ugc_id);
                                    XmqRequest.getInstance().request("Ugc", "delete", param, String.class)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new RequestListener<String>() {
                                                @Override
                                                protected void _onNext(String s) {
                                                    Log.d(TAG_DEBUG, "删除 后台返回结果:" + s);
                                                    DeleteUgcEvent event = new DeleteUgcEvent();
                                                    event.ugcdata = mUgcData;
                                                    EventBus.getDefault().post(event);
                                                }
                                            });
                                }
                            });
                            cancel.show();

                        });
                        dialog.show();
                    } else {
                        SimpleBottomSheetDialog dialog = new SimpleBottomSheetDialog(currentActivity, ((ViewGroup) currentActivity.findViewById(android.R.id.content)), "投诉", "加入黑名单");
                        dialog.setOnActionClickListener((position, actionText, view) -> {
                            dialog.hide();
                            KQLog.d(TAG_DEBUG, "SimpleBottomSheetDialog OnActionClick position:" + position + " actionText:" + actionText);
                            // Position 0 is report and 1 is blacklist. Each records an analytics
                            // event before acting.
                            if (position == 0) {
                                //投诉
                                MobclickAgent.onEvent(ContextUtil.getContext(), "click_meet_complaint");

                                ReportActivity.start(currentActivity, 2, mUgcData.ugc_id);
                            } else if (position == 1) {
                                //加入黑名单
                                MobclickAgent.onEvent(ContextUtil.getContext(), "click_meet_black");

                                SimpleTitleContentConfirmDialog simpleTitleContentConfirmDialog = new SimpleTitleContentConfirmDialog(currentActivity, ((ViewGroup) currentActivity.findViewById(android.R.id.content)), "确认加入黑名单？", "拉黑后，你将不会再收到Ta的任何消息");
                                // firstOrError makes the subscription succeed on the first value
                                // from addToBlack. On success it posts AddBlackLstEvent built from
                                // the author info and shows a success tip. On error it logs the
                                // throwable and shows a network or server error tip.
                                simpleTitleContentConfirmDialog.setOnBtnRightClickListener(() ->
                                        CommonHttpApi.addToBlack(mUgcData.user_info.user_id)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread()).firstOrError()
                                                .subscribe(integer ->
                                                {
                                                    if (null != mUgcData && mUgcData.user_info != null) {
                                                        AddBlackLstEvent event = new AddBlackLstEvent();
                                                        event.userInfo = UserInfo.valueOf(mUgcData.user_info);
                                                        EventBus.getDefault().post(event);
                                                    }

                                                    TipUtil.showSuccessText("已将对方拉黑");

                                                }, throwable ->
                                                {
                                                    Timber.e(throwable);
                                                    TipUtil.showNetworkOrServerError(throwable, "");
                                                }));
                                simpleTitleContentConfirmDialog.show();
                            }
                        });
                        dialog.show();

                    }

                }
            } else {
                LoginActivity.start(getContext());
            }
        } else if (v == mAgeText) {
            HostDebugDialog dialog = new HostDebugDialog(getContext());
            dialog.show();
        } else if (v == mAstro) {

        }
    }

    private static String TAG_DEBUG="MeetDebug";

    /**
     * Sends any pending likes now instead of waiting. Refreshing mLastLikeTime means a countdown
     * already queued by scheduleLike sees less than 2 seconds elapsed and skips, so the batch is
     * sent once. The send is posted so it runs on the UI thread.
     */
    public void sendLikeOptAtOnce() {
        synchronized (this) {
            if (mCurrentLikeCount > 0 && mUgcData != null) {
                mLastLikeTime = System.currentTimeMillis();
                post(new Runnable() {
                    @Override
                    public void run() {
                        sendLikeOpt();
                    }
                });
            }
        }
    }

    /**
     * A debounce: each call records the time and posts a check 2000 ms later. The check sends only
     * if nothing newer happened in those 2 seconds. Example: release at 0 s, tap and release again
     * at 1.6 s. The first check at 2.0 s sees 0.4 s and skips; the second at 3.6 s sees 2.0 s and
     * sends both likes in one request.
     */
    final synchronized void scheduleLike() {
        mLastLikeTime = System.currentTimeMillis();
        // 计时器 计数
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("MeetLike", "scheduleLike 时间间隔:" + (System.currentTimeMillis() - mLastLikeTime));
                if (System.currentTimeMillis() - mLastLikeTime >= 2000) {
                    if (mCurrentLikeCount > 0 && mUgcData != null) {
                        // 两秒内没有新的点赞，提交累计的数量
                        sendLikeOpt();
                    }
                }
            }
        }, 2000);
    }

    /**
     * Sends the accumulated nice_num for the bound post. Types 1 and 3 attach the background image
     * thumb, types 2 and 4 the video thumb, and any other type sends none. The count is reset as
     * soon as the request is issued, so likes added afterwards form a new batch. The method is
     * synchronized with the timer task's increments.
     */
    private synchronized void sendLikeOpt() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("uid", mUgcData.user_id);
        param.put("ugc_id", mUgcData.ugc_id);
        param.put("nice_num", mCurrentLikeCount);

        // 按类型附带缩略图
        if (mUgcData.type == 1 || mUgcData.type == 3) {
            if (mUgcData.bg_image != null) {
                param.put("thumb", mUgcData.bg_image.thumb);
            }
        } else if (mUgcData.type == 4 || mUgcData.type == 2) {
            if (mUgcData.video != null) {
                param.put("thumb", mUgcData.video.thumb);
            }
        }
        Log.d("MeetLike", "scheduleLike 发送 mCurrentLikeCount:" + mCurrentLikeCount);
        XmqRequest.getInstance().request("Friend", "nice", param, String.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<String>() {
                    @Override
                    protected void _onNext(String s) {
                        Log.d("MeetLike", "喜欢 后台返回结果:" + s);
                    }
                });
        mCurrentLikeCount = 0;
    }

    /**
     * Ends a press that was counted: stops the repeating like task, gives a short vibration, and
     * starts the 2-second countdown before the batch is sent.
     */
    private void restTouch() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // 开启 震动
        Vibrator vib = (Vibrator) KQApplication.getApp().getSystemService(Context.VIBRATOR_SERVICE);
        if (vib != null) {
            vib.vibrate(10);
        }

        // 发送 这个接口
        scheduleLike();
    }
}
