/*
 * Finds the device's current position and offers it as the place to send. onCreate wires the send
 * button, then configures and starts a location client. Each successful fix redraws the marker,
 * updates the name and address texts and replaces poiItem, which the send button returns. The
 * client is released in onDestroy.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import unnamed.SingleClickListener;

/**
 * Picks the place to send: the current position from the location client, shown on the map.
 * Send returns it as the PoiItem "locationInfo".
 */
public class QDGaodeLocationActivity extends QDMapActivity {

    public AMapLocationClient locationClient;
    public PoiItem poiItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaode_info);
        initTitleBar();
        titleNameText.setText(R.string.location_title);
        titleRightText.setText(R.string.str_send);
        initMapView(savedInstanceState);
        final TextView titleText = findViewById(R.id.tv_title);
        final TextView addressText = findViewById(R.id.tv_desc);

        titleRightText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent data = new Intent();
                // Returns whatever poiItem holds at the time of the tap, that is, the most recent
                // successful fix.
                data.putExtra("locationInfo", poiItem);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        AMapLocationClientOption option = new AMapLocationClientOption();
        // Asks the client to fill in the address and POI name, which the listener reads for the
        // texts and the PoiItem.
        option.setNeedAddress(true);
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // A non-zero code means this fix failed. Its error text is shown, and the earlier
                // marker, texts and poiItem stay as they were.
                if (location.getErrorCode() != 0) {
                    QDUtil.showToast(context, location.getErrorInfo());
                    return;
                }
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                AMap map = mapView.getMap();
                // Clearing first keeps a single marker when several fixes arrive.
                map.clear();
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16f));
                map.addMarker(new MarkerOptions().position(point));
                // Built from the fix's own coordinates, with the POI name as title and the address
                // as snippet, so the receiver gets the same values shown on screen.
                poiItem = new PoiItem(new LatLonPoint(point.latitude, point.longitude),
                        location.getPoiName(), location.getAddress());
                titleText.setText(location.getPoiName());
                addressText.setText(location.getAddress());
                // sending is offered once there is a place
                titleRightText.setVisibility(View.VISIBLE);
            }
        });
        locationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location client after the activity's own teardown.
        locationClient.onDestroy();
    }
}
