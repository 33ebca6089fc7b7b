package com.amap.api.maps;
// SCAFFOLD
public class UiSettings {
    public void setScrollGesturesEnabled(boolean b) {} public void setZoomGesturesEnabled(boolean b) {}
    public void setTiltGesturesEnabled(boolean b) {} public void setRotateGesturesEnabled(boolean b) {}
    public void setAllGesturesEnabled(boolean b) {} public void setZoomControlsEnabled(boolean b) {}
}
