/*
 * Shows a user's city and distance in two text views of an inflated layout, and hides whichever
 * text has no value. setUserInfo stores the user and recomputes both texts at once: the city comes
 * from URL-decoding the location field, and the distance from the parsed latitude and longitude.
 * The whole view is hidden when the user is the session user or when neither text is available.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.lang.util.ParseUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.utils.DistanceUtils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

// 自动显示所在城市和位置（如果设置了的话）
// <com.evnotec.xiaomaiquan.widget.ugc.AutoShowUserInfoCityAndPositionView
//    android:layout_width="wrap_content"
//    android:layout_height="wrap_content"/>
public class AutoShowUserInfoCityAndPositionView extends FrameLayout {

    /**
     * This is an optional binding, so the field is null when the inflated layout has no view with
     * this id. That is why every use is null-checked.
     */
    @BindView(R.id.city_text)
    @Nullable
    TextView mCityView;

    @BindView(R.id.distance_text)
    @Nullable
    TextView mDistanceView;

    private LayoutInflater mInflater;

    @Nullable
    private UserInfo mUserInfo;

    public AutoShowUserInfoCityAndPositionView(@NonNull Context context) {
        this(context, null);
    }

    public AutoShowUserInfoCityAndPositionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoShowUserInfoCityAndPositionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AutoShowUserInfoCityAndPositionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mInflater = LayoutInflater.from(context);
        // The layout is attached to this view before ButterKnife.bind, so the bound ids can be
        // found among its children.
        mInflater.inflate(R.layout.widget_auto_show_user_info_city_and_position_view, this, true);
        ButterKnife.bind(this);
    }

    @UiThread
    public void setUserInfo(@Nullable UserInfo userInfo) {
        mUserInfo = userInfo;
        // Each call recomputes everything from scratch, so passing null clears both texts and
        // hides the view.
        onUserInfoUpdate(userInfo);
    }

    @Nullable
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    @CallSuper
    @UiThread
    private void onUserInfoUpdate(@Nullable UserInfo userInfo) {
        String city = null;
        String distance = null;
        boolean self = false;
        if (userInfo != null) {
            try {
                // The session user id is read at call time; a later session change does not
                // refresh the view until setUserInfo is called again.
                self = SessionManager.getInstance().getSessionUserId() == userInfo.userId;
                if (!TextUtils.isEmpty(userInfo.location)) {
                    city = URLDecoder.decode(userInfo.location, StandardCharsets.UTF_8.name());
                }
                if (!TextUtils.isEmpty(userInfo.lat) && !TextUtils.isEmpty(userInfo.lng)) {
                    // Text that cannot be parsed falls back to 0, and a 0 coordinate counts as
                    // absent. For example, lat "0" with lng "116.4" yields no distance.
                    double lat = ParseUtil.getDouble(userInfo.lat, 0);
                    double lng = ParseUtil.getDouble(userInfo.lng, 0);
                    if (lat != 0 && lng != 0) {
                        distance = DistanceUtils.getDistance(lat, lng, 50);
                    }
                }
            } catch (Throwable e) {
                Timber.e(e);
            }
        }

        boolean cityEmpty = TextUtils.isEmpty(city);
        boolean distanceEmpty = TextUtils.isEmpty(distance);

        if (mCityView != null) {
            mCityView.setText(city);
        }
        ViewUtil.setVisibilityIfChanged(mCityView, cityEmpty ? View.GONE : View.VISIBLE);

        if (mDistanceView != null) {
            mDistanceView.setText(distance);
        }
        ViewUtil.setVisibilityIfChanged(mDistanceView, distanceEmpty ? View.GONE : View.VISIBLE);

        // The view is hidden for the session user even when a city or distance exists; for other
        // users it is hidden only when both texts are empty.
        ViewUtil.setVisibilityIfChanged(this, self || (cityEmpty && distanceEmpty) ? View.GONE : View.VISIBLE);
    }

}
