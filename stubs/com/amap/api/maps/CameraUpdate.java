// Stand-in for the map SDK: a camera move, which the stand-in map does not draw.
package com.amap.api.maps;

public class CameraUpdate {
}
