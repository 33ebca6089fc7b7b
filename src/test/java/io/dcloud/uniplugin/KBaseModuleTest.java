/*
 * Drives the running module's permission check through a scripted host and checks which answers
 * reach its callbacks. Each test passes HostExample.run a JSON array of steps. The steps mix
 * module calls with simulated permission answers or lifecycle events. The test then keeps only the
 * output lines that carry a callback key and asserts on how many there are and what their data
 * holds.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.HostExample;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KBaseModuleTest {
    /**
     * The call every test makes, asking for two permissions under the android key; the second test
     * shows that empty args give no callback.
     */
    private static final String ASK = "{\"call\":\"KStarRunningModule.checkPermissions\",\"args\":{\"android\":"
            + "[\"android.permission.ACCESS_FINE_LOCATION\",\"android.permission.ACTIVITY_RECOGNITION\"]}}";

    private static List<JSONObject> callbacks(HostExample host) {
        return host.out.stream().filter(line -> line.containsKey("callback")).collect(Collectors.toList());
    }

    @Test
    public void mixedAnswerGivesOneMapWithEveryPermission() throws Exception {
        HostExample host = new HostExample();
        // The permissions step comes after the call, so it answers the pending request with one
        // grant and one deny; the callback data maps each asked permission to true or false.
        host.run(JSON.parseArray("[" + ASK + ",{\"permissions\":{\"grant\":[\"android.permission.ACCESS_FINE_LOCATION\"],"
                + "\"deny\":[\"android.permission.ACTIVITY_RECOGNITION\"]}}]"));
        List<JSONObject> callbacks = callbacks(host);
        assertEquals(1, callbacks.size());
        assertEquals(JSON.parseObject("{\"android.permission.ACCESS_FINE_LOCATION\":true,"
                + "\"android.permission.ACTIVITY_RECOGNITION\":false}"), callbacks.get(0).getJSONObject("data"));
    }

    @Test
    public void grantedPermissionsAnswerAtOnceAndBadOptionsNever() throws Exception {
        HostExample host = new HostExample();
        // Both permissions are granted before the call, so it answers at once. The later call with
        // empty args prints no callback, which is why exactly one is counted.
        host.run(JSON.parseArray("[{\"permissions\":{\"grant\":[\"android.permission.ACCESS_FINE_LOCATION\","
                + "\"android.permission.ACTIVITY_RECOGNITION\"]}}," + ASK + ",{\"call\":\"KStarRunningModule.checkPermissions\",\"args\":{}}]"));
        List<JSONObject> callbacks = callbacks(host);
        assertEquals(1, callbacks.size());
        assertEquals(2, callbacks.get(0).getJSONObject("data").values().stream().filter(Boolean.TRUE::equals).count());
    }

    @Test
    public void hostPermissionResultReachesTheStoredCallbackForItsCodeOnly() throws Exception {
        HostExample host = new HostExample();
        // Two result events with different codes follow the call. Only the one with code 11111
        // reaches the stored callback, and its data pairs each permission with its raw result
        // number.
        host.run(JSON.parseArray("[" + ASK + ",{\"lifecycle\":\"onRequestPermissionsResult\",\"code\":1,\"permissions\":[\"p\"],\"results\":[0]},"
                + "{\"lifecycle\":\"onRequestPermissionsResult\",\"code\":11111,\"permissions\":[\"p\",\"q\"],\"results\":[0,-1]}]"));
        List<JSONObject> callbacks = callbacks(host);
        assertEquals(1, callbacks.size());
        assertEquals(JSON.parseObject("{\"p\":0,\"q\":-1}"), callbacks.get(0).getJSONObject("data"));
    }
}
