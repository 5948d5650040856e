/*
 * Shows a dialog with a map in which the user picks a place. MapPickView binds the dialog's views
 * and sets up the map. Location fixes, user pans and search picks all go through followCamera.
 * followCamera centres the camera, pins a marker to the screen centre and replaces the current
 * PoiSearchFetcher. The fetcher first reverse-geocodes the centre point into one list item, which
 * becomes the selection. It then pages nearby points of interest as the list scrolls. The
 * selection lives in one SimpleLocationWrapper that is shared by the view, the fetcher and every
 * list item. Confirm hands it to the listener, and hide aborts the fetcher and destroys the map
 * view.
 */
package com.evnotec.xiaomaiquan.common.locationpicker;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.common.collect.Lists;
import com.idonans.backstack.ViewBackLayer;
import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.DisposableHolder;
import com.idonans.lang.WeakAbortSignal;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.IOUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.Host;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.utils.TipUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LocationPickerDialog implements ViewBackLayer.OnBackPressedListener {
    private static final boolean DEBUG = Debug.isDebugWidget();

    /**
     * City code from the latest successful reverse geocode, written on an io thread. It is static,
     * so a value from an earlier dialog is still passed to the search dialog.
     */
    private static String sLastCityCode;

    private final Activity mActivity;
    private final LayoutInflater mInflater;
    private final ViewGroup mParentView;

    private ViewDialog mViewDialog;

    private OnSimpleLocationPickListener mOnSimpleLocationPickListener;

    public LocationPickerDialog(Activity activity, ViewGroup parentView) {
        mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        mParentView = parentView;
        // The dialog must exist before MapPickView is built, because MapPickView binds to its
        // content view.
        mViewDialog = new ViewDialog.Builder(mActivity)
                .setContentView(R.layout.common_location_picker_dialog)
                .defaultAnimation()
                .setOnBackPressedListener(this)
                .setParentView(mParentView)
                .dimBackground(true)
                .create();
        mMapPickView = new MapPickView();
    }

    public void show() {
        mViewDialog.show();
    }

    /**
     * Besides hiding, this aborts any pending search and destroys the map view through
     * MapPickView.close.
     */
    public void hide() {
        mViewDialog.hide(false);
        IOUtil.closeQuietly(mMapPickView);
    }

    public void setOnSimpleLocationPickListener(OnSimpleLocationPickListener listener) {
        mOnSimpleLocationPickListener = listener;
    }

    @Override
    public boolean onBackPressed() {
        // The close button calls this first and hides the dialog only when it returns false, so
        // returning false makes the close button always hide.
        return false;
    }

    private MapPickView mMapPickView;

    /**
     * Owns the dialog's views and the map, and receives location and camera events from the map.
     * It drives searches through the single current PoiSearchFetcher in mPoiSearchFetcher.
     */
    class MapPickView implements Closeable, AMap.OnMyLocationChangeListener, AMap.OnCameraChangeListener {

        @BindView(R.id.top_bar_close)
        View mTopBarClose;

        @BindView(R.id.btn_search)
        TextView mBtnSearch;

        @BindView(R.id.map_view)
        TextureMapView mMapView;

        @BindView(R.id.recycler_view)
        RecyclerView mRecyclerView;

        @BindView(R.id.btn_confirm)
        View mBtnConfirm;
        private UnionTypeAdapter mDataAdapter;

        /**
         * Zoom level that followCamera applies whenever it moves the camera.
         */
        private final float mZoom = 16;
        /**
         * Holds the selected location. The override keeps the confirm button enabled only while a
         * location is selected.
         */
        private final SimpleLocationWrapper mSimpleLocationSelectedHolder;
        private PoiSearchFetcher mPoiSearchFetcher;
        private Marker mMarkerCenterPoint;

        private MapPickView() {
            mSimpleLocationSelectedHolder = new SimpleLocationWrapper(null) {
                @Override
                public void set(@Nullable SimpleLocation simpleLocation) {
                    super.set(simpleLocation);
                    // The holder is created before ButterKnife.bind fills mBtnConfirm, so the
                    // field may still be null here.
                    if (mBtnConfirm != null) {
                        mBtnConfirm.setEnabled(simpleLocation != null);
                    }
                }
            };

            // Every use of a bound view below depends on this call running first.
            ButterKnife.bind(this, mViewDialog.getContentView());

            mBtnConfirm.setEnabled(false);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
            mRecyclerView.setHasFixedSize(true);
            mDataAdapter = new UnionTypeAdapter(Host.Factory.create(mActivity), mRecyclerView);
            mDataAdapter.setPreLoadNumber(5);
            mDataAdapter.setOnLoadMoreListener(() -> {
                if (DEBUG) {
                    Timber.v("mDataAdapter#onLoadMoreRequested");
                }
                // With no fetcher, no point has been searched yet, so load-more ends at once
                // rather than waiting.
                if (mPoiSearchFetcher == null) {
                    mDataAdapter.loadMoreEnd();
                } else {
                    mPoiSearchFetcher.requestNextPageLocation();
                }
            }, mRecyclerView);
            mDataAdapter.enableLoadMoreEndClick(true);
            mDataAdapter.setOnItemClickListener((adapter, view, position) -> {
                if (DEBUG) {
                    Timber.v("mDataAdapter onItemClick position:%s", position);
                }
                UnionTypeDataObject dataObject = mDataAdapter.getItem(position);
                // The comparison is by identity, so clicking the row that is already selected does
                // nothing. Any other row is selected, and the whole list redraws so each row can
                // show its new state.
                if (mSimpleLocationSelectedHolder.get() != dataObject.dataObject.object) {
                    mSimpleLocationSelectedHolder.set((SimpleLocation) dataObject.dataObject.object);
                    mDataAdapter.notifyDataSetChanged();
                }
            });
            mRecyclerView.setAdapter(mDataAdapter);

            ViewUtil.onClick(mTopBarClose, v -> {
                if (onBackPressed()) {
                    return;
                }
                hide();
            });

            // When a listener is set, its return value decides whether the dialog closes. Without
            // a listener the dialog just hides.
            ViewUtil.onClick(mBtnConfirm, v -> {
                SimpleLocation simpleLocation = mSimpleLocationSelectedHolder.get();
                if (simpleLocation == null) {
                    Timber.e("MapPickView ignore btn confirm click, location is null");
                    return;
                }

                if (mOnSimpleLocationPickListener != null) {
                    if (mOnSimpleLocationPickListener.onSimpleLocationPick(simpleLocation)) {
                        hide();
                    }
                } else {
                    Timber.v("MapPickView ignore btn confirm click just hide. mOnSimpleLocationPickListener is null");
                    hide();
                }
            });

            // A place picked in the search dialog goes through followCamera like any other point,
            // which moves the map and starts a new search there.
            ViewUtil.onClick(mBtnSearch, v -> {
                LocationPickerSearchDialog searchDialog = new LocationPickerSearchDialog(mActivity, mParentView, sLastCityCode);
                searchDialog.setOnSimpleLocationPickListener(simpleLocation -> {
                    followCamera(new LatLng(simpleLocation.latitude, simpleLocation.longitude));
                    return true;
                });
                searchDialog.show();
            });

            // The map view's lifecycle starts here with no saved state, and close ends it with
            // onDestroy.
            mMapView.onCreate(null);
            AMap map = mMapView.getMap();
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.getUiSettings().setTiltGesturesEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setZoomPosition(16);
            map.setMapType(AMap.MAP_TYPE_NORMAL);

            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_common_location_picker_mark));
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            myLocationStyle.strokeWidth(0);
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            // With my-location on and this object as the listener, each location fix reaches
            // onMyLocationChange.
            map.setMyLocationEnabled(true);
            map.setMyLocationStyle(myLocationStyle);
            map.setOnMyLocationChangeListener(this);
            map.setOnCameraChangeListener(this);
        }

        /**
         * Replaces the list with the single reverse-geocoded item that heads every result list.
         */
        public void showStartLocation(UnionTypeDataObject dataObject) {
            mDataAdapter.setNewData(Lists.newArrayList(dataObject));
        }

        /**
         * Empties the list while a start location is being fetched.
         */
        public void showStartLocationLoading() {
            mDataAdapter.setNewData(Lists.newArrayList());
        }

        public void showStartLocationError(Throwable throwable) {
            TipUtil.showNetworkOrServerError(throwable, null);
        }

        /**
         * An empty page tells the adapter there is no more data. Otherwise the rows are appended
         * and the adapter can ask for another page.
         */
        public void showNextPageLocation(List<UnionTypeDataObject> list) {
            if (list.isEmpty()) {
                mDataAdapter.loadMoreEnd();
                return;
            }

            mDataAdapter.addData(list);
            mDataAdapter.loadMoreComplete();
        }

        public void showNextPageLocationError(Throwable throwable) {
            mDataAdapter.loadMoreFail();
            TipUtil.showNetworkOrServerError(throwable, null);
        }

        /**
         * Centres the map on latLng and starts a fresh search there. It aborts the previous
         * fetcher, so its late results are ignored.
         */
        private void followCamera(LatLng latLng) {
            if (DEBUG) {
                Timber.v("MapPickView followCamera %s", latLng);
            }
            if (latLng == null) {
                Timber.v("MapPickView followCamera is null");
                return;
            }

            // The marker is placed by pixel size, so nothing happens before layout. A point
            // received then starts no search.
            if (mMapView.getWidth() <= 0) {
                Timber.v("MapPickView followCamera ignore. mMapView not layout");
                return;
            }

            // A camera that is already on latLng is left alone, so a zoom set by the user stays.
            if (!latLng.equals(mMapView.getMap().getCameraPosition().target)) {
                // The next onCameraChangeFinish returns early, so this camera move does not
                // start a second search for the same point.
                mSkipOnceOnCameraChangeFinish = true;
                mMapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mZoom));
            }

            // The marker is created once and pinned by pixels to the view centre, for example at
            // (540, 960) in a 1080 by 1920 view. It therefore stays over the point that later
            // searches use as the camera target.
            if (mMarkerCenterPoint == null) {
                mMarkerCenterPoint = mMapView.getMap().addMarker(new MarkerOptions());
                mMarkerCenterPoint.setPositionByPixels(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
            }

            if (mPoiSearchFetcher != null) {
                mPoiSearchFetcher.setAbort();
                mPoiSearchFetcher = null;
            }

            // Every search passes true for myLocation, whether the point came from a location fix,
            // a pan or a search pick.
            mPoiSearchFetcher = new PoiSearchFetcher(this, latLng, true);
            mPoiSearchFetcher.requestStartLocation();
        }

        @Override
        public void close() {
            // Aborting the fetcher ensures callbacks that arrive after the map view is destroyed
            // find no view and return.
            if (mPoiSearchFetcher != null) {
                mPoiSearchFetcher.setAbort();
                mPoiSearchFetcher = null;
            }

            mMapView.onDestroy();
        }

        /**
         * Set by followCamera when it moves the camera itself, and consumed by the next
         * onCameraChangeFinish.
         */
        private boolean mSkipOnceOnCameraChangeFinish;

        @Override
        public void onMyLocationChange(Location location) {
            if (DEBUG) {
                Timber.v("MapPickView onMyLocationChange %s", location);
            }
            followCamera(new LatLng(location.getLatitude(), location.getLongitude()));
        }

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
        }

        /**
         * A pan that finishes runs a new search at the new camera target. A move made by
         * followCamera is skipped once, through the flag.
         */
        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            if (DEBUG) {
                Timber.v("onCameraChangeFinish mSkipOnceOnCameraChangeFinish:%s", mSkipOnceOnCameraChangeFinish);
            }
            if (mSkipOnceOnCameraChangeFinish) {
                mSkipOnceOnCameraChangeFinish = false;
                return;
            }
            followCamera(cameraPosition.target);
        }
    }

    /**
     * Runs the searches for one centre point. It keeps the MapPickView as its signal object and
     * hands it out only while not aborted, so results of a replaced fetcher change nothing.
     */
    private static class PoiSearchFetcher extends WeakAbortSignal {
        /**
         * Holds this fetcher's current request. setAbort and requestStartLocation clear it.
         */
        private final DisposableHolder mRequestHolder = new DisposableHolder();

        private final int mPageSize = 20; // 每页的 size
        /**
         * Stays -1 until the start location succeeds, then 0. After that it counts pages that
         * loaded successfully.
         */
        private int mPageNo = -1; // 当前 page, 从 0 开始

        private final LatLng mStartLocation;
        private final boolean mMyLocation;

        /**
         * The same holder the view owns, so selecting here also updates the confirm button.
         */
        private final SimpleLocationWrapper mSelectedHolder;

        public PoiSearchFetcher(MapPickView v, LatLng startLocation, boolean myLocation) {
            super(v);
            mStartLocation = startLocation;
            mMyLocation = myLocation;
            mSelectedHolder = v.mSimpleLocationSelectedHolder;
        }

        /**
         * Shows an empty list and clears the selection, which disables confirm. It then
         * reverse-geocodes the start point within 200 metres. The blocking SDK call runs on an io
         * thread, and the result is applied on the main thread.
         */
        public void requestStartLocation() {
            mRequestHolder.clear();
            MapPickView v = getMapPickView();
            if (v == null) {
                return;
            }

            v.showStartLocationLoading();
            mSelectedHolder.set(null);
            mRequestHolder.set(Single.just(this)
                    .map((ignore) -> {
                        GeocodeSearch geocodeSearch = new GeocodeSearch(ContextUtil.getContext());
                        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(
                                new LatLonPoint(mStartLocation.latitude, mStartLocation.longitude),
                                200,
                                GeocodeSearch.AMAP);
                        RegeocodeAddress result = geocodeSearch.getFromLocation(regeocodeQuery);
                        sLastCityCode = result.getCityCode();
                        return result;
                    })
                    .map((address) -> {
                        // The item carries the shared selection holder and the myLocation flag as
                        // extras, so the row can read both.
                        return new UnionTypeDataObject(5
                                , new DataObject<>(SimpleLocation.valueOf(mStartLocation, address))
                                .putExtObjectObject1(mSelectedHolder)
                                .putExtObjectBoolean1(mMyLocation)
                        );
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((dataObject) -> {
                        MapPickView vInner = getMapPickView();
                        if (vInner == null) {
                            return;
                        }

                        // Success makes the geocoded point the selection and sets mPageNo to 0,
                        // which allows paging. If this fails, mPageNo stays -1 and the next
                        // load-more ends paging at once.
                        mSelectedHolder.set((SimpleLocation) dataObject.dataObject.object);
                        mPageNo = 0;
                        vInner.showStartLocation(dataObject);
                    }, (throwable) -> {
                        Timber.e(throwable);
                        MapPickView vInner = getMapPickView();
                        if (vInner == null) {
                            return;
                        }

                        vInner.showStartLocationError(throwable);
                    })
            );
        }

        public void requestNextPageLocation() {
            // Before the start location has loaded, the reply is an empty page, which ends
            // load-more in showNextPageLocation.
            if (mPageNo < 0) {
                mRequestHolder.clear();
                MapPickView v = getMapPickView();
                if (v == null) {
                    return;
                }

                v.showNextPageLocation(Lists.newArrayList());
                return;
            }

            // Searches the listed categories with an empty keyword within 1000 metres of the start
            // point, 20 rows per page. mPageNo is read when the callable runs.
            mRequestHolder.set(Single.fromCallable(() -> {
                PoiSearch.Query query = new PoiSearch.Query(
                        "",
                        "商务住宅|餐饮服务|地名地址信息|住宿服务|风景名胜|政府机构及社会团体"
                );
                query.setPageSize(mPageSize);
                // SDK pages count from 1 (0 is read as 1).
                query.setPageNum(mPageNo + 1);

                PoiSearch poiSearch = new PoiSearch(ContextUtil.getContext(), query);
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mStartLocation.latitude, mStartLocation.longitude), 1000));
                return poiSearch.searchPOI();
            }).map((result) -> {
                List<UnionTypeDataObject> list = new ArrayList<>();
                List<PoiItem> poiItems = result.getPois();
                // A missing POI list becomes an empty page, which ends load-more.
                if (poiItems != null) {
                    for (PoiItem poiItem : poiItems) {
                        list.add(new UnionTypeDataObject(5, new DataObject<>(SimpleLocation.valueOf(poiItem))
                                .putExtObjectObject1(mSelectedHolder)));
                    }
                }
                return list;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((list) -> {
                MapPickView v = getMapPickView();
                if (v == null) {
                    return;
                }

                // The counter moves only on success. For example, after the start location mPageNo
                // is 0 and page 1 is asked for, and on success it becomes 1, so the next request
                // asks for page 2. A failed page is asked for again with the same number.
                mPageNo++;
                v.showNextPageLocation(list);
            }, (throwable) -> {
                Timber.e(throwable);
                MapPickView v = getMapPickView();
                if (v == null) {
                    return;
                }

                v.showNextPageLocationError(throwable);
            }));
        }

        @Nullable
        private MapPickView getMapPickView() {
            // The object is read first, but an aborted fetcher returns null, so every callback
            // treats it as gone.
            MapPickView v = (MapPickView) getObject();
            if (isAbort()) {
                return null;
            }
            return v;
        }

        @Override
        public void setAbort() {
            // Clearing the request holder after the abort flag is set is meant to drop the
            // in-flight request as well. Any callback that still arrives sees the abort and
            // returns.
            super.setAbort();
            mRequestHolder.clear();
        }
    }

}
