// Stand-in for the map SDK: which gestures and controls the map allows (the stand-in map has none).
package com.amap.api.maps;

public class UiSettings {
    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
