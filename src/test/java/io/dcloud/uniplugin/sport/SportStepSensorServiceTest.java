/*
 * Tests the pedometer and the endSport shutdown through scripted host runs with fake step sensors.
 * It also provides the run and pick helpers that the orientation test reuses. Scripts add sensors
 * by type number, start the service and feed readings. pick then pulls one JSONPath value from
 * every output line with a given key, so each assertion checks a whole sequence, such as steps per
 * callback or listener counts.
 */
package io.dcloud.uniplugin.sport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.HostExample;

@RunWith(RobolectricTestRunner.class)
public class SportStepSensorServiceTest {
    static HostExample run(String steps) throws Exception {
        HostExample host = new HostExample();
        host.run(JSON.parseArray(steps));
        return host;
    }

    /** The value at path of every printed line that has key. */
    static List<Object> pick(HostExample host, String key, String path) {
        List<Object> values = new ArrayList<>();
        for (JSONObject line : host.out) {
            if (line.containsKey(key)) {
                // One value per matching line, kept in output order.
                values.add(JSONPath.eval(line, path));
            }
        }
        return values;
    }

    @Test
    public void countsCounterStepsSinceStartUntilStopped() throws Exception {
        // The counter reports a running total, and the first reading, 1000, becomes the baseline.
        HostExample host = run("[{addSensor:19},{call:'KStarRunningModule.startPedometer',args:{}},{services:true},"
                + "{sensor:{type:19,values:[1000]}},{sensor:{type:19,values:[1012]}},{sensor:{type:19,values:[1030]}},"
                + "{call:'KStarRunningModule.getPedometer',args:{}},{call:'KStarRunningModule.stopPedometer',args:{}},"
                + "{services:true},{listeners:19}]");
        // Steps are each reading minus the first: 1000 gives 0, 1012 gives 12, 1030 gives 30, and
        // getPedometer repeats the last value, 30.
        assertEquals(List.of(0, 12, 30, 30), pick(host, "callback", "$.data.steps"));
        assertEquals(List.of("星跑"), pick(host, "foreground", "$.foreground"));
        assertEquals(List.of("started", "destroyed"), pick(host, "service", "$.state"));
        // After stopPedometer, no listener remains on the counter.
        assertEquals(List.of(0), pick(host, "listeners", "$.listeners"));
    }

    @Test
    public void countsDetectorStepsWithoutCounter() throws Exception {
        HostExample host = run("[{addSensor:18},{call:'KStarRunningModule.startPedometer',args:{}},{services:true},"
                + "{sensor:{type:18,values:[1]}},{sensor:{type:18,values:[1]}}]");
        // Each detector event adds one step, so two events give 1 and then 2.
        assertEquals(List.of(1, 2), pick(host, "callback", "$.data.steps"));
    }

    @Test
    public void endSportStopsPedometerAndRotation() throws Exception {
        HostExample host = run("[{addSensor:19},{addSensor:1},{call:'KStarRunningModule.startPedometer',args:{}},"
                + "{call:'KStarRunningModule.startRotation',args:{}},{services:true},{listeners:1},"
                + "{call:'KStarRunningModule.endSport',args:{}},{services:true},{listeners:19},{listeners:1}]");
        // One success each for startPedometer, startRotation and endSport.
        assertEquals(List.of("success", "success", "success"), pick(host, "return", "$.return"));
        assertEquals(List.of("started", "destroyed"), pick(host, "service", "$.state"));
        // Type 1 has a listener before endSport; afterward, types 19 and 1 both read 0.
        assertEquals(List.of(1, 0, 0), pick(host, "listeners", "$.listeners"));
    }

    @Test
    public void endSportWithoutPedometerStillStopsRotation() throws Exception {
        // as on a device, unbinding a connection that is not bound throws
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        HostExample host = run("[{addSensor:1},{call:'KStarRunningModule.startRotation',args:{}},{listeners:1},"
                + "{call:'KStarRunningModule.endSport',args:{}},{listeners:1}]");
        // With no pedometer bound, endSport still returns success, and the rotation listener drops
        // from 1 to 0.
        assertEquals(List.of("success", "success"), pick(host, "return", "$.return"));
        assertEquals(List.of(1, 0), pick(host, "listeners", "$.listeners"));
    }
}
