/*
 * Lets the user pick a place to send in a chat and returns it to the caller. Startup binds the
 * views, sets up the map and list, registers the map, geocode, location and list listeners, then
 * checks permissions and requests one device fix. The fix re-centres the map and loads nearby POIs
 * page by page. When the user drags the map, the centre is reverse-geocoded; when the user types,
 * keyword tips are listed instead. All of these fill the shared addressList, and showAddressList
 * draws it, while pageIndex, searching, cameraMoved and selectedAddress carry state between the
 * callbacks.
 */
package com.bellelin.imm.ui.view;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.bellelin.imm.R;
import com.bellelin.imm.data.BAAddressBean;
import com.bellelin.imm.ui.adapter.AddressListAdapter;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.util.ViewClickFilter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class BASendLocationInfoActivity extends BABaseChatActivity {

    public static final String INTENT_KEY_LOCATION = "Location";
    private RecyclerView resultRecycler;
    private EditText searchInput;
    private MapView mapView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;

    private ImageView selfLocationButton;
    private ImageView centerIcon;

    /**
     * False right after a programmatic camera move, so the camera-finish callback can tell that
     * move apart from a drag by the user and skip reloading for it.
     */
    private boolean cameraMoved = false;
    private AMap aMap;
    private UiSettings uiSettings;
    private Marker searchMarker;
    private Marker centerMarker;
    private BAAddressBean selectedAddress;
    private Gson gson;

    private AddressListAdapter addressAdapter;
    private List<BAAddressBean> addressList;

    private PoiSearch poiSearch;
    private PoiSearch.Query poiQuery;
    private PoiSearchCallback poiSearchCallback;
    private GeocodeSearch.OnGeocodeSearchListener geocodeListener;
    private ObjectAnimator translationAnimator;
    /**
     * Stores the page count of the latest POI result; the paging code in this class uses
     * pageIndex.
     */
    private int pageCount = 0;
    /**
     * Next page to request: reset to 0 on a fresh search and raised by one for each accepted
     * result, in both the POI and the tip callbacks.
     */
    private int pageIndex = 0;
    /**
     * Zoom used by moveCamera; it starts at 15 and then takes the zoom of each user-driven camera
     * stop, so re-centring keeps the user's zoom.
     */
    private float zoomLevel = 15;
    /**
     * True while the search box holds text; it switches the list from nearby POIs to keyword tips
     * and turns off load-more.
     */
    private boolean searching = false;


    private AMapLocation currentLocation;

    private AMapLocationClient locationClient = null;
    /**
     * Passed to the client on every startLocation, replacing the option that buildLocationOption
     * set.
     */
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    private AMapLocationListener locationListener;
    /**
     * checkPermissions tests the first four entries by index (0 to 3) but requests all five;
     * onRequestPermissionsResult reads indices 2 and 3 as the two location grants.
     */
    private String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_send_location_info);

        findViews();
        // initMap needs mapView, which findViews binds just before.
        initMap(savedInstanceState);
        // initCameraListener registers listeners on aMap and addressAdapter, so it must run after initMap
        // creates them. It must also run before checkPermissions, which may start location and
        // needs locationListener set.
        initCameraListener();
        checkPermissions();
        initListeners();
        setupTitleBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (savedInstanceState)，保存地图当前的状态
        mapView.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Binds the widgets that initMap, initCameraListener, initListeners and setupTitleBar all use,
     * so it must run before each of them.
     */
    private void findViews() {

        searchInput = (EditText) findViewById(R.id.et_search_name);

        titleName = (TextView) findViewById(R.id.tv_title_name);
        titleRightFun1 = (TextView) findViewById(R.id.tv_title_right_fun1);
        titleBack = (TextView) findViewById(R.id.tv_title_back);
        mapView = (MapView) findViewById(R.id.map);
        selfLocationButton = (ImageView) findViewById(R.id.iv_location_self);
        centerIcon = (ImageView) findViewById(R.id.iv_center_location);
        resultRecycler = (RecyclerView) findViewById(R.id.rv_searchResult);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefresh);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
    }

    /**
     * The right-hand title button works as the send action. It hands back whatever selectedAddress
     * holds at the time of the tap.
     */
    private void setupTitleBar() {
        titleName.setText(getString(R.string.im_navigation_location));
        titleBack.setVisibility(View.VISIBLE);
        Drawable leftDrawable = AppUtils.getScaledDrawable(this, R.drawable.im_arrow_left);
        titleBack.setCompoundDrawables(leftDrawable, null, null, null);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleRightFun1.setText(getString(R.string.im_chat_send_text_btn));
        titleRightFun1.setVisibility(View.VISIBLE);
        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickFilter.isFastClick(v)) {
                    return;
                }
                // The bean goes back under INTENT_KEY_LOCATION with RESULT_OK. If no fix, tip or
                // list row has set selectedAddress yet, the extra is null.
                Intent intent = new Intent();
                intent.putExtra(INTENT_KEY_LOCATION, selectedAddress);
                setResult(RESULT_OK, intent);

                hideSoftInput();
                finish();
            }
        });
    }

    private void initListeners() {
        selfLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locateSelf();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field goes back to the device location, reusing the cached fix when
                // there is one, and reloads the nearby POI list.
                if (s != null) {
                    if (s.length() == 0) {
                        locateSelf();
                        searching = false;
                    } else {
                        searching = true;
                    }
                }
                // Tips come as a single page, so load-more is only offered for the nearby list.
                refreshLayout.setEnableLoadMore(!searching);
                // Runs for every edit that leaves text in the field. The city is
                // empty, so tips are not limited to one city.
                if (searching) {
                    searchTips(searchInput.getText().toString(), "", true);
                }
            }
        });


    }

    /**
     * Hides the keyword marker before re-centring. With no cached fix it starts a location
     * request, and the listener later calls updateSelectedLocation. Otherwise it calls
     * updateSelectedLocation at once.
     */
    private void locateSelf() {
        if (searchMarker != null) {
            searchMarker.setVisible(false);
        }
        if (currentLocation == null) {
            startLocation();
        } else {
            updateSelectedLocation();
        }
    }

    /**
     * Draws addressList. isRefresh true means the list was replaced: the adapter gets the data
     * again, scrolls to the top and is shown. False means rows were appended and only a redraw is
     * needed. An empty adapter swaps the list for the empty view.
     */
    private void showAddressList(boolean isRefresh) {
        if (addressAdapter != null) {
            if (addressAdapter.getItemCount() == 0) {
                refreshLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                if (isRefresh) {
                    addressAdapter.setData(addressList);
                    resultRecycler.smoothScrollToPosition(0);
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    addressAdapter.notifyDataSetChanged();
                }
                // Only a fresh nearby-POI load picks the first row by default; keyword results
                // wait for a tap on a row.
                if (!searching && isRefresh) {
                    addressAdapter.setSelectedPosition(0);
                    selectedAddress = addressList.get(0);
                }

            }
        } else {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the camera, click, geocode, location, list-row and load-more callbacks. They all
     * share addressList and selectedAddress, so a later callback overwrites what an earlier one
     * chose.
     */
    private void initCameraListener() {
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Example: the user taps row 3, cameraMoved becomes false and the camera animates.
                // When that animation stops, this branch is skipped and the flag turns true. The
                // next drag stops here with the flag true, so the new centre is reverse-geocoded
                // and the list is replaced.
                if (currentLocation != null && cameraPosition != null) {
                    if (cameraMoved) {
                        zoomLevel = cameraPosition.zoom;
                        if (searchMarker != null) {
                            searchMarker.setVisible(false);
                        }

                        reverseGeocode(cameraPosition.target.latitude, cameraPosition.target.longitude);
                        bounceCenterIcon();
                    }
                }
                // The first camera stop after launch and the stop after each programmatic move
                // only re-arm the flag.
                if (!cameraMoved) {
                    cameraMoved = true;
                }
            }
        });

        // A tap on the map marks the next camera stop as caused by the user.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                cameraMoved = true;
            }
        });

        // One PoiSearchCallback serves every POI search; searchPois sets its clear flag before
        // each request.
        poiSearchCallback = new PoiSearchCallback();
        geocodeListener = new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // Only result code 1000 is used. The POIs around the new centre replace the whole
                // list, and the first one becomes the selection even before showAddressList runs.
                if (i == 1000 && regeocodeResult != null) {
                    addressList.clear();
                    for (int index = 0; index < regeocodeResult.getRegeocodeAddress().getPois().size(); index++) {
                        BAAddressBean addressBean = toAddressBean(regeocodeResult.getRegeocodeAddress().getPois().get(index));
                        addressList.add(addressBean);
                    }
                    if (!addressList.isEmpty()) {
                        selectedAddress = addressList.get(0);
                    }
                    showAddressList(true);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        };


        // Handles a fix from the client started by startLocation. It stops the client at the first
        // callback, so each start yields only one handled fix.
        locationListener = new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    try {
                        // Stops the client before the error code is checked, so a failed fix also
                        // ends the request; locateSelf or a permission grant must start it again.
                        stopLocation();

                        if (aMapLocation.getErrorCode() == 0) {
                            currentLocation = aMapLocation;
                            updateSelectedLocation();
                        } else {
                            showLocationError(aMapLocation.getErrorCode());
                            //定位失败
                            Log.e("AmapError", "location Error, ErrCode:"
                                    + aMapLocation.getErrorCode() + ", errInfo:"
                                    + aMapLocation.getErrorInfo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        };

        // Tapping a row moves the camera to it without reloading the list, because cameraMoved is
        // cleared first, and makes that row the send target.
        addressAdapter.setOnAddressClickListener(new AddressListAdapter.AddressClickListener() {
            @Override
            public void onAddressClick(int position) {
                try {
                    cameraMoved = false;
                    moveCamera(addressList.get(position).getLatitude(), addressList.get(position).getLongitude());
                    titleRightFun1.setVisibility(View.VISIBLE);

                    selectedAddress = addressList.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Pull-to-refresh stays off; only load-more is used, and afterTextChanged turns that off
        // while searching.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        // Requests the next page: keyword tips while searching, otherwise nearby POIs around the
        // cached fix. With neither it just ends the spinner, so the footer does not hang.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                // Load-more pages the nearby POI search around the current fix; it is turned off
                // during a keyword search.
                if (searching) {
                    searchTips(searchInput.getText().toString(), "", false);
                } else if (currentLocation != null) {
                    searchPois(currentLocation.getCity(), new LatLonPoint(currentLocation.getLatitude(), currentLocation.getLongitude()), false);
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Must receive the same Bundle as onCreate so the MapView can restore its state; it also
     * creates addressList and the adapter that share one list instance.
     */
    private void initMap(Bundle bundle) {
        mapView.onCreate(bundle);
        aMap = mapView.getMap();
        uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);// 禁止缩放
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleControlsEnabled(true);// 显示比例尺
        aMap.setMyLocationEnabled(false);

        addressList = new ArrayList<>();
        addressAdapter = new AddressListAdapter(this, addressList);
        resultRecycler.setLayoutManager(new LinearLayoutManager(BASendLocationInfoActivity.this));
        resultRecycler.setAdapter(addressAdapter);
        gson = new Gson();

        // The centre pin lifts 80 px and drops back over 800 ms; bounceCenterIcon plays it after
        // each drag.
        translationAnimator = ObjectAnimator.ofFloat(centerIcon, "translationY", 0f, -80f, 0f);
        translationAnimator.setDuration(800);

    }

    /**
     * Creates the client only once. Later calls keep the existing client and listener, so
     * locationListener must be set before the first call.
     */
    private void initLocationClient() {
        if (null == locationClient) {
            /**定位的设置*/
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationOption(buildLocationOption());
            locationClient.setLocationListener(locationListener);
        }
    }

    private AMapLocationClientOption buildLocationOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();

        //可选是否定位模式:高精度定位、仅设备定位、仅网络定位、默认为：AMapLocationMode.Hight_Accuracy
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //可选是否使用gps:用设备的gps进行定位，默认为：false
        mOption.setGpsFirst(false);

        //可选设置请求超时时间:在仅设备模式下无效，默认为30000毫秒。
        mOption.setHttpTimeOut(30000);

        //可选设置定位间隔:默认为2000毫秒。
        mOption.setInterval(2000);

        //可选设置是否返回逆地理地址信息:默认为true
        mOption.setNeedAddress(true);

        //可选设置是否单次定位:默认为false。
        mOption.setOnceLocation(false);

        //可选设置是否等待设备wifi刷新后请求定位：默认为false。
        mOption.setOnceLocationLatest(false);

        //可选设置网络请求的协议:可选HTTP或者HTTPS，默认为HTTP
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

        //可选  是否使用传感器：默认为false。
        mOption.setSensorEnable(false);

        //可选  是否开启wifi扫描：默认为true，当设置为false时会停止主动请求wifi、不会自动发起wifi扫描，同时也会扫描wifi。
        mOption.setWifiScan(true);

        //可选   是否允许模拟位置，默认为false
        mOption.setMockEnable(true);

        return mOption;
    }

    /**
     * On API 23 and up, location starts at once only if the first four permissions are all
     * granted. Otherwise they are requested with code 321, and onRequestPermissionsResult
     * continues from there. Below 23, install-time permissions apply and location starts directly.
     */
    private void checkPermissions() {
        // 判断Android版本是否不低于23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkWritePermission = androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), permissions[0]);// 写入权限
            int checkCallPhonePermission = androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), permissions[1]);// call phone
            int checkFineLocationPermission = androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), permissions[2]);// location
            int checkCoarseLocationPermission = androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), permissions[3]);// location
            if ((checkWritePermission == PackageManager.PERMISSION_GRANTED) && (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED)
                    && (checkFineLocationPermission == PackageManager.PERMISSION_GRANTED)
                    && (checkCoarseLocationPermission == PackageManager.PERMISSION_GRANTED)) {
                startLocation();
            } else {
                androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 321);
            }
        } else {
            startLocation();
        }
    }

    /**
     * Called from checkPermissions, locateSelf and the permission result; it creates the client on
     * first use.
     */
    public void startLocation() {
        initLocationClient();
        // The option from buildLocationOption, set in initLocationClient, is replaced here by locationOption on
        // every start.
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * Safe to call before any client exists, as happens in onDestroy when location never started.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * The selection built from the fix is a placeholder. When not searching, the first POI result
     * replaces it through showAddressList.
     */
    private void updateSelectedLocation() {
        cameraMoved = false;
        selectedAddress = new BAAddressBean();
        selectedAddress.setName(currentLocation.getAddress());
        // The address is the province, city, district and address strings joined with no
        // separator.
        selectedAddress.setAddress(currentLocation.getProvince() + currentLocation.getCity() + currentLocation.getDistrict() + currentLocation.getAddress());
        searchPois(currentLocation.getCity(), new LatLonPoint(currentLocation.getLatitude(), currentLocation.getLongitude()), true);
        moveCamera(currentLocation.getLatitude(), currentLocation.getLongitude());
        updateMarker(currentLocation.getLatitude(), currentLocation.getLongitude());
    }

    /**
     * A running bounce is not restarted, so quick repeated drags do not stack animations.
     */
    private void bounceCenterIcon() {
        if (translationAnimator != null && !translationAnimator.isRunning()) {
            translationAnimator.start();
        }
    }

    private void moveCamera(double lat, double lon) {
        if (aMap != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoomLevel));
        }
    }

    /**
     * The blue marker is created on the first call and only moved after that; the map is then
     * redrawn.
     */
    private void updateMarker(double lat, double lon) {
        if (centerMarker == null) {
            centerMarker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lon))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(), R.drawable.im_location_blue)))
                    .draggable(true));
        }

        centerMarker.setPosition(new LatLng(lat, lon));

        // 刷新地图
        aMap.invalidate();
    }

    /**
     * 开始查询poi搜索结果
     *
     * @param city        在指定城市搜索
     */
    protected void searchPois(String city, LatLonPoint pivotPoint, boolean isRefreshNeeded) {
        // Uses an empty keyword and type, so the query lists every POI in the city and relies on
        // the bound below to keep it near the pivot point.
        poiQuery = new PoiSearch.Query("", "", city);
        poiQuery.setPageSize(30);// 设置每页最多返回多少条poiitem
        // Example: a refresh asks for page 0 and its result raises pageIndex to 1. The next
        // load-more asks for page 1 and raises it to 2.
        if (isRefreshNeeded) {
            pageIndex = 0;
        }
        poiQuery.setPageNum(pageIndex);
        // poiQuery is replaced on every call, so the callback can drop responses that belong to an
        // earlier query.
        poiSearch = new PoiSearch(this, poiQuery);
        poiSearchCallback.setClearOnSearch(isRefreshNeeded);
        poiSearch.setOnPoiSearchListener(poiSearchCallback);
        if (pivotPoint != null) {
            poiSearch.setBound(new PoiSearch.SearchBound(pivotPoint, 10000, true));
            // 设置搜索区域为以pivotPoint为圆心，其周围10000米范围
        }
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * Asks for keyword tips across all cities. Each response, with code 1000 and a non-null list,
     * either replaces addressList or adds to it, depending on isRefreshNeeded.
     */
    private void searchTips(String keyword, String city, boolean isRefreshNeeded) {
        InputtipsQuery inputquery = new InputtipsQuery(keyword, city);
        inputquery.setCityLimit(false);//是否限制城市
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> list, int i) {
                if (i != 1000 || list == null) {
                    return;
                }
                if (isRefreshNeeded) {
                    addressList.clear();
                }
                pageIndex++;

                for (int index = 0; index < list.size(); index++) {
                    // Tips without a point have no coordinates to move the map to, so they are
                    // skipped; a response made only of such tips can leave the list empty.
                    if (list.get(index).getPoint() == null) {
                        continue;
                    }
                    BAAddressBean addressBean = new BAAddressBean();
                    addressBean.setName(list.get(index).getName());
                    // The address is the district and address strings joined with no separator.
                    addressBean.setAddress(list.get(index).getDistrict() + list.get(index).getAddress());
                    addressBean.setLatitude(list.get(index).getPoint().getLatitude());
                    addressBean.setLongitude(list.get(index).getPoint().getLongitude());
                    addressList.add(addressBean);
                }
                showAddressList(isRefreshNeeded);
            }
        });
        inputTips.requestInputtipsAsyn();
    }

    /**
     * Each call builds its own GeocodeSearch within a 3000 m radius, and the shared
     * geocodeListener replaces addressList with the POIs it gets back.
     */
    private void reverseGeocode(double lat, double lon) {
        //构造 GeocodeSearch 对象，并设置监听
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);

        //逆编码地址
        LatLonPoint latLonPoint = new LatLonPoint(lat, lon);
        //第一个参数表示经纬度，第二个参数表示逆地理编码查询的半径（以经纬度为中心的圆的半径，单位：米），第三个参数表示输入坐标的坐标系
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 3000F, GeocodeSearch.AMAP);

        //获取逆编码地址，是异步的，在onRegeocodeSearched中回调
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);

        geocodeSearch.setOnGeocodeSearchListener(geocodeListener);

    }

    /**
     * The listed codes get their own fixed hint text; any other code falls back to a message with
     * the raw number.
     */
    private void showLocationError(int errCode) {
        String errInfo = "定位错误码：" + errCode;
        switch (errCode) {
            case 4:
                errInfo = "请检查设备网络是否通畅，检查通过接口设置的网络访问超时时间，建议采用默认的30秒。";
                break;
            case 7:
                errInfo = "请仔细检查key绑定的sha1值与apk签名sha1值是否对应。";
                break;
            case 12:
                errInfo = "请在设备的设置中开启app的定位权限。";
                break;
            case 18:
                errInfo = "建议手机关闭飞行模式，并打开WIFI开关";
                break;
            case 19:
                errInfo = "建议手机插上sim卡，打开WIFI开关";
                break;
        }

        ToastUtils.showToast(errInfo);
    }

    /**
     * Turns an SDK POI into the bean that the list and the result Intent carry; the address joins
     * province, city, area name and snippet with no separators.
     */
    private BAAddressBean toAddressBean(PoiItem item) {
        BAAddressBean locationBean = new BAAddressBean();
        locationBean.setName(item.getTitle());
        locationBean.setAddress(item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet());
        locationBean.setLatitude(item.getLatLonPoint().getLatitude());
        locationBean.setLongitude(item.getLatLonPoint().getLongitude());
        return locationBean;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 321 matches the request code used in checkPermissions.
        if (requestCode == 321) {
            // 判断Android版本是否不低于23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the location results decide whether location starts.
                if (grantResults.length < 4 || (grantResults[2] != PackageManager.PERMISSION_GRANTED
                        && grantResults[3] != PackageManager.PERMISSION_GRANTED)) {
                    Toast toast = Toast.makeText(this, "请开启权限", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    startLocation();
                }
            }
        }
    }

    /**
     * The map needs the activity's resume, pause and destroy calls forwarded to it.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * After the default back handling, finish is also called, so the activity closes without
     * setting a result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Stops location before the client is destroyed, then releases the map.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocation();
        mapView.onDestroy();
        if (poiSearch != null) {
            poiSearch = null;
        }

        if (gson != null) {
            gson = null;
        }

        if (locationClient != null) {
            locationClient.onDestroy();

        }
    }

    /**
     * Inner class so it can write the activity's list, page index and adapter directly.
     * clearOnSearch records whether the latest request was a refresh or a load-more.
     */
    class PoiSearchCallback implements PoiSearch.OnPoiSearchListener {
        private boolean clearOnSearch;

        public void setClearOnSearch(boolean clearOnSearch) {
            this.clearOnSearch = clearOnSearch;
        }

        @Override
        public void onPoiSearched(PoiResult result, int rCode) {
            // Ends the load-more spinner first, so it stops on errors and on stale results too.
            refreshLayout.finishLoadMore();
            if (rCode == 1000) {
                if (result != null && result.getQuery() != null) {// 搜索poi的结果
                    pageCount = result.getPageCount();
                    // Accepts only the result of the latest query object; an older response that
                    // arrives late is ignored.
                    if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                        if (clearOnSearch) {
                            if (addressList != null) {
                                addressList.clear();
                            }
                        }
                        // The page index rises only for accepted results, so a failed load-more
                        // asks for the same page again.
                        pageIndex++;
                        for (int index = 0; index < result.getPois().size(); index++) {
                            BAAddressBean addressBean = toAddressBean(result.getPois().get(index));
                            addressList.add(addressBean);
                        }
                        // A refresh highlights row 0, and showAddressList(true) also makes it the
                        // selection while not searching.
                        if (clearOnSearch) {
                            addressAdapter.setSelectedPosition(0);
                        }
                        showAddressList(clearOnSearch);
                    }
                }

            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {

        }
    }
}
