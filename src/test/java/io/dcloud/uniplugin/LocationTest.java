/*
 * Exercises the module's location calls through scripted host runs that feed simulated GPS fixes
 * and idle time. The calls covered are a one-shot fix, continuous updates under a foreground
 * service, and a stop with no start. Each script begins with a fine-location grant and then mixes
 * module calls, gps positions and idle periods. Results are read back from output lines keyed by
 * return, callback, service or log.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import host.HostExample;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * Grant step put in front of the scripts; its trailing comma lets the next step be joined
     * straight on. It uses fastjson's lenient syntax with unquoted keys and single quotes.
     */
    private static final String GRANT = "{permissions:{grant:['android.permission.ACCESS_FINE_LOCATION']}},";

    /** The manager is one per process; an earlier test's may still hold that test's context. */
    @Before
    public void dropManager() {
        io.dcloud.uniplugin.AMap.LocationManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
    }

    private static List<JSONObject> lines(HostExample host, String key) {
        return host.out.stream().filter(line -> line.containsKey(key)).collect(Collectors.toList());
    }

    /**
     * Collects the latitude of every callback line whose callback name equals call, in output
     * order. This lets a test check both how many fixes reached that call and which ones.
     */
    private static List<Double> latitudes(HostExample host, String call) {
        List<Double> result = new ArrayList<>();
        for (JSONObject line : host.out) {
            if (call.equals(line.get("callback"))) {
                result.add(line.getJSONObject("data").getDouble("latitude"));
            }
        }
        return result;
    }

    @Test
    public void requestLocationAnswersOnceWithTheFix() throws Exception {
        HostExample host = new HostExample();
        // requestLocation is called twice, with fixes after each. Only 39.9042 may reach it, so
        // the first call answers once with the first fix, and neither 39.91 nor 39.92 produces
        // another requestLocation callback.
        host.run(JSON.parseArray("[" + GRANT
                + "{call:'KStarRunningModule.setApiKey',args:{key:'k'}},"
                + "{call:'KStarRunningModule.requestLocation',args:{withReGeocode:false}},"
                + "{gps:{latitude:39.9042,longitude:116.4074}},{idle:3000},{gps:{latitude:39.91,longitude:116.41}},"
                + "{call:'KStarRunningModule.requestLocation',args:{}},{idle:3000},{gps:{latitude:39.92,longitude:116.42}}]"));
        assertEquals("success", lines(host, "return").get(0).get("return"));
        assertEquals(List.of(39.9042), latitudes(host, "KStarRunningModule.requestLocation"));
        JSONObject data = lines(host, "callback").get(0).getJSONObject("data");
        assertEquals(116.4074, data.getDoubleValue("longitude"), 0);
        assertEquals(1, data.getIntValue("locationType"));
    }

    @Test
    public void updatesReachTheCallbackWhileTheForegroundServiceRuns() throws Exception {
        HostExample host = new HostExample();
        // Updates run between the service start and stopUpdatingLocation. The 39.93 fix arrives
        // after the stop, so the callback must see exactly 39.91 and 39.92.
        host.run(JSON.parseArray("[" + GRANT
                + "{call:'KStarRunningModule.configLocationManager',args:{channelTitle:'Run',contentTitle:'Running now',"
                + "contentBody:'Recording',interval:2000,distanceFilter:1,locationTimeout:10,reGeocodeTimeout:5,setLocatingWithReGeocode:false}},"
                + "{call:'KStarRunningModule.startUpdatingLocation',args:{}},{services:true},"
                + "{idle:3000},{gps:{latitude:39.91,longitude:116.41}},{idle:3000},{gps:{latitude:39.92,longitude:116.42}},"
                + "{call:'KStarRunningModule.stopUpdatingLocation',args:{}},{services:true},"
                + "{idle:3000},{gps:{latitude:39.93,longitude:116.43}}]"));
        assertEquals(List.of(39.91, 39.92), latitudes(host, "KStarRunningModule.startUpdatingLocation"));
        String service = "io.dcloud.uniplugin.AMap.MyLocationService";
        // The foreground text is the contentTitle passed to configLocationManager; the second
        // service line shows the service destroyed after the stop.
        assertEquals(JSON.parseObject("{service:'" + service + "',state:'started',foreground:'Running now'}"), lines(host, "service").get(0));
        assertEquals(JSON.parseObject("{service:'" + service + "',state:'destroyed'}"), lines(host, "service").get(1));
    }

    @Test
    public void stopBeforeAnyStartStopsWithoutError() throws Exception {
        HostExample host = new HostExample();
        // The log step prints the module's log messages. The only one expected is the stop note
        // with its empty args, so a stop before any start logs that note and nothing else.
        host.run(JSON.parseArray("[{call:'KStarRunningModule.stopUpdatingLocation',args:{}},{log:'KStarRunningModule'}]"));
        assertEquals(List.of("停止持续定位:{}"), lines(host, "log").get(0).get("messages"));
    }
}
