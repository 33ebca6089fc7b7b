/*
 * Checks that the rotation angle from the running module follows the device azimuth, and that
 * sensor listeners are added on start and removed on stop. It reuses run and pick from the step
 * sensor test.
 */
package io.dcloud.uniplugin.sport;

import static io.dcloud.uniplugin.sport.SportStepSensorServiceTest.pick;
import static io.dcloud.uniplugin.sport.SportStepSensorServiceTest.run;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import host.HostExample;

@RunWith(RobolectricTestRunner.class)
public class SportOrientationSensorHelperTest {
    @Test
    public void angleMirrorsAzimuthUntilStopped() throws Exception {
        // a flat device; the magnetic fields put its azimuth at 90, 30 and 270 degrees
        HostExample host = run("[{addSensor:1},{addSensor:2},{call:'KStarRunningModule.startRotation',args:{}},"
                + "{sensor:{type:1,values:[0,0,9.81]}},{sensor:{type:2,values:[-30,0,-40]}},"
                + "{call:'KStarRunningModule.getSensorRationAngle',args:{}},{sensor:{type:2,values:[-15,25.980762,-40]}},"
                + "{call:'KStarRunningModule.getSensorRationAngle',args:{}},{sensor:{type:2,values:[30,0,-40]}},"
                + "{call:'KStarRunningModule.getSensorRationAngle',args:{}},{listeners:2},"
                + "{call:'KStarRunningModule.stopRotation',args:{}},{listeners:1},{listeners:2},"
                + "{call:'KStarRunningModule.startRotation',args:{}},{listeners:2}]");
        List<Object> angles = pick(host, "callback", "$.data.angle");
        // Each angle is 360 minus the azimuth named in the comment above: 90 gives 270, 30 gives
        // 330 and 270 gives 90.
        float[] expected = {270, 330, 90};
        for (int i = 0; i < expected.length; i++) {
            // fastjson parses the angle as a BigDecimal, so it is converted to a float before the
            // comparison within 0.01.
            assertEquals(expected[i], ((BigDecimal) angles.get(i)).floatValue(), 0.01f);
        }
        assertEquals(List.of(0, 0, 0), pick(host, "callback", "$.data.code"));
        // Type 2 has one listener while rotation runs; after stopRotation, types 1 and 2 both read
        // 0, and a fresh startRotation registers type 2 again.
        assertEquals(List.of(1, 0, 0, 1), pick(host, "listeners", "$.listeners"));
    }
}
