/*
 * Exercises the step-counting module through scripts of calls, sensor readings, preference writes
 * and service and alarm checks, passed as text to run. pick then reads one JSON path from each
 * host output of a given kind. The alarm helper is a process-wide singleton, so it is reset before
 * each test.
 */
package io.dcloud.uniplugin.sport;

import static io.dcloud.uniplugin.sport.SportStepSensorServiceTest.pick;
import static io.dcloud.uniplugin.sport.SportStepSensorServiceTest.run;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import host.HostExample;
import io.dcloud.uniplugin.common.AlarmManagerUtils;
import io.dcloud.uniplugin.common.MyService;

@RunWith(RobolectricTestRunner.class)
public class TodayStepServiceTest {
    private static final String START = "{call:'KTodayStepModule.startPedometer',args:{}},{services:true},";
    private static final String STOP = "{call:'KTodayStepModule.stopPedometer',args:{}},{services:true},";
    private static final String GET = "{call:'KTodayStepModule.getPedometer',args:{}},";

    /** The alarm chain keeps the first application it met; each test has its own. */
    @Before
    public void dropAlarmChain() throws Exception {
        // Clears the private static singleton by reflection so the next getInstance builds a new
        // one on this test's application; the separate static am is cleared too.
        Field instance = AlarmManagerUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AlarmManagerUtils.am = null;
    }

    @Test
    public void keepsTodaysBaselineAcrossRestartsAndStartsAgainOnNewDay() throws Exception {
        // Raw counter readings are cumulative, so the first reading of a day sets the baseline and
        // later steps are reading minus baseline.
        HostExample host = run("[{addSensor:19}," + START + "{sensor:{type:19,values:[5000]}},"
                + "{sensor:{type:19,values:[5007]}},{sensor:{type:19,values:[5020]}}," + GET + STOP + START + GET
                + "{sensor:{type:19,values:[5025]}}," + GET + STOP
                + "{prefs:{file:'share_date',key:'todayStepDate',value:'2000-01-01'}}," + START + GET
                + "{sensor:{type:19,values:[5030]}},{sensor:{type:19,values:[5034]}}," + GET + "]");
        // Trace: 5000→0, 5007→7, 5020→20, GET 20, restart GET 20, 5025→25, GET 25; after the
        // stored date is set to a past day, restart GET 0, 5030 becomes the new baseline→0,
        // 5034→4, GET 4.
        assertEquals(List.of(0, 7, 20, 20, 20, 25, 25, 0, 0, 4, 4), pick(host, "callback", "$.data.steps"));
    }

    @Test
    public void keepAliveAlarmRunsWhileServiceRuns() throws Exception {
        HostExample host = run("[" + START + "{alarms:'fire'},{alarms:true},{services:true},{alarms:true}," + STOP
                + "{alarms:true}]");
        String myService = MyService.class.getName();
        // The four alarm outputs alternate between one pending alarm for MyService due in 10 s and
        // none, ending with none after STOP.
        assertEquals(Arrays.asList(myService, null, myService, null), pick(host, "alarms", "$.alarms[0].service"));
        assertEquals(Arrays.asList(10, null, 10, null), pick(host, "alarms", "$.alarms[0].inS"));
        assertEquals(List.of(TodayStepService.class.getName(), myService, TodayStepService.class.getName()),
                pick(host, "service", "$.service"));
    }

    @Test
    public void startWorkKeepsTheRepeatingAlarmBesideTheExactOneUntilStopped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManagerUtils alarms = AlarmManagerUtils.getInstance(context);
        alarms.createGetUpAlarmManager();
        alarms.getUpAlarmManagerStartWork();
        alarms.start();
        ShadowAlarmManager device = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Sorting makes the check independent of order: interval 0 is the non-repeating alarm and
        // 1 800 000 ms (30 min) the repeating one.
        assertEquals(List.of(0L, 30 * 60 * 1000L), device.getScheduledAlarms().stream()
                .map(ShadowAlarmManager.ScheduledAlarm::getIntervalMs).sorted().collect(Collectors.toList()));
        alarms.stop();
        assertEquals(0, device.getScheduledAlarms().size());
    }

    @Test
    public void stopWithoutStartUnbindsNothing() throws Exception {
        // as on a device, unbinding a connection that is not bound throws
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        // The only return must be "success" while unbinding is set to throw, so a stop with no
        // earlier start must not unbind.
        assertEquals(List.of("success"), pick(run("[" + STOP + "]"), "return", "$.return"));
    }
}
