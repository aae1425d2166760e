/*
 * Shows one point of interest on a map and offers navigation to it in an external map app.
 * onCreate reads the PoiItem from the "Location" extra, fills the title and snippet texts,
 * prepares the AMap and drops a marker centred at zoom 18. The navigation icon opens a two-item
 * bottom menu. Each item checks that its app's package is installed, then launches it with a URI
 * built from the point's coordinates and encoded name. The activity forwards its lifecycle calls
 * to the MapView.
 */
package com.bellelin.imm.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.widget.BottomMenuDialog;
import com.bellelin.imm.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BALocationInfoActivity extends BABaseActivity
{
    private MapView mapView;

    private AMap aMap;

    TextView titleView;

    TextView contentView;

    ImageView naviView;

    private PoiItem poiItem;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_location_info);
        initTitleBar(findViewById(R.id.view_chat_title));
        titleView = (TextView)findViewById(R.id.tv_location_info_title);
        contentView = (TextView)findViewById(R.id.tv_location_info_content);
        naviView = (ImageView)findViewById(R.id.iv_navi);
        naviView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showNaviDialog();
            }
        });
        titleName.setText(getString(R.string.im_navigation_location));
        mapView = (MapView)findViewById(R.id.map_view);
        // The MapView must get onCreate with the saved state before initMap calls getMap.
        mapView.onCreate(savedInstanceState);
        // Every later step reads poiItem, so the activity needs the "Location" extra.
        poiItem = getIntent().getParcelableExtra("Location");
        titleView.setText(poiItem.toString());
        contentView.setText(poiItem.getSnippet());
        // initMap must run before the next line, because aMap stays null until it does.
        initMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        addPoiMarker();
    }

    private void  showNaviDialog(){
        new BottomMenuDialog(this).addItem(getString(R.string.im_location_baidu_map), R.color.colorBlack).
                addItem(getString(R.string.im_location_gaode_map), R.color.colorBlack).setOnItemClickListener(position -> {
            // Positions follow the order the items were added: 0 is the first item and 1 the
            // second.
            switch (position) {
                case 0:
                    if (!isAvilible(getApplicationContext(), "com.baidu.BaiduMap"))
                        ToastUtils.showToastRes(R.string.im_please_install_baidumap);
                    else {
                        navigateBaidu();
                    }
                    break;
                case 1:
                    if (!isAvilible(getApplicationContext(), "com.autonavi.minimap"))
                        ToastUtils.showToastRes(R.string.im_please_install_gaodemap);
                    else {
                        navigateGaode();
                    }
                    break;
                default:
                    break;
            }

        }).show();
    }

    private void navigateBaidu() {
        String title = poiItem.toString();
        double latitude = poiItem.getLatLonPoint().getLatitude();
        double longitude = poiItem.getLatLonPoint().getLongitude();
        Intent intent = new Intent();
        intent.setData(Uri.parse("baidumap://map/direction?" + "destination=latlng:" + latitude
                + "," + longitude + "|name:" + Uri.encode(title) + "&mode=driving" ));
        startActivity(intent);
    }

    private void navigateGaode() {
        String title = poiItem.toString();
        Uri uri = Uri.parse("amapuri://route/plan/?dlat=" + poiItem.getLatLonPoint().getLatitude()
                + "&dlon=" + poiItem.getLatLonPoint().getLongitude()
                + "&dname=" + Uri.encode(title)
                + "&dev=0&t=0");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
    }

    /**
     * Collects every package name the package manager returns and checks for an exact match; a
     * null list gives false.
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    private void addPoiMarker() {
        // Adds a draggable marker, then moves the camera in two steps: first to centre on the
        // point, then to zoom 18.
        if(poiItem != null){
            LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(),poiItem.getLatLonPoint().getLongitude());
            aMap.addMarker(new MarkerOptions().position(latLng).draggable(true));
            CameraUpdate center = CameraUpdateFactory.changeLatLng(latLng);
            aMap.moveCamera(center);
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(18);
            aMap.moveCamera(zoom);
        }
    }

    private void initMap() {
        // The null check makes later calls reuse the first map and set the logo position only
        // once.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setLogoPosition(2);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Forwarded so the MapView follows the activity through resume, pause, state saving and
        // destroy.
        mapView.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mapView.onDestroy();
    }
    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
