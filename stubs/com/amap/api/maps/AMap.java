// Stand-in for the map SDK (a renderer that cannot run here): it takes the camera and the markers that
// the app sets and draws nothing; its view shows a plain placeholder.
package com.amap.api.maps;

import com.amap.api.maps.model.MarkerOptions;

public class AMap {
    private final UiSettings uiSettings = new UiSettings();

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void addMarker(MarkerOptions options) {
    }

    public void clear() {
    }
}
