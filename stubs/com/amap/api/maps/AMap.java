/*
 * Keeps map state in memory instead of drawing: add* calls store overlays in lists that each
 * overlay also receives, moveCamera clamps zoom and notifies, and package-private hooks handle
 * loading, touches, resume, pause and destroy.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for AMap's map controller. It draws nothing: it keeps the markers, polylines and
 * circles it is given and the camera that moveCamera sets (telling OnCameraChangeListener of each
 * move), follows the device's GPS fixes while my-location is on, hands touches to
 * OnMapTouchListener and a tap within reach of a marker to OnMarkerClickListener, and answers a
 * screenshot with a blank bitmap of the screen's size. The view is taken to fill the screen until
 * it is laid out. getMarkers, getPolylines and getCircles let the host look at what it keeps.
 */
public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        /** status is non-zero once the map has been rendered (loaded). */
        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 20;
    /** How far from a marker's point a tap still hits it, in dp. */
    private static final float TAP_REACH_DP = 24;

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<Circle> circles = new CopyOnWriteArrayList<>();
    private final List<OnMapLoadedListener> loadedListeners = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMapTouchListener touchListener;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private boolean loaded;
    private int lastId;
    /**
     * Unlike AMap, which locates through its own positioning service, this listener gets fixes
     * only from the framework GPS provider.
     */
    private final LocationListener gps = location -> {
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("Marker" + ++lastId, options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("Polyline" + ++lastId, options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        return new Projection(camera, view.getWidth() > 0 ? view.getWidth() : screen.widthPixels,
                view.getHeight() > 0 ? view.getHeight() : screen.heightPixels);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.move.apply(camera);
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        if (myLocationEnabled) {
            followGps(true);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        followGps(enabled);
    }

    public void setCustomMapStyle(CustomMapStyleOptions options) {
        // a style only changes how the map is drawn
    }

    public void addOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /** Answers on the main looper, as a rendered frame would come. */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        // The listener gets a blank bitmap instead of the rendered map, and its status is 1 only
        // after loaded() has run.
        main.post(() -> listener.onMapScreenShot(
                Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888), loaded ? 1 : 0));
    }

    void loaded() {
        loaded = true;
        for (OnMapLoadedListener listener : loadedListeners) {
            listener.onMapLoaded();
        }
    }

    void touch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP || markerClickListener == null) {
            return;
        }
        Projection projection = getProjection();
        double reach = TAP_REACH_DP * view.getResources().getDisplayMetrics().density;
        Marker hit = null;
        for (Marker marker : markers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(point.x - event.getX(), point.y - event.getY());
            if (distance <= reach) {
                reach = distance;
                hit = marker;
            }
        }
        if (hit != null) {
            markerClickListener.onMarkerClick(hit);
        }
    }

    /** While following, each GPS fix the device reports reaches OnMyLocationChangeListener. */
    void followGps(boolean follow) {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(gps);
        if (follow) {
            try {
                // Uses the style's interval with no distance filter; without location permission
                // it quietly delivers no fixes.
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, myLocationStyle.getInterval(), 0, gps, Looper.getMainLooper());
            } catch (SecurityException e) {
                // without the location permission the map shows no location
            }
        }
    }

    void resume() {
        if (myLocationEnabled) {
            followGps(true);
        }
    }

    void pause() {
        followGps(false);
    }

    void destroy() {
        followGps(false);
        markers.clear();
        polylines.clear();
        circles.clear();
    }
}
