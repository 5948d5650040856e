/*
 * Lets the user pick a college and returns it to the calling activity. A province list from
 * RegionUtils drives a college list fetched through CollegePresenter for the selected province. In
 * parallel, once location permission is available, a location fix triggers a request for suggested
 * colleges, shown in a horizontal strip. A tap on the college list, a tap on the strip, or a
 * choice in the search dialog each put the chosen CollegeBean under RESULT_DATA, set RESULT_OK and
 * finish. Callers pair start with getResult through REQUEST_CODE.
 */
package com.evnotec.xiaomaiquan.moudle.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.bean.CollegeDataBean;
import com.evnotec.xiaomaiquan.bean.RegionDataBean.DataBean.RegionBean;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.moudle.login.holder.CollegeContentHolder;
import com.evnotec.xiaomaiquan.moudle.login.holder.CollegeLoactionHolder;
import com.evnotec.xiaomaiquan.moudle.login.holder.CollegeTitleHolder;
import com.evnotec.xiaomaiquan.moudle.login.view.SearchCollegeDialog;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.XmqRequest;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.utils.DistanceUtils;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.PermissionUtil;
import com.evnotec.xiaomaiquan.utils.RegionUtils;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCollegeActivity extends XMLBaseActivity implements View.OnClickListener {
    /**
     * Request code for the location permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_LOCATION = 1001;
    private View layout_location;
    private RecyclerView location_college_content, title_list, content_list;
    private View left_back;
    private EasyRecycleViewAdapter titleAdapter;
    private EasyRecycleViewAdapter contentAdapter;
    private View search;
    /**
     * The same list object is given to the title adapter, so selection flags set here change what
     * that adapter holds.
     */
    private List<RegionBean> provinces;
    EasyRecycleViewAdapter locationAdapter;
    private CollegePresenter collegePresenter;

    public static final String RESULT_DATA = "data";

    /**
     * Shared by start and getResult, so both must keep using this value.
     */
    public static final int REQUEST_CODE = 10002;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_school_choice);
    }

    @Override
    protected void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        layout_location = getView(R.id.layout_location);
        location_college_content = (RecyclerView) getView(R.id.location_college_content);
        title_list = (RecyclerView) getView(R.id.title_list);
        content_list = (RecyclerView) getView(R.id.content_list);
        left_back = getView(R.id.left_back);
        search = getView(R.id.search);
    }

    @Override
    protected void initLinstener() {
        left_back.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Location is requested before the province data is read, so it does not depend on the
        // region list.
        if (PermissionUtil.isHasPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startGetLocation();
        } else {
            PermissionUtil.requestPermissions(this, REQUEST_CODE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        provinces = RegionUtils.getRegionBeanList(getContext());
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and getResult
        // returns null.
        if (provinces == null) {
            finish();
            return;
        }
        // Must exist before setTitleContent below, which calls into it.
        collegePresenter = new CollegePresenter();
        initTitleData(provinces);
        setTitleContent(provinces.get(0));
    }

    protected void initTitleData(List<RegionBean> provinces) {
        // Marks the first province as selected, to match the setTitleContent(provinces.get(0))
        // call that loads its colleges.
        provinces.get(0).setSelected(true);
        titleAdapter = new EasyRecycleViewAdapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout layout = new FrameLayout(parent.getContext());
                return new CollegeTitleHolder(layout, SelectCollegeActivity.this.getContext());
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        title_list.setLayoutManager(layoutManager);
        title_list.setAdapter(titleAdapter);
        titleAdapter.syncDatas((ArrayList) provinces);
        titleAdapter.setOnItemClickListener(new EasyRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(Object item, int index) {
                RegionBean regionBean = (RegionBean) item;
                regionBean.setSelected(true);
                // Compares by reference, so exactly the tapped item stays selected. For example,
                // tapping index 2 of five sets index 2 true and the other four false.
                for (int i = 0; i < provinces.size(); i++) {
                    if (regionBean == provinces.get(i)) {
                        provinces.get(i).setSelected(true);
                    } else {
                        provinces.get(i).setSelected(false);
                    }
                }
                // A full refresh redraws both the old and the new selected rows.
                titleAdapter.notifyDataSetChanged();
                setTitleContent(regionBean);
            }
        });
    }

    private void setTitleContent(RegionBean regionBean) {
        // Fetches the colleges for the region, then installs a fresh listener each time. Errors
        // are ignored, so the content list keeps the previous province's colleges.
        collegePresenter.getCollege(regionBean.getRegion_id(), 0, "");
        collegePresenter.setOnCollegeRequestBackListener(new CollegePresenter.OnCollegeRequestBackListener() {
            @Override
            public void onRequest(CollegeDataBean dataBean) {
                setContentData(dataBean.getDatalist());
            }

            @Override
            public void onError(ApiException throwable) {

            }
        });
    }

    private void setContentData(List<CollegeDataBean.CollegeBean> list) {
        // The adapter is created on the first response and reused afterwards; later calls only
        // replace its data.
        if (contentAdapter == null) {
            contentAdapter = new EasyRecycleViewAdapter() {
                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    FrameLayout frameLayout = new FrameLayout(parent.getContext());
                    // Each row is full width (-1 is MATCH_PARENT) and 45dp high.
                    frameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, DensityUtils.dp2px(45)));
                    return new CollegeContentHolder(frameLayout, SelectCollegeActivity.this.getContext());
                }
            };
            content_list.setLayoutManager(new LinearLayoutManager(getContext()));
            content_list.setAdapter(contentAdapter);
        }
        contentAdapter.setOnItemClickListener(new EasyRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(Object item, int index) {
                Intent intent = new Intent();
                // getResult reads this back with getSerializableExtra, so CollegeBean must stay
                // Serializable.
                intent.putExtra(RESULT_DATA, (CollegeDataBean.CollegeBean) item);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        contentAdapter.syncDatas((ArrayList) list);
    }

    /**
     * The fix is used only as a trigger: getSujestCollege sends no coordinates in its params.
     */
    public void startGetLocation() {
        DistanceUtils distanceUtils = new DistanceUtils();
        distanceUtils.setOnLocationListener(new DistanceUtils.OnLocationListener() {
            @Override
            public void onSuccess(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    // AMap reports a successful fix as error code 0. Any other code is only
                    // logged, and the suggestion strip stays hidden.
                    if (amapLocation.getErrorCode() == 0) {
                        getSujestCollege();
                    } else {
                        KQLog.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }
            }
        });
        DistanceUtils.startLocation(getContext());
    }

    private void getSujestCollege() {
        Map<String, Object> params = new HashMap<>();
        // Sends an empty parameter map to Common/lbscollege.
        XmqRequest.getInstance()
                .<CollegeDataBean>request(
                        "Common", "lbscollege", params, CollegeDataBean.class)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<CollegeDataBean>() {
                    @Override
                    protected void _onNext(CollegeDataBean bean) {
                        // Skips the update if the activity is finishing, and leaves the strip
                        // hidden when the list is null or empty.
                        if (!isFinishing() && bean.getDatalist() != null && bean.getDatalist().size() > 0) {
                            layout_location.setVisibility(View.VISIBLE);
                            initLocationContentData(bean.getDatalist());
                        }
                    }

                    @Override
                    protected void _onError(ApiException throwable) {
                        super._onError(throwable);
                    }
                });
    }

    private void initLocationContentData(List<CollegeDataBean.CollegeBean> list) {
        // A horizontal layout turns the suggestions into a sideways-scrolling strip.
        location_college_content.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        locationAdapter = new EasyRecycleViewAdapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout layout = new FrameLayout(parent.getContext());
                return new CollegeLoactionHolder(layout);
            }
        };
        // Spacing per item: the first gets 15dp on the left and every other item 10dp. The last
        // also gets 20dp on the right. With three items that gives 15, 10, 10 on the left and 20
        // on the right of the third.
        location_college_content.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int index = parent.getChildAdapterPosition(view);
                if (index == 0) {
                    outRect.left = DensityUtils.dp2px(parent.getContext(), 15);
                } else {
                    outRect.left = DensityUtils.dp2px(parent.getContext(), 10);
                }
                // Reads the item count at layout time, so the right margin follows the current
                // data size.
                if (index == locationAdapter.getItemCount() - 1) {
                    outRect.right = DensityUtils.dp2px(parent.getContext(), 20);
                }
            }
        });
        location_college_content.setAdapter(locationAdapter);
        locationAdapter.syncDatas((ArrayList) list);
        locationAdapter.setOnItemClickListener(new EasyRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(Object item, int index) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_DATA, (CollegeDataBean.CollegeBean) item);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        // Only grantResults[0], the answer for fine location, is checked. A denied or cancelled
        // prompt simply leaves the suggestion strip hidden.
        if (requestCode == REQUEST_CODE_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startGetLocation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.search:
                // The dialog is attached to this activity's content view, and its pick returns a
                // result the same way as a list tap.
                SearchCollegeDialog dialog = new SearchCollegeDialog((Activity) getContext(), (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content));
                dialog.setOnSearchItemClickListener(new SearchCollegeDialog.OnSearchItemClickListener() {
                    @Override
                    public void onItemClick(CollegeDataBean.CollegeBean bean) {
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_DATA, bean);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Launches for a result under REQUEST_CODE, so the caller's onActivityResult should pass its
     * arguments to getResult.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SelectCollegeActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Returns null for any other request code or for a result other than RESULT_OK. Otherwise it
     * returns the CollegeBean stored under RESULT_DATA.
     */
    public static CollegeDataBean.CollegeBean getResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            return (CollegeDataBean.CollegeBean) data.getSerializableExtra(RESULT_DATA);
        }
        return null;
    }
}
