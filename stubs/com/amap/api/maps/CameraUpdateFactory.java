package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** Stand-in for AMap's CameraUpdateFactory: the camera moves, worked out on the Mercator world of Projection. */
public class CameraUpdateFactory {
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(c -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(c -> new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing));
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate(c -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    /** Moves the camera by pixels at the current zoom; positive y moves it south. */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(c -> {
            double size = Projection.worldSize(c.zoom);
            double x = Projection.x(c.target.longitude) + xPixel / size;
            double y = Projection.y(c.target.latitude) + yPixel / size;
            return new CameraPosition(new LatLng(Projection.latitude(y), Projection.longitude(x)), c.zoom, c.tilt, c.bearing);
        });
    }

    /** Centres on the bounds and takes the zoom at which they fill a width × height box less padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(c -> {
            double west = Projection.x(bounds.southwest.longitude);
            double east = Projection.x(bounds.northeast.longitude);
            double north = Projection.y(bounds.northeast.latitude);
            double south = Projection.y(bounds.southwest.latitude);
            LatLng centre = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
            double scale = Math.min((width - 2 * padding) / (east - west), (height - 2 * padding) / (south - north));
            return new CameraPosition(centre, (float) (Math.log(scale / Projection.TILE) / Math.log(2)), c.tilt, c.bearing);
        });
    }
}
