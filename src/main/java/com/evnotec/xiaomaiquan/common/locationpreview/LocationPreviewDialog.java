/*
 * Shows a dimmed dialog with an AMap map centred on a given coordinate, with a marker there and
 * the address as text below it. The constructor builds the ViewDialog from the layout before it
 * creates MapPickView, because MapPickView binds its views to that dialog's content view and sets
 * up the map. show displays the dialog. hide dismisses it and closes MapPickView, which destroys
 * the map view.
 */
package com.evnotec.xiaomaiquan.common.locationpreview;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.idonans.backstack.ViewBackLayer;
import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.util.IOUtil;
import com.idonans.lang.util.ParseUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;

import java.io.Closeable;

public class LocationPreviewDialog implements ViewBackLayer.OnBackPressedListener {

    private static final boolean DEBUG = Debug.isDebugWidget();

    private final Activity mActivity;
    private final LayoutInflater mInflater;
    private final ViewGroup mParentView;
    private ViewDialog mViewDialog;

    private MapPickView mMapPickView;

    /**
     * The coordinates arrive as strings and are parsed in MapPickView, which also clamps zoom. The
     * address is shown unchanged in the second text line.
     */
    public LocationPreviewDialog(Activity activity, ViewGroup parentView, String latitude, String longitude, int zoom, String address) {
        mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        mParentView = parentView;

        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_location_preview_dialog)
                .defaultAnimation()
                .setOnBackPressedListener(this)
                .setParentView(parentView)
                .dimBackground(true)
                .create();

        // This must come after mViewDialog is assigned, since MapPickView reads its content view.
        mMapPickView = new MapPickView(latitude, longitude, zoom, address);
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
        IOUtil.closeQuietly(mMapPickView);
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as not handled, so the close button handler below always
        // goes on to hide.
        return false;
    }

    class MapPickView implements Closeable {

        @BindView(R.id.top_bar_close)
        View mTopBarClose;
        @BindView(R.id.map_view)
        TextureMapView mMapView;
        @BindView(R.id.text_1)
        TextView mText1;
        @BindView(R.id.text_2)
        TextView mText2;

        private final float mZoom;

        private MapPickView(String latitude, String longitude, int zoom, String address) {
            // Binding must come first: every later step uses the injected view fields, and they
            // stay null until bind runs.
            ButterKnife.bind(this, mViewDialog.getContentView());

            // The close button defers to onBackPressed first and only hides when that returns
            // false.
            ViewUtil.onClick(mTopBarClose, view -> {
                if (onBackPressed()) {
                    return;
                }
                hide();
            });

            // out-of-range zoom levels fall back to the default of 16
            if (zoom <= 1 || zoom >= 20) {
                zoom = 16;
            }
            // The check above also rejects 1 and 20, so only 2 through 19 are kept. For example, 0
            // becomes 16 and 19 stays 19.
            mZoom = zoom;
            
            // A latitude or longitude string that ParseUtil cannot read falls back to 0, which
            // puts the camera and marker at 0 on that axis.
            final LatLng latLng = new LatLng(ParseUtil.getDouble(latitude, 0), ParseUtil.getDouble(longitude, 0));

            mText1.setText("[位置]");
            mText2.setText(address);

            // The map view is created with no saved state before getMap is used.
            mMapView.onCreate(null);
            final AMap map = mMapView.getMap();
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.getUiSettings().setTiltGesturesEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setZoomPosition(16);
            map.setMapType(1);
            // The camera jumps straight to the coordinate at the clamped zoom, with no animation.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mZoom));
            // The marker is created with empty options and then moved onto the same coordinate as
            // the camera.
            map.addMarker(new MarkerOptions())
                    .setPosition(latLng);

            final MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(0);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_common_location_picker_mark));
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            myLocationStyle.strokeWidth(0f);
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            // The my-location layer uses a custom icon with a transparent, zero-width accuracy
            // circle, so only the icon is visible.
            map.setMyLocationEnabled(true);
            map.setMyLocationStyle(myLocationStyle);

        }

        @Override
        public void close() {
            // Called by hide through the Closeable contract, this releases the map view.
            mMapView.onDestroy();
        }
    }
}
