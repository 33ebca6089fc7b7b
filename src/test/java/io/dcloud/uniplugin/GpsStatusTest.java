/*
 * Drives KStarRunningModule through HostExample scripts and reduces each callback line to a short
 * string. It then compares the sequences for a granted and a missing location permission.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.HostExample;

@RunWith(RobolectricTestRunner.class)
public class GpsStatusTest {
    private static final String CHECK = "{call:'KStarRunningModule.checkGps',args:{minTimeMs:1000,minDistanceM:1}},";
    /**
     * One GNSS session: start, a satellite report with two of three satellites used in the fix,
     * first fix, two GPS fixes 1.5 s apart, a 25 s idle, then stop.
     */
    private static final String RUN = "{gnss:'started'},{gnss:{satellites:[{usedInFix:true},{usedInFix:true},{usedInFix:false}]}},{gnss:'firstFix'},"
            + "{gps:{latitude:39.9,longitude:116.4}},{idle:1500},{gps:{latitude:39.91,longitude:116.41}},{idle:25000},{gnss:'stopped'},";

    /** Each checkGps event as its code, with the satellites for code 0, or "location". */
    private static List<String> events(String steps) throws Exception {
        HostExample host = new HostExample();
        host.run(JSON.parseArray("[" + steps + "]"));
        List<String> result = new ArrayList<>();
        for (JSONObject line : host.out) {
            JSONObject data = line.getJSONObject("data");
            if (!line.containsKey("callback")) {
                continue;
            } else if ("location".equals(data.get("type"))) {
                result.add("location");
            } else {
                JSONObject satellites = data.getJSONObject("data");
                result.add(data.get("code") + (satellites == null ? "" : " " + satellites.get("inUse") + "/" + satellites.get("count")));
            }
        }
        return result;
    }

    @Test
    public void statusFixesAndLossReachTheCallbackUntilRemoved() throws Exception {
        // The second run after removeGpsLocationListener adds nothing, so all seven entries come
        // from the first run.
        assertEquals(List.of("1", "0 2/3", "3", "location", "location", "4", "2"),
                events("{permissions:{grant:['android.permission.ACCESS_FINE_LOCATION']}}," + CHECK + RUN
                        + "{call:'KStarRunningModule.removeGpsLocationListener',args:{}}," + RUN));
    }

    @Test
    public void withoutPermissionOnlyStatusArrives() throws Exception {
        assertEquals(List.of("1", "0 2/3", "3", "4", "2"), events(CHECK + RUN));
    }
}
