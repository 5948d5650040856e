/*
 * A feedback form reached from login. initData asks FrrdBackPresenter for categories, and on
 * success showData shows the first group's children in a two-column grid with the first category
 * preselected. Tapping a category clears all the others and toggles the tapped one; the free-text
 * box is shown only when the last category becomes selected. Each phone edit, text edit and tap
 * re-runs checkSubmit to enable or disable the button. A click validates the phone, builds a
 * SubmitFeedBackBean, sends it through SettingPresenter and closes the screen on success.
 */
package com.evnotec.xiaomaiquan.moudle.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.OnRequestCallBackListener;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.common.StringLengthInputFilter;
import com.evnotec.xiaomaiquan.moudle.login.holder.LoginFeedBackAdapter;
import com.evnotec.xiaomaiquan.moudle.setting.SettingPresenter;
import com.evnotec.xiaomaiquan.moudle.setting.bean.FeedBackBean;
import com.evnotec.xiaomaiquan.moudle.setting.bean.FeedBean;
import com.evnotec.xiaomaiquan.moudle.setting.bean.SubmitFeedBackBean;
import com.evnotec.xiaomaiquan.moudle.setting.feedback.FrrdBackPresenter;
import com.evnotec.xiaomaiquan.moudle.setting.view.PhoneEditTextView;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.StringLengthUtil;
import com.evnotec.xiaomaiquan.utils.StringUtils;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.widget.roundview.RoundFrameLayout;
import com.evnotec.xiaomaiquan.widget.toolbar.TitleToolBar;

import java.util.ArrayList;
import java.util.List;

public class LoginFeedBackActivity extends XMLBaseActivity {

