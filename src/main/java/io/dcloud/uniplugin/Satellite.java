/*
 * Takes a snapshot of a GpsSatellite's PRN, signal-to-noise ratio and used-in-fix flag at
 * construction, and orders instances by descending PRN.
 */
package io.dcloud.uniplugin;

import android.location.GpsSatellite;

public class Satellite implements Comparable {

    private final int prn;

    private final float snr;

    private final boolean inUse;

    private final GpsSatellite satellite;

    public Satellite(GpsSatellite satellite) {
        this.satellite = satellite;
        this.prn = satellite.getPrn();
        this.snr = satellite.getSnr();
        this.inUse = satellite.usedInFix();
    }

    @Override
    public int compareTo(Object another) {
        // Comparing PRN 3 with 7 returns 1, so sorting puts 7 before 3; equal PRNs return 0.
        return (this.prn < ((Satellite) another).getPrn()) ? 1
                : ((this.prn == ((Satellite) another).getPrn()) ? 0 : -1);
    }

    public int getPrn() {
        return prn;
    }

    public GpsSatellite getSatellite() {
        return satellite;
    }

    public float getSnr() {
        return snr;
    }

    public boolean isInUse() {
        return inUse;
    }
}
