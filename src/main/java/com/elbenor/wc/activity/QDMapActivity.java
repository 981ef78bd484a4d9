/*
 * Base screen for a map view. Subclasses call initMapView after setContentView, and the resume,
 * pause, save-state and destroy callbacks are each passed on to the map view.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;

import com.amap.api.maps.TextureMapView;
import com.elbenor.wc.R;

/**
 * A screen with a map (R.id.map_view) that is told of the screen's life.
 */
public abstract class QDMapActivity extends QDBaseActivity {

    /**
     * Null until initMapView runs. The lifecycle methods below use it without a check, so a
     * subclass that never calls initMapView throws in onResume.
     */
    public TextureMapView mapView;

    /** After setContentView. */
    public void initMapView(Bundle savedInstanceState) {
        mapView = findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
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