    private RecyclerView mRecyclerView;
    private EditText mEditText;
    private RoundFrameLayout edit_layout;
    private TextView btn_next;
    private PhoneEditTextView mPhoneEditTextView;
    private TitleToolBar mTitleToolBar;
    /**
     * Launches this screen with no extras, so all of its state comes from the category request and
     * the user's input.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,LoginFeedBackActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login_feed_back);
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) getView(R.id.mRecyclerView);
        mEditText = (EditText) getView(R.id.mEditText);
        edit_layout = (RoundFrameLayout) getView(R.id.edit_layout);
        btn_next = (TextView) getView(R.id.btn_next);
        mPhoneEditTextView = (PhoneEditTextView) getView(R.id.mPhoneEditTextView);
        mTitleToolBar = (TitleToolBar) getView(R.id.mTitleToolBar);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        StatusBarUtil.setMarginSmart(getContext(),mTitleToolBar);
        FrrdBackPresenter presenter = new FrrdBackPresenter(getContext());
        presenter.getData(1);
        presenter.setOnRequestCallBackListener(new OnRequestCallBackListener<FeedBackBean>() {
            @Override
            public void onSuccess(FeedBackBean feedBackBean) {
                // Only the first entry of datalist is used. An empty datalist leaves the grid
                // unfilled and feedBeanList null, and checkSelect treats that null as no category
                // constraint.
                if(feedBackBean.datalist.size()>0){
                    showData(feedBackBean.datalist.get(0).children);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShortToast("网络不给力，请稍后再试");
            }
        });
    }

    @Override
    protected void initLinstener() {
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled at 11 or more characters, but length alone does not mean
                // isChinaPhoneLegal passes, so the number is checked again here.
                if(!StringUtils.isChinaPhoneLegal(mPhoneEditTextView.getPhoneString())){
                    ToastUtils.showShortToast(R.string.phone_error);
                    return;
                }
                SubmitFeedBackBean submitFeedBackBean = new SubmitFeedBackBean();
                // Only the first checked category is taken. Content is filled only when that
                // category is the last one, the one whose selection shows the text box. With 4
                // categories and index 3 checked, category_id and content are both set; with index
                // 1 checked, content stays unset. If nothing is checked, neither field is set.
                if(feedBeanList!=null){
                    for (int i = 0; i < feedBeanList.size(); i++) {
                        if(feedBeanList.get(i).ischeck){
                            submitFeedBackBean.category_id = feedBeanList.get(i).category_id;
                            if(i==feedBeanList.size()-1){
                                submitFeedBackBean.content = mEditText.getText().toString();
                            }
                            break;
                        }
                    }
                }
                submitFeedBackBean.phone = mPhoneEditTextView.getPhoneString();
                SettingPresenter presenter = new SettingPresenter(getContext());
                presenter.submitFeedBack(submitFeedBackBean,true);
                presenter.setOnRequestCallBackListener(new OnRequestCallBackListener() {
                    @Override
                    public void onSuccess(Object o) {
                        TipUtil.showSuccessText("提交成功");
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showShortToast("网络不给力，请稍后再试");
                    }
                });
            }
        });

        mPhoneEditTextView.setOnTextChangedListener(new PhoneEditTextView.OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkSubmit();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                checkSubmit();
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });
        // Caps the free text through StringLengthInputFilter with a limit of 120.
        mEditText.setFilters(new InputFilter[]{new StringLengthInputFilter(120,false)});
    }

    /**
     * Category list from the server, null until the first successful load. The click handler
     * changes its ischeck flags in place, so the adapter, which is given the same objects, shows
     * the new selection after notifyDataSetChanged.
     */
    private List<FeedBean> feedBeanList;
    /**
     * Preselects index 0, so an empty children list would throw at get(0). The cast below also
     * needs the list to be an ArrayList at runtime.
     */
    private void showData(List<FeedBean> feedBeans){
        this.feedBeanList = feedBeans;
        feedBeanList.get(0).ischeck = true;
        // Turns off vertical scrolling inside the grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),2){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        LoginFeedBackAdapter adapter = new LoginFeedBackAdapter();
        mRecyclerView.setAdapter(adapter);
        adapter.syncDatas((ArrayList<FeedBean>)feedBeanList);
        adapter.setOnItemClickListener(new EasyRecycleViewAdapter.OnItemClickListener<FeedBean>() {
            @Override
            public void OnItemClick(FeedBean feedBean, int position) {
                // Compares by reference. Tapping an unchecked item checks it, clears every other
                // item and sets the text box visibility. Tapping the checked item unchecks it,
                // leaving nothing selected and the text box as it was.
                for(FeedBean bean : feedBeanList){
                    if(bean==feedBean){
                        if(feedBean.ischeck){
                            feedBean.ischeck = false;
                        }else{
                            feedBean.ischeck = true;
                            if(feedBean==feedBeanList.get(feedBeanList.size()-1)){
                                ViewUtils.showView(edit_layout);
                            }else{
                                ViewUtils.hideView(edit_layout);
                            }
                        }
                    }else{
                        bean.ischeck = false;
                    }
                }
                // Refreshes the whole grid because up to two rows changed. Then re-checks the
                // button, since selecting or leaving the last category changes the text rule.
                adapter.notifyDataSetChanged();
                checkSubmit();
            }
        });
    }
    private void checkSubmit(){
        // Disables the button when the phone is shorter than 11 characters or the category rule
        // fails. An 11-digit phone with a non-last category selected enables it.
        if(mPhoneEditTextView.getPhoneString().length()<11||!checkSelect()){
            btn_next.setEnabled(false);
        }else{
            btn_next.setEnabled(true);
        }
    }
    /**
     * Returns false only when the last category is checked and the text counts under 10 by
     * getCharLength. Nine counted characters give false; ten give true. Any other selection, or no
     * selection, returns true.
     */
    private boolean checkSelect(){
        // categories not loaded yet
        if(feedBeanList==null){
            return true;
        }
        boolean ischeck = true;
        if(feedBeanList.get(feedBeanList.size()-1).ischeck){
            if(StringLengthUtil.getCharLength(mEditText.getText().toString())<10){
                ischeck = false;
            }else{
                ischeck = true;
            }
        }
       return ischeck;
    }
}
