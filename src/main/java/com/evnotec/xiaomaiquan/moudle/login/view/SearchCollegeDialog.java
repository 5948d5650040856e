/*
 * A college search dialog. Showing it notifies the OnDismissListener and focuses the input with a
 * delayed keyboard. Each text change that is non-blank after trimming queries CollegePresenter,
 * and the results fill a lazily created SearchCollegeAdapter or show the empty view. Tapping a
 * result passes it to OnSearchItemClickListener and hides the dialog; any hide closes the keyboard
 * and calls onDismiss. The constructor builds the ViewDialog first, then runs initView, initData
 * and initListener in that order, because the last two use the views found by initView.
 */
package com.evnotec.xiaomaiquan.moudle.login.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.idonans.backstack.ViewBackLayer;
import com.idonans.backstack.dialog.ViewDialog;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.bean.CollegeDataBean;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.moudle.login.CollegePresenter;
import com.evnotec.xiaomaiquan.moudle.login.holder.SearchCollegeAdapter;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.utils.KeyboardUtils;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchCollegeDialog  implements View.OnClickListener
{
    private View search_layout;
    private TextView cancel_bt;
    private EditText mEditText;
    private RecyclerView mRecyclerView;
    /**
     * The listeners passed to its builder read this field, so they rely on it being assigned
     * before the dialog is shown or hidden.
     */
    private  final ViewDialog mViewDialog;
    private Context mContext;
    private Activity mActivity;
    private SearchCollegeAdapter contentAdapter;
    private   View root_view;
    private   View empty_view;
    /**
     * Created on the first search and reused for every later keystroke.
     */
    CollegePresenter collegePresenter;

    public SearchCollegeDialog(Activity activity, ViewGroup parentView) {


         mViewDialog = new ViewDialog.Builder(activity)
                .setOnHideListener(new ViewBackLayer.OnHideListener() {
                    @Override
                    public void onHide(boolean isFromBackPressed) {

                        // Closing the keyboard in the hide listener covers every way of hiding,
                        // whether the cancel button, a cancel or an item tap.
                        KeyboardUtils.closeKeyboard(mViewDialog.getActivity(),mEditText);

                        if (dismissListener!=null){
                            dismissListener.onDismiss();
                        }
                    }
                })
                .setOnShowListener(new ViewBackLayer.OnShowListener() {
                    @Override
                    public void onShow() {

                        if (dismissListener!=null){
                            dismissListener.onShow();
                        }
                        showSoft();
                    }
                })
                .setParentView(parentView)
                .setCancelable(true)
                .setContentView(R.layout.search_college_view_dialog)
                .create();

        mContext = mViewDialog.getActivity();
        mActivity = activity;
        initView(mViewDialog);
        initData();
        initListener();
    }

    //显示键盘

    private void showSoft()
    {
        // Focus is forced onto the field, and the keyboard is requested 200 ms later through
        // postDelayed, so the request runs after the current show pass has finished.
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        mEditText.performClick();

        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(mViewDialog.getActivity(),mEditText);
            }
        },200);
    }


    public void show(){
        mViewDialog.show();
    }

    public void hide(){
        mViewDialog.hide(false);
    }

    protected void initView(ViewDialog mViewDialog) {

        search_layout = mViewDialog.findViewById(R.id.search_layout);
        cancel_bt = (TextView) mViewDialog.findViewById(R.id.cancel_bt);
        mEditText = (EditText) mViewDialog.findViewById(R.id.mEditText);
        mRecyclerView = (RecyclerView) mViewDialog.findViewById(R.id.mRecyclerView);
        root_view = mViewDialog.findViewById(R.id.root_view);
        empty_view =  mViewDialog.findViewById(R.id.empty_view);
    }

    protected void initListener() {

        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        root_view.setOnClickListener(this);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Blank or all-space input shows the empty view without a query. Otherwise each
                // change starts a new query, so typing "abc" issues three queries: "a", "ab" and
                // "abc".
                if (TextUtils.isEmpty(s.toString().trim()))
                {
                    ViewUtils.showView(empty_view);
                }else {
                    startToSearch(s.toString().trim());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    protected void initData() {

        StatusBarUtil.setMargin(mViewDialog.getActivity(),search_layout);

    }


    private  void startToSearch(String key)
    {
        if (collegePresenter==null){
            collegePresenter = new CollegePresenter();
        }
        collegePresenter.getCollege(0,0,key);
        // The listener is assigned again on every search. A null or empty list shows the empty
        // view; otherwise the empty view is hidden and the list is shown.
        collegePresenter.setOnCollegeRequestBackListener(new CollegePresenter.OnCollegeRequestBackListener() {
            @Override
            public void onRequest(CollegeDataBean bean) {
                if (bean.getDatalist()==null||bean.getDatalist().size()<1)
                {
                    ViewUtils.showView(empty_view);
                }else{
                    ViewUtils.hideView(empty_view);
                    setContentData(bean.getDatalist());
                }

            }

            @Override
            public void onError(ApiException e) {
                // An error also shows the empty view, and earlier results stay in the adapter
                // behind it.
                ViewUtils.showView(empty_view);
            }
        });
    }

    private  void setContentData(List<CollegeDataBean.CollegeBean> dataList)
    {
       // The adapter, layout manager and item listener are set up once, on the first non-empty
       // result; later results only refresh the highlight text and the data.
       if (contentAdapter==null){
           contentAdapter = new SearchCollegeAdapter();
           mRecyclerView.setLayoutManager(new LinearLayoutManager(mViewDialog.getActivity()));
           mRecyclerView.setAdapter(contentAdapter);
           contentAdapter.setOnItemClickListener(new EasyRecycleViewAdapter.OnItemClickListener<CollegeDataBean.CollegeBean>() {
               @Override
               public void OnItemClick(CollegeDataBean.CollegeBean data, int position) {

                   if (onSearchItemClickListener!=null)
                   {
                       onSearchItemClickListener.onItemClick(data);
                   }

                   hide();
               }
           });
       }

        // The highlight text is read again from the field rather than taken from the query key, so
        // it reflects what is typed when the reply arrives.
        contentAdapter.setSearchText(mEditText.getText().toString().trim());

       // The cast requires the presenter's list to be an ArrayList; any other List type would
       // throw ClassCastException here.
       contentAdapter.syncDatas((ArrayList<CollegeDataBean.CollegeBean>) dataList);


    }

    /**
     * Reports both visibility changes: onShow runs before the keyboard is requested, and onDismiss
     * runs after it is closed.
     */
    public  interface  OnDismissListener
    {
        void  onDismiss();
        void  onShow();
    }
    private  OnDismissListener dismissListener;

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }


    public  interface  OnSearchItemClickListener
    {
        void onItemClick(CollegeDataBean.CollegeBean collegeBean);
    }

    private  OnSearchItemClickListener onSearchItemClickListener;

    public void setOnSearchItemClickListener(OnSearchItemClickListener onSearchItemClickListener) {
        this.onSearchItemClickListener = onSearchItemClickListener;
    }

    /**
     * Registered on root_view with an empty body, so a tap on the background is taken by this
     * listener and does not close the dialog.
     */
    @Override
    public void onClick(View v)
    {
    }
}
