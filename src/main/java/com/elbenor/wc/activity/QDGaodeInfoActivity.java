/*
 * Shows a received location. The JSON in "info" supplies coordinates for a camera move and a
 * marker, plus the place name and address shown below the map.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.longchat.base.http.QDGson;
import com.elbenor.wc.R;

/**
 * A sent location: "info" is the message content, {"lat", "lng", "title", "addr"}, shown as a
 * marker on the map with its name and address.
 */
public class QDGaodeInfoActivity extends QDMapActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaode_info);
        initTitleBar();
        titleNameText.setText(R.string.location_title);
        // Called with the saved state before mapView.getMap() is used below.
        initMapView(savedInstanceState);

        JsonObject info = QDGson.getGson().fromJson(getIntent().getStringExtra("info"), JsonObject.class);
        LatLng point = new LatLng(info.get("lat").getAsDouble(), info.get("lng").getAsDouble());
        AMap map = mapView.getMap();
        // Centres the camera on the point at zoom level 16, then puts the marker on the same spot.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16f));
        map.addMarker(new MarkerOptions().position(point));
        ((TextView) findViewById(R.id.tv_title)).setText(info.get("title").getAsString());
        ((TextView) findViewById(R.id.tv_desc)).setText(info.get("addr").getAsString());
    }
}
