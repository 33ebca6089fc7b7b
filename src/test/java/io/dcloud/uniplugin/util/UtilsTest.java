/*
 * Checks small helpers under Robolectric: brand detection from the shadowed manufacturer,
 * step-sensor support from a package feature or a registered sensor, the typed preferences
 * wrapper, satellite ordering and the record copy constructor. Each test sets shadow state first,
 * then asserts what the helper reports.
 */
package io.dcloud.uniplugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GpsSatellite;

import org.robolectric.RuntimeEnvironment;

import io.dcloud.uniplugin.Satellite;
import io.dcloud.uniplugin.sport.entity.SportsUserRecord;
import io.dcloud.uniplugin.sport.enums.SportsUserRecordSportSourceType;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void brandChecksFollowTheManufacturer() {
        ShadowBuild.setManufacturer("HUAWEI");
        assertTrue(KylinUtils.isHuaWei());
        assertTrue(KylinUtils.fromBrand());
        ShadowBuild.setManufacturer("Xiaomi");
        assertTrue(KylinUtils.isXiaomi());
        assertFalse(KylinUtils.isHuaWei());
        // Matching is case-sensitive as asserted: lower-case "honor" counts as Huawei, but "Honor"
        // does not.
        ShadowBuild.setManufacturer("honor");
        assertTrue(KylinUtils.isHuaWei());
        ShadowBuild.setManufacturer("Honor");
        assertFalse(KylinUtils.isHuaWei());
        // A brand outside the list is neither checked brand, is not HarmonyOS, and gives an empty
        // Harmony version here.
        ShadowBuild.setManufacturer("samsung");
        assertFalse(KylinUtils.fromBrand());
        assertFalse(KylinUtils.isHarmonyOs());
        assertEquals("", KylinUtils.getHarmonyVersion());
    }

    @Test
    public void stepSensorSupportComesFromFeatureOrSensors() {
        // With no feature flag and no sensors, both the instance check and the static check report
        // no support.
        assertFalse(new StepCountModeDispatcher(context).isSupportStepCountSensor());
        assertFalse(StepCountModeDispatcher.isSupportStepCountSensor(context));
        // The feature flag alone is enough for the instance check.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        assertTrue(new StepCountModeDispatcher(context).isSupportStepCountSensor());
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Registering only a step detector, not a step counter, is enough for the static check to
        // pass.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
        assertTrue(StepCountModeDispatcher.isSupportStepCountSensor(context));
    }

    @Test
    public void preferencesKeepEachTypeUntilRemovedOrCleared() {
        SharedPreferencesUtils preferences = new SharedPreferencesUtils(context);
        preferences.setParam("s", "day");
        preferences.setParam("i", 7);
        preferences.setParam("l", 8L);
        preferences.setParam("b", true);
        preferences.setParam("f", 1.5f);
        // Each read takes its type from the default, so each value comes back with the type it was
        // written with.
        assertEquals("day", preferences.getParam("s", ""));
        assertEquals(7, preferences.getParam("i", 0));
        assertEquals(8L, preferences.getParam("l", 0L));
        assertEquals(true, preferences.getParam("b", false));
        assertEquals(1.5f, preferences.getParam("f", 0f));
        // A Double default is asserted to give null even though "s" holds a string, so double is
        // not among the handled read types.
        assertNull(preferences.getParam("s", 1.0));
        // remove drops a single key, so its later read falls back to the default -1; clear then
        // drops the rest.
        preferences.remove("i");
        assertEquals(-1, preferences.getParam("i", -1));
        preferences.clear();
        assertEquals("none", preferences.getParam("s", "none"));
        // A named wrapper writes to the platform preferences file of that name, as the direct read
        // shows.
        SharedPreferencesUtils named = new SharedPreferencesUtils(context, "other");
        named.setParam("s", "night");
        assertEquals("night", named.getParam("s", ""));
        assertEquals("night", context.getSharedPreferences("other", Context.MODE_PRIVATE).getString("s", ""));
    }

    @Test
    public void satellitesSortByDescendingPrn() throws Exception {
        // GpsSatellite has no public constructor; its hidden int constructor takes the PRN.
        Constructor<GpsSatellite> constructor = GpsSatellite.class.getDeclaredConstructor(int.class);
        constructor.setAccessible(true);
        List<Satellite> satellites = new ArrayList<>();
        for (int prn : new int[] {3, 5, 1}) {
            satellites.add(new Satellite(constructor.newInstance(prn)));
        }
        // Natural order is descending PRN, so 3, 5, 1 sorts to 5, 3, 1.
        Collections.sort(satellites);
        assertEquals(5, satellites.get(0).getPrn());
        assertEquals(1, satellites.get(2).getPrn());
    }

    @Test
    public void recordCopyHoldsEveryFieldAndStaysApart() {
        SportsUserRecord record = new SportsUserRecord();
        record.setId(1);
        record.setWeather("sunny");
        record.setSportSourceType(SportsUserRecordSportSourceType.GARMIN);
        record.setDeleted(false);
        SportsUserRecord copy = new SportsUserRecord(record);
        assertEquals(record.toString(), copy.toString());
        // toString lists fields in a fixed order, with id first and unset fields printed as null.
        assertTrue(copy.toString().startsWith("SportsUserRecord (1, null, "));
        assertTrue(copy.toString().endsWith("sunny, null, null, GARMIN, null, null, null, null, null, null, null, false, null)"));
        // Changing the copy leaves the original's weather unchanged, so the copy holds its own
        // values.
        copy.setWeather("rain");
        assertEquals("sunny", record.getWeather());
    }
}
