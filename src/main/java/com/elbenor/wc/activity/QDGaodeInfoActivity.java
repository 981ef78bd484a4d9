package com.elbenor.wc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.longchat.base.http.QDGson;
import com.elbenor.wc.R;

/**
 * A sent location: "info" is the message content, {"lat", "lng", "title", "addr"}, shown as a
 * marker on the map with its name and address.
 */
public class QDGaodeInfoActivity extends QDBaseActivity {

    public TextureMapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaode_info);
        initTitleBar();
        titleNameText.setText(R.string.location_title);
        mapView = findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);

        JsonObject info = QDGson.getGson().fromJson(getIntent().getStringExtra("info"), JsonObject.class);
        LatLng point = new LatLng(info.get("lat").getAsDouble(), info.get("lng").getAsDouble());
        AMap map = mapView.getMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16f));
        map.addMarker(new MarkerOptions().position(point));
        ((TextView) findViewById(R.id.tv_title)).setText(info.get("title").getAsString());
        ((TextView) findViewById(R.id.tv_desc)).setText(info.get("addr").getAsString());
    }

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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
