package com.amap.api.maps;
import com.amap.api.maps.model.*;
// SCAFFOLD
public class AMap {
    public interface OnMapLoadedListener { void onMapLoaded(); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker m); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition p); void onCameraChangeFinish(CameraPosition p); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(android.location.Location l); }
    public interface OnMapTouchListener { void onTouch(android.view.MotionEvent e); }
    public interface OnMapScreenShotListener { void onMapScreenShot(android.graphics.Bitmap b); void onMapScreenShot(android.graphics.Bitmap b, int status); }
    public Marker addMarker(MarkerOptions o) { return null; }
    public Polyline addPolyline(PolylineOptions o) { return null; }
    public Circle addCircle(CircleOptions o) { return null; }
    public void getMapScreenShot(OnMapScreenShotListener l) {}
    public UiSettings getUiSettings() { return null; }
    public void moveCamera(CameraUpdate u) {}
    public void setMyLocationEnabled(boolean b) {}
    public void setMyLocationStyle(MyLocationStyle s) {}
    public void setCustomMapStyle(CustomMapStyleOptions o) {}
    public void addOnMapLoadedListener(OnMapLoadedListener l) {}
    public void setOnMarkerClickListener(OnMarkerClickListener l) {}
    public void setOnCameraChangeListener(OnCameraChangeListener l) {}
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener l) {}
    public void setOnMapTouchListener(OnMapTouchListener l) {}
}
