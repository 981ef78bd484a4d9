// Stand-in for the map SDK: which gestures and controls the map allows.
package com.amap.api.maps;

public class UiSettings {
    boolean gesturesEnabled = true;
    boolean zoomControlsEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
