package io.dcloud.uniplugin;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that listens to the device's GPS status through LocationManager and
 * passes it on to its listeners. Fixes come in through notifyLocation; the fix counts as lost when
 * none has come for FIX_TIMEOUT_MS.
 */
public class GpsStatusProxy {

    /** Twice checkGps's default minimum time between fixes. */
    static final long FIX_TIMEOUT_MS = 20000;

    private static GpsStatusProxy instance = null;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GpsStatusListener> listeners = new ArrayList<>();
    private boolean fixed = false;

    private final Runnable unFixed = new Runnable() {
        @Override
        public void run() {
            fixed = false;
            for (GpsStatusListener listener : listeners) {
                listener.onUnFixed();
            }
        }
    };

    private final GnssStatus.Callback callback = new GnssStatus.Callback() {
        @Override
        public void onStarted() {
            for (GpsStatusListener listener : listeners) {
                listener.onStart();
            }
        }

        @Override
        public void onStopped() {
            for (GpsStatusListener listener : listeners) {
                listener.onStop();
            }
        }

        @Override
        public void onFirstFix(int ttffMillis) {
            notifyFix();
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            int inUse = 0;
            for (int i = 0; i < status.getSatelliteCount(); i++) {
                if (status.usedInFix(i)) {
                    inUse++;
                }
            }
            for (GpsStatusListener listener : listeners) {
                listener.onSignalStrength(inUse, status.getSatelliteCount());
            }
        }
    };

    private GpsStatusProxy(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * One proxy per application context, which in an app is one for the process.
     */
    public static synchronized GpsStatusProxy getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GpsStatusProxy(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(GpsStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void register() {
        locationManager.registerGnssStatusCallback(callback, handler);
    }

    public void unRegister() {
        locationManager.unregisterGnssStatusCallback(callback);
        handler.removeCallbacks(unFixed);
        fixed = false;
    }

    /**
     * Called with each location fix: the first one after none tells the listeners the GPS is fixed.
     */
    public void notifyLocation(Location location) {
        notifyFix();
    }

    private void notifyFix() {
        handler.removeCallbacks(unFixed);
        handler.postDelayed(unFixed, FIX_TIMEOUT_MS);
        if (!fixed) {
            fixed = true;
            for (GpsStatusListener listener : listeners) {
                listener.onFixed();
            }
        }
    }
}
