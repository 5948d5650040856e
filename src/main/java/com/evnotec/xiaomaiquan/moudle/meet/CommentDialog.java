/*
 * Builds a comment dialog for one UGC post, with a text box, a four-column grid of expression
 * stickers and a send button that replaces the remaining-quota counter once there is something to
 * send. The daily quota comes from the base data maximum minus the send count cached on the
 * session user, and a new calendar day since the last message resets that count locally. Sending
 * runs a fixed chain of checks (click debounce, content, quota, speaking ban, being blocked by the
 * author, own blacklist) before submitComment posts the message. A successful response writes the
 * server's count back into the session, refreshes the counter, lifts any blacklist entry for the
 * author, and closes the dialog.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.idonans.backstack.dialog.ViewDialog;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.baseData.BaseDataProvider;
import com.evnotec.xiaomaiquan.bean.CommentBean;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.common.StringLengthInputFilter;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleTitleContentConfirmDialog;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleTitleContentNoticeDialog;
import com.evnotec.xiaomaiquan.manager.BlackListManager;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.manager.eventbus.RemoveBlackLstEvent;
import com.evnotec.xiaomaiquan.moudle.meet.bean.ExpressionBean;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.XmqRequest;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.FormatUtil;
import com.evnotec.xiaomaiquan.utils.KeyboardUtils;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.widget.roundview.RoundLinearLayout;
import com.evnotec.xiaomaiquan.widget.roundview.RoundTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CommentDialog {

    private EditText mEditText;
    private RoundLinearLayout mRoundView;
    private LinearLayout mNumLayout;
    private RecyclerView mExpressionList;
    private RoundTextView mSendBtn;
    private TextView mCommentNum;
    private TextView mNumTipOne;
    private TextView mNumTipTwo;

    private ExpressionAdapter mAdapter;
    /**
     * Daily message limit read from the base data; the remaining count is always shown as this
     * minus the session user's sendMsgNum.
     */
    private int mMessageMaxNum;
    private ViewDialog mViewDialog;
    /**
     * Shared by the adapter and the selection logic; at most one item has isCheck set, because a
     * tap clears all the others.
     */
    private ArrayList<ExpressionBean> mListData;

    private UgcInfo mUgcInfo;

    public CommentDialog(Activity activity, ViewGroup parent, UgcInfo ugcInfo) {
        this.mUgcInfo = ugcInfo;
        // The hide listener closes the keyboard 200 ms after the dialog hides, and the view
        // lookups below need the content layout created here.
        mViewDialog = new ViewDialog.Builder(activity)
                .setOnHideListener(dialog -> new Handler()
                        .postDelayed(() -> KeyboardUtils.closeKeyboard(activity), 200))
                .setParentView(parent).setCancelable(true).defaultAnimation().dimBackground(true)
                .setContentView(R.layout.fragment_meet_comment).create();
        initView(mViewDialog);
        initData();
        initListener();
    }

    private void initView(ViewDialog viewDialog) {
        mEditText = viewDialog.findViewById(R.id.edit_bt);
        mRoundView = viewDialog.findViewById(R.id.roundview);
        mNumLayout = viewDialog.findViewById(R.id.num_layout);

        mExpressionList = viewDialog.findViewById(R.id.expression_list);
        mSendBtn = viewDialog.findViewById(R.id.send_btn);
        mCommentNum = viewDialog.findViewById(R.id.comment_num);
        mNumTipOne = viewDialog.findViewById(R.id.num_tip_one);
        mNumTipTwo = viewDialog.findViewById(R.id.num_tip_two);
        initData();
        initListener();
    }


    /**
     * Sets up the expression grid, seeds the input cursor, and computes the initial
     * remaining-count text from the session user.
     */
    private void initData() {
        Activity dialogActivity = mViewDialog.getActivity();
        mAdapter = new ExpressionAdapter(dialogActivity);
        mExpressionList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                parent.getChildAdapterPosition(view);
            }
        });
        mExpressionList.setLayoutManager(new GridLayoutManager(dialogActivity, 4));
        mExpressionList.setAdapter(mAdapter);

        ArrayList<String> faceList = new ArrayList<>();
        faceList.add("https://assets.example/static/png/bixin33x.png");
        faceList.add("https://assets.example/static/png/caihongpi3x.png");
        faceList.add("https://assets.example/static/png/ku53x.png");
        faceList.add("https://assets.example/static/png/zai63x.png");

        mListData = new ArrayList<>();

        // Names are assigned by position, so reordering the URL list changes which label each
        // sticker gets; an index past 3 leaves the name unset.
        for (int i = 0; i < faceList.size(); i++) {
            ExpressionBean data = new ExpressionBean();
            data.url = faceList.get(i);
            switch (i) {
                case 0:
                    data.name = "笔芯";
                    break;
                case 1:
                    data.name = "彩虹屁";
                    break;
                case 2:
                    data.name = "酷～";
                    break;
                case 3:
                    data.name = "在？";
                    break;
                default:
                    break;
            }
            mListData.add(data);
        }

        mAdapter.syncDatas(mListData);

        // Puts the cursor at the end of any existing text.
        mEditText.setSelection(mEditText.getText().length(), mEditText.getText().length());
        mEditText.setMovementMethod(ScrollingMovementMethod.getInstance());//滚动

        mMessageMaxNum = BaseDataProvider.getInstance().getData().message_maxinum;
        UserInfo userInfo = SessionManager.getInstance().getSession().userInfo;
        long lastMsgTime = userInfo.lastMsgTime;
        // A negative lastMsgTime skips the reset. Otherwise the cached count is cleared unless
        // year, week and weekday all match. Example: max 5, three sent earlier today shows 2 left;
        // if the last send was yesterday the count becomes 0 and 5 are shown.
        if (lastMsgTime >= 0) {
            FormatUtil.TimeDistance timeDistance = FormatUtil.parseTimeDistance(lastMsgTime);
            if (!timeDistance.isSameYear() || !timeDistance.isSameWeekOfYear() || !timeDistance.isSameDayOfWeek()) {
                userInfo.sendMsgNum = 0;  //本地缓存的次数归0
            }
        }
        int sendMsgNum = userInfo.sendMsgNum;
        setCommentNumText(mMessageMaxNum - sendMsgNum);
    }

    /**
     * Opens the keyboard first, then wires input limits, live send-button toggling, the send
     * checks and sticker selection.
     */
    protected void initListener() {
        showEditText();

        // A click listener makes the container clickable, so taps inside it are consumed here
        // rather than passed to views behind it.
        mRoundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Consuming Enter on key-down keeps a hardware Enter from adding a line break to the
        // comment.
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });
        //声明字符过滤器
        InputFilter[] messageFilter = new InputFilter[1];
        //设置最大长度
        messageFilter[0] = new StringLengthInputFilter(120, true);
        //设置过滤器
        mEditText.setFilters(messageFilter);

        // Every edit re-evaluates whether the send button or the counter is shown.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkSendBt();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The checks run in a fixed order and each one that fails stops the send with its own
        // message; only the blacklist case asks before sending.
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击过快 就不做处理
                if (AntiShakeUtils.isInvalidClick(view)) {
                    return;
                }

                // Also swaps the counter and button, so the UI matches the state the toast
                // reports.
                if (!checkSendBt()) {
                    ToastUtils.showShortToast("请输入内容或选择表情");
                    return;
                }

                if (!hasCommentNum()) {
                    showNoCommentNumDialog();
                    return;
                }

                SessionManager.Session session = SessionManager.getInstance().getSession();

                // Once notSpeakTime is at or before now, the option is treated as 0, so no ban bit
                // can match.
                int notSpeakOption = session.userInfo.notSpeakOption;
                if (session.userInfo.notSpeakTime <= System.currentTimeMillis()) {
                    // 已经过了时效
                    notSpeakOption = 0;
                }
                // Only the 0x2000 bit of the option mask blocks comments; other bits do not stop
                // sending here.
                if ((notSpeakOption & 0x2000)>0) {
                    // 禁止了留言
                    SimpleTitleContentNoticeDialog noticeDialog = new SimpleTitleContentNoticeDialog(mViewDialog.getActivity(), mViewDialog.getParentView(), "无法留言", "抱歉，你的\"留言\"功能已被禁止使用","我知道了");
                    noticeDialog.show();
                    return;
                }

                // A value of 1 means the author has this user blocked, so nothing is sent.
                if (mUgcInfo.userInfo.inTargetBlackList == 1) {
                    TipUtil.show("你不能对Ta留言哦~");
                    return;
                }

                // When the author is on this user's own blacklist, sending waits for the
                // right-hand button, because a successful send removes the author from the
                // blacklist.
                if (BlackListManager.getInstance().isInBlackList(mUgcInfo.userId)) {
                    SimpleTitleContentConfirmDialog confirmDialog = new SimpleTitleContentConfirmDialog(mViewDialog.getActivity(), mViewDialog.getParentView(), "提示", "Ta在你的黑名单中，继续将解除黑名单关系？", "取消", "继续");
                    confirmDialog.setOnBtnRightClickListener(() -> submitComment(mUgcInfo, mEditText.getText().toString().trim()));
                    confirmDialog.show();
                } else {
                    submitComment(mUgcInfo, mEditText.getText().toString().trim());
                }
            }
        });
        // Gives single selection: the tapped item toggles and every other item is cleared, so
        // tapping the chosen sticker again leaves none chosen.
        mAdapter.setOnItemClickListener(new EasyRecycleViewAdapter.OnItemClickListener<ExpressionBean>() {
            @Override
            public void OnItemClick(ExpressionBean data, int position) {

                // Items are matched by reference, so the adapter must hand back the same objects
                // held in mListData.
                for (int i = 0; i < mListData.size(); i++) {
                    if (data == mListData.get(i)) {
                        if (data.isCheck) {
                            data.isCheck = false;
                        } else {
                            data.isCheck = true;
                        }
                    } else {
                        mListData.get(i).isCheck = false;
                    }
                }
                checkSendBt();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The keyboard is opened 200 ms later via a post on the field, after focus and the click have
     * been applied.
     */
    private void showEditText() {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        mEditText.performClick();
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(mViewDialog.getActivity(), mEditText);
            }
        }, 200);
    }

    /**
     * The message is the trimmed text, plus a tag for the chosen sticker. The request goes out on
     * a new thread and its callbacks come back on the main thread.
     */
    public void submitComment(final UgcInfo mUgcData, String message) {

        // Only the first checked sticker is added, as "[xmq:" + url + "]". Example: text "hi" with
        // a sticker chosen becomes "hi[xmq:<its url>]"; a sticker alone gives just the tag.
        for (ExpressionBean data : mListData) {
            if (data.isCheck) {
                message += "[xmq:" + data.url + "]";
                break;
            }
        }

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uid", mUgcData.userId);
        paramsMap.put("msg", message);

        // Types 1 and 3 take the thumb from bgImage and types 2 and 4 from video, each only when
        // that object is present; any other type sends no thumb.
        if (mUgcData.type == 1 || mUgcData.type == 3) {
            if (mUgcData.bgImage != null) {
                paramsMap.put("thumb", mUgcData.bgImage.thumb);
            }
        } else if ((mUgcData.type == 4 || mUgcData.type == 2) && mUgcData.video != null) {
            paramsMap.put("thumb", mUgcData.video.thumb);
        }
        paramsMap.put("ugc_id", mUgcData.ugcId);

        XmqRequest.getInstance()
                .request("Friend", "message", paramsMap, CommentBean.class)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<CommentBean>() {

                    @Override
                    protected void _onNext(CommentBean response) {
                        // 更新本地存储的用户剩余留言次数
                        UserInfo userInfo = SessionManager.getInstance().getSession().userInfo;
                        userInfo.sendMsgNum = response.send_msg_num;
                        // The server time is in seconds. The cast to long happens before the
                        // multiply, so the product in milliseconds cannot overflow an int.
                        userInfo.lastMsgTime = (long) response.last_msg_time * 1000;
                        SessionManager.getInstance().setSession(userInfo);

                        setCommentNumText(mMessageMaxNum - response.send_msg_num);

                        // Sending lifts the blacklist relation, locally and for any EventBus
                        // subscriber, which is what the confirm dialog before sending warned
                        // about.
                        BlackListManager.getInstance().remove(mUgcData.userId);
                        RemoveBlackLstEvent event = new RemoveBlackLstEvent();
                        event.userId = mUgcData.userId;
                        EventBus.getDefault().post(event);

                        hide();
                        TipUtil.showSuccessText("留言成功");
                    }

                    @Override
                    protected void _onError(ApiException e) {
                        super._onError(e);
                        // Error code 2010 gets the same quota-exhausted dialog as the local check;
                        // every other error shows the generic network or server tip.
                        if (e.getCode() == 2010) {
                            showNoCommentNumDialog();
                        } else {
                           TipUtil.showNetworkOrServerError(e);
                        }
                    }
                });

    }

    /**
     * A missing session user counts as zero sent. The result is true only while at least one send
     * remains: max 3 with 3 sent gives 0 and returns false.
     */
    private boolean hasCommentNum() {
        UserInfo userInfo = SessionManager.getInstance().getSession().userInfo;
        int sendMsgNum = userInfo == null ? 0 : userInfo.sendMsgNum;
        return mMessageMaxNum - sendMsgNum > 0;
    }

    private void showNoCommentNumDialog() {
        SimpleTitleContentNoticeDialog commentNumDialog = new SimpleTitleContentNoticeDialog(mViewDialog.getActivity(), mViewDialog.getParentView(), "提示", "你的留言次数用完了，每天都有" + mMessageMaxNum + "次机会喔", "我知道了");
        // When the notice closes, the input regains focus and the keyboard reopens.
        commentNumDialog.setOnHideListener(() -> showEditText());
        commentNumDialog.show();
    }

    /**
     * Any value above zero shows the three-part "remaining N times" text; zero or a negative value
     * shows the used-up message and blanks the other two fields.
     */
    private void setCommentNumText(int leiNum) {
        if (leiNum > 0) {
            mNumTipOne.setText("还剩");
            mCommentNum.setText("" + leiNum);
            mNumTipTwo.setText("次");
        } else {
            mNumTipOne.setText("今日次数已用完");
            mCommentNum.setText("");
            mNumTipTwo.setText("");
        }
    }


    /**
     * Returns true and shows the send button when there is non-blank text or a chosen sticker;
     * otherwise it shows the counter and returns false.
     */
    private boolean checkSendBt() {

        // Trimming makes text of only spaces count as empty.
        if (TextUtils.isEmpty(mEditText.getText().toString().trim()) && !checkExpression()) {
            ViewUtils.showView(mNumLayout);
            ViewUtils.hideView(mSendBtn);
            return false;
        } else {
            ViewUtils.hideView(mNumLayout);
            ViewUtils.showView(mSendBtn);
            return true;
        }
    }


    private boolean checkExpression() {
        for (ExpressionBean data : mListData) {
            if (data.isCheck) return true;
        }
        return false;
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
    }
}
