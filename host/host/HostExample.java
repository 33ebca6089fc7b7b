/*
 * Loads a plug-in package's modules and component into a simulated Android app, then drives them
 * with a JSON list of steps, printing everything that comes back as JSON lines. The constructor
 * reads the descriptor, sets up the activity, runs the hooks class, and instantiates each plug-in;
 * it also readies every declared service before any step runs. `run` feeds each step to `step`,
 * which dispatches on the step's key to device simulation, reflective calls, or printing. `print`
 * appends to the shared `out` list, which `await` polls to wait for callbacks from other threads.
 * `{"server":"start"}` must precede `ossUpload`, since it sets the token address `ossUpload`
 * reads.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.dcloud.PandoraEntry;
import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

/**
 * The host example: it plays the uni-app runtime and the page. It reads the plug-in's descriptor,
 * builds the entry activity, calls the hooks class, creates the modules and the component by their
 * classes and hands them the instance; then it runs steps, each a JSON object:
 * <ul>
 * <li>{"call":"Module.method","args":{...}}: a JS call; a callback parameter gets a printing callback</li>
 * <li>{"prop":"name","value":{...}}: sets a component property</li>
 * <li>{"lifecycle":"onActivityResume"}: forwarded to every module and the component;
 * {"lifecycle":"onRequestPermissionsResult","code":11111,"permissions":[..],"results":[..]} to the modules</li>
 * <li>{"permissions":{"grant":[..],"deny":[..]}}: the user's answer to the pending permission request</li>
 * <li>{"services":true}: runs the services the plug-in started, stopped or bound</li>
 * <li>{"gps":{"latitude":..,"longitude":..}}: a GPS fix on the device</li>
 * <li>{"gnss":"started"|"firstFix"|"stopped"} and {"gnss":{"satellites":[{"usedInFix":true},..]}}: the device's GNSS status</li>
 * <li>{"addSensor":type} and {"sensor":{"type":..,"values":[..]}}: the device's sensors</li>
 * <li>{"idle":ms}: lets the main looper run for that long</li>
 * <li>{"server":"start"} / {"server":"stop"}: the loopback stand-in for the app's token service and OSS
 * (server.AppServer); start points KAMapComponent's token address and OSS endpoint at it;
 * {"server":"objects","file":path} prints what it holds (and whether it equals the file)</li>
 * <li>{"ossUpload":{"name":..,"text":..}} or {"ossUpload":{"name":..,"file":path}}: OSSUploader.uploadFile(name,
 * bytes or path, cb) with a token from the token address</li>
 * <li>{"await":"Module.method","count":n}: waits (up to 10 s, running the main looper) until n (default 1)
 * callbacks of that call are printed, for work done on other threads</li>
 * <li>{"tap":{"x":..,"y":..}} or {"tap":{"marker":index}}: a finger taps the map view there, or at the
 * screen point of the map's marker at that index; {"map":true} prints the map's camera, markers,
 * polylines and circles</li>
 * <li>{"wait":ms}: lets that much real time pass, running the main looper meanwhile (for the plug-in's own threads)</li>
 * <li>{"media":{"asset":path,"durationMs":..,"sampleRate":..,"channels":..,"samples":[..]}}: the device's media part for
 * an asset: MediaPlayer plays it for durationMs; MediaExtractor gives one audio/mpeg track whose decoder yields the
 * 16-bit samples. Every AudioTrack write is printed</li>
 * <li>{"vibrator":true}: prints the device's last vibration; {"log":tag}: prints the messages logged under tag</li>
 * <li>{"alarms":true}: prints the alarms scheduled on the device ({"alarms":"fire"} fires them too);
 * {"listeners":type}: the number of listeners of a sensor</li>
 * <li>{"prefs":{"file":..,"key":..,"value":..}}: stores a value in the app's shared preferences</li>
 * </ul>
 * Every callback, event, return value and exception is printed as one JSON line.
 */
public class HostExample {
    /**
     * Every printed line, parsed back from its JSON text. Access is synchronized on the list
     * itself because callbacks can print from the plug-in's own threads while `callbacks` counts
     * entries for `await`.
     */
    public final List<JSONObject> out = new ArrayList<>();
    public final Activity activity;
    public final UniSDKInstance instance;
    /**
     * Modules and the component, keyed by descriptor name and kept in descriptor order. Lifecycle
     * steps visit them in this order, and `component()` returns the first component found. A
     * repeated name replaces the earlier object.
     */
    public final Map<String, Object> plugins = new LinkedHashMap<>();
    /**
     * Services that `runServices` has created, keyed by class name. An entry is removed when the
     * plug-in stops that service.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /** A not yet created instance of each declared service; its binder is what bindService hands out. */
    private final Map<String, ServiceController<? extends Service>> prepared = new LinkedHashMap<>();
    /**
     * Raised before each `startCommand`, so the first start gets id 1 and each later start the
     * next number, across all services.
     */
    private int startId;
    /**
     * Null until a `{"server":"start"}` step; the stop and objects forms of the server step use it
     * directly.
     */
    public server.AppServer appServer;

    /**
     * Setup order matters. The activity must exist before the hooks and the instance, the instance
     * before any plug-in, and the package manager is then asked for the declared services.
     */
    public HostExample() throws Exception {
        // Reads `package.json` from the working directory and descends to
        // `_dp_nativeplugin.android`. If any level is missing, a NullPointerException ends
        // construction.
        JSONObject android = JSON.parseObject(new String(Files.readAllBytes(new File("package.json").toPath()),
                StandardCharsets.UTF_8)).getJSONObject("_dp_nativeplugin").getJSONObject("android");
        // `setup()` takes the entry activity through create, start and resume before anything else
        // uses it.
        activity = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        Application application = activity.getApplication();
        ((UniAppHookProxy) Class.forName(android.getString("hooksClass")).getConstructor().newInstance()).onCreate(application);
        instance = new UniSDKInstance(activity);
        instance.setEventListener((type, params) -> print("event", type, "params", params));
        // Registered once per process on the audio track shadow. It decodes each write as
        // little-endian 16-bit samples and prints at most the first eight. For example, a 6-byte
        // write prints three samples, and a trailing odd byte is ignored.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            ByteBuffer pcm = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            List<Short> samples = new ArrayList<>();
            while (pcm.remaining() >= 2 && samples.size() < 8) {
                samples.add(pcm.getShort());
            }
            print("audioTrack", "write", "bytes", data.length, "samples", samples);
        });
        // Entries whose type is "component" are built as components; every other type is built as
        // a module.
        for (JSONObject plugin : android.getJSONArray("plugins").toJavaList(JSONObject.class)) {
            Class<?> cls = Class.forName(plugin.getString("class"));
            Object object;
            if ("component".equals(plugin.getString("type"))) {
                // The component gets the shared instance plus a fresh, empty container and
                // component data.
                UniComponent<?> component = (UniComponent<?>) cls
                        .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                        .newInstance(instance, new AbsVContainer(), new AbsComponentData());
                // The host view is requested before `onCreate` is called reflectively;
                // `setAccessible` lets that call through whatever its declared access is.
                component.getHostView();
                Method onCreate = UniComponent.class.getDeclaredMethod("onCreate");
                onCreate.setAccessible(true);
                onCreate.invoke(component);
                object = component;
            } else {
                UniModule module = (UniModule) cls.getConstructor().newInstance();
                // Both instance fields get the same object, so module code reading either one sees
                // this host's instance.
                module.mUniSDKInstance = instance;
                module.mWXSDKInstance = instance;
                object = module;
            }
            plugins.put(plugin.getString("name"), object);
        }
        // Every service declared in the manifest is prepared up front, so a `bindService` from the
        // plug-in finds a binder at once.
        for (android.content.pm.ServiceInfo info : application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_SERVICES).services) {
            prepareService(info.name);
        }
    }

    /** Robolectric hands a connection the binder registered when bindService is called, so it is registered ahead. */
    @SuppressWarnings("unchecked")
    private void prepareService(String name) throws Exception {
        // The controller is built without `create()`. `onBind` runs on that uncreated service, and
        // the returned binder is registered for the intent. The controller waits in `prepared`
        // until the service is first started.
        Intent intent = new Intent(activity.getApplication(), Class.forName(name));
        ServiceController<? extends Service> controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                controller.get().onBind(intent));
        prepared.put(name, controller);
    }

    /**
     * Arguments alternate key, value, so an odd count throws and every key must be a String. If
     * serialization fails, each value is replaced by its `String.valueOf` text and written again.
     * Circular-reference detection is off, so shared objects are written in full rather than as
     * references. Adding to `out` and printing under the same lock keeps both in the same order.
     */
    public void print(Object... pairs) {
        JSONObject line = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            line.put((String) pairs[i], pairs[i + 1]);
        }
        String text;
        try {
            text = JSON.toJSONString(line, SerializerFeature.DisableCircularReferenceDetect);
        } catch (RuntimeException e) {
            for (Map.Entry<String, Object> entry : line.entrySet()) {
                entry.setValue(String.valueOf(entry.getValue()));
            }
            text = line.toJSONString();
        }
        synchronized (out) {
            out.add(JSON.parseObject(text));
            System.out.println(text);
        }
    }

    /**
     * Steps run one after another on the calling thread; an exception from any step stops the rest
     * and propagates.
     */
    public void run(JSONArray steps) throws Exception {
        for (int i = 0; i < steps.size(); i++) {
            step(steps.getJSONObject(i));
        }
    }

    /**
     * The first matching key wins, in the order checked here. For example, a step holding both
     * "call" and "prop" runs only as a call.
     */
    public void step(JSONObject step) throws Exception {
        if (step.containsKey("call")) {
            call(step.getString("call"), step.getJSONObject("args"));
        } else if (step.containsKey("prop")) {
            // Every public method whose property annotation has the given name is invoked with the
            // value object; without a component this throws.
            UniComponent<?> component = component();
            for (Method method : component.getClass().getMethods()) {
                UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
                if (prop != null && prop.name().equals(step.getString("prop"))) {
                    invoke("prop " + prop.name(), component, method, step.getJSONObject("value"));
                }
            }
        } else if (step.containsKey("lifecycle")) {
            lifecycle(step);
        } else if (step.containsKey("permissions")) {
            JSONObject answer = step.getJSONObject("permissions");
            ShadowApplication app = shadowOf(activity.getApplication());
            app.grantPermissions(strings(answer.getJSONArray("grant")));
            app.denyPermissions(strings(answer.getJSONArray("deny")));
            // Results are read with `checkSelfPermission` after the grants and denials above, so
            // each reflects the answer. They go to the activity's `onRequestPermissionsResult`,
            // not straight to the modules.
            var request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
                }
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        } else if (step.containsKey("services")) {
            runServices();
        } else if (step.containsKey("gps")) {
            JSONObject fix = step.getJSONObject("gps");
            // Accuracy defaults to 5 m. The time comes from the wall clock and the elapsed time
            // from the simulated clock. The provider is enabled first so the simulated fix reaches
            // GPS listeners, and the idle call runs the deliveries posted to the main looper.
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(fix.getDoubleValue("latitude"));
            location.setLongitude(fix.getDoubleValue("longitude"));
            location.setAccuracy(fix.containsKey("accuracy") ? fix.getFloatValue("accuracy") : 5f);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            LocationManager manager = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(manager).simulateLocation(location);
            idle(0);
        } else if (step.containsKey("gnss")) {
            ShadowLocationManager gnss = shadowOf((LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE));
            Object status = step.get("gnss");
            if ("started".equals(status)) {
                gnss.simulateGnssStatusStarted();
            } else if ("firstFix".equals(status)) {
                // Reports a first fix with a time-to-first-fix of 0 ms.
                gnss.simulateGnssStatusFirstFix(0);
            } else if ("stopped".equals(status)) {
                gnss.simulateGnssStatusStopped();
            } else {
                // Every satellite is GPS, numbered from 1, with fixed signal, elevation and
                // azimuth values; only `usedInFix` comes from the step. For example,
                // `[{"usedInFix":true},{"usedInFix":false}]` reports two satellites with one in
                // use.
                GnssStatus.Builder builder = new GnssStatus.Builder();
                JSONArray satellites = step.getJSONObject("gnss").getJSONArray("satellites");
                for (int i = 0; i < satellites.size(); i++) {
                    builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 30f, 45f, 90f, true, true,
                            satellites.getJSONObject(i).getBooleanValue("usedInFix"), false, 0f, false, 0f);
                }
                gnss.simulateGnssStatus(builder.build());
            }
            idle(0);
        } else if (step.containsKey("addSensor")) {
            // A step-counter sensor also sets the step-counter system feature, so code that checks
            // `hasSystemFeature` finds it.
            shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(step.getIntValue("addSensor")));
            if (step.getIntValue("addSensor") == Sensor.TYPE_STEP_COUNTER) {
                shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
            }
        } else if (step.containsKey("listeners")) {
            // Counts the registered listeners attached to the default sensor of that type.
            Sensor sensor = sensorManager().getDefaultSensor(step.getIntValue("listeners"));
            print("sensor", step.getIntValue("listeners"), "listeners", shadowOf(sensorManager()).getListeners().stream()
                    .filter(listener -> shadowOf(sensorManager()).hasListener(listener, sensor)).count());
        } else if (step.containsKey("alarms")) {
            AlarmManager manager = (AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE);
            JSONArray alarms = new JSONArray();
            // `inS` is the seconds until the trigger time, measured against the wall clock for
            // RTC_WAKEUP and against elapsed realtime otherwise. For example, a trigger 65,400 ms
            // ahead prints 65. With "fire", each alarm fires right after it is recorded.
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
                alarms.add(new JSONObject(true).fluentPut("service", shadowOf(alarm.operation).getSavedIntent().getComponent()
                        .getClassName()).fluentPut("inS", Math.round((alarm.triggerAtTime - (alarm.type == AlarmManager.RTC_WAKEUP
                        ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) / 1000.0)));
                if ("fire".equals(step.getString("alarms"))) {
                    shadowOf(manager).fireAlarm(alarm);
                }
            }
            print("alarms", alarms);
        } else if (step.containsKey("prefs")) {
            JSONObject pref = step.getJSONObject("prefs");
            // `commit` writes synchronously, so the value is stored before the next step.
            activity.getSharedPreferences(pref.getString("file"), android.content.Context.MODE_PRIVATE).edit()
                    .putString(pref.getString("key"), pref.getString("value")).commit();
        } else if (step.containsKey("sensor")) {
            JSONObject event = step.getJSONObject("sensor");
            // The event goes only to listeners of the default sensor of that type, stamped with
            // the simulated elapsed time in nanoseconds.
            Sensor sensor = sensorManager().getDefaultSensor(event.getIntValue("type"));
            float[] values = new float[event.getJSONArray("values").size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = event.getJSONArray("values").getFloatValue(i);
            }
            shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
        } else if (step.containsKey("idle")) {
            idle(step.getLongValue("idle"));
        } else if (step.containsKey("server")) {
            server(step);
        } else if (step.containsKey("ossUpload")) {
            ossUpload(step.getJSONObject("ossUpload"));
        } else if (step.containsKey("await")) {
            await(step.getString("await"), step.containsKey("count") ? step.getIntValue("count") : 1);
        } else if (step.containsKey("tap")) {
            JSONObject tap = step.getJSONObject("tap");
            // The host view must be a MapView. A marker index is converted to the marker's screen
            // point through the map's projection.
            MapView view = (MapView) component().getHostView();
            Point point = tap.containsKey("marker") ? view.getMap().getProjection().toScreenLocation(
                    view.getMap().getMarkers().get(tap.getIntValue("marker")).getPosition())
                    : new Point(tap.getIntValue("x"), tap.getIntValue("y"));
            long time = SystemClock.uptimeMillis();
            // DOWN then UP at one point, sharing one down time, make a tap. Each event is recycled
            // after dispatch.
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, point.x, point.y, 0);
                view.dispatchTouchEvent(event);
                event.recycle();
            }
            idle(0);
        } else if (step.containsKey("map")) {
            AMap map = ((MapView) component().getHostView()).getMap();
            print("map", "state", "camera", map.getCameraPosition(), "markers", map.getMarkers(),
                    "polylines", map.getPolylines(), "circles", map.getCircles());
        } else if (step.containsKey("wait")) {
            // Real time passes in 10 ms sleeps while the main looper runs what is due. The final
            // idle catches work posted during the last sleep.
            long end = System.currentTimeMillis() + step.getLongValue("wait");
            while (System.currentTimeMillis() < end) {
                idle(0);
                Thread.sleep(10);
            }
            idle(0);
        } else if (step.containsKey("media")) {
            media(step.getJSONObject("media"));
        } else if (step.containsKey("vibrator")) {
            var vibrator = shadowOf((Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE));
            // Prints whether the device is vibrating and the duration in milliseconds of the last
            // vibration.
            print("vibrator", vibrator.isVibrating(), "ms", vibrator.getMilliseconds());
        } else if (step.containsKey("log")) {
            List<String> messages = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(step.getString("log"))) {
                messages.add(item.msg);
            }
            print("log", step.getString("log"), "messages", messages);
        } else {
            // Unknown steps are reported as a line rather than thrown, so the run goes on.
            print("error", "unknown step", "step", step);
        }
    }

    /**
     * The name is split at dots into plug-in and method. An unknown plug-in or a name without a
     * dot throws. Only the first public method with that name carrying the JS-method annotation is
     * called.
     */
    private void call(String name, JSONObject args) {
        String[] parts = name.split("\\.");
        Object plugin = plugins.get(parts[0]);
        for (Method method : plugin.getClass().getMethods()) {
            if (method.getName().equals(parts[1]) && method.isAnnotationPresent(UniJSMethod.class)) {
                invoke(name, plugin, method, args);
                return;
            }
        }
        print("call", name, "error", "no such method");
    }

    /**
     * Each callback-typed parameter gets its own printing callback tagged with the call name, and
     * every other parameter receives the same args object. A return value is printed only for
     * non-void methods, and an exception the method throws is printed as its cause.
     */
    private void invoke(String name, Object target, Method method, JSONObject args) {
        Object[] values = new Object[method.getParameterCount()];
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < values.length; i++) {
            values[i] = types[i] == UniJSCallback.class ? callback(name) : args;
        }
        try {
            Object result = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                print("call", name, "return", result);
            }
        } catch (InvocationTargetException e) {
            print("call", name, "exception", String.valueOf(e.getCause()));
        } catch (IllegalAccessException e) {
            print("call", name, "exception", String.valueOf(e));
        }
    }

    /**
     * Every invocation prints a line whose "callback" key is the name; `await` counts exactly
     * these lines.
     */
    public UniJSCallback callback(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                print("callback", name, "data", data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                print("callback", name, "keepAlive", true, "data", data);
            }
        };
    }

    /**
     * Modules receive all five calls, while components receive only resume, pause and destroy. Any
     * plug-in that is not a module is cast to a component. An unrecognized name reaches no plug-in
     * but is still printed.
     */
    private void lifecycle(JSONObject step) {
        String call = step.getString("lifecycle");
        for (Object plugin : plugins.values()) {
            if (plugin instanceof UniModule) {
                UniModule module = (UniModule) plugin;
                switch (call) {
                    case "onActivityCreate": module.onActivityCreate(); break;
                    case "onActivityResume": module.onActivityResume(); break;
                    case "onActivityPause": module.onActivityPause(); break;
                    case "onActivityDestroy": module.onActivityDestroy(); break;
                    case "onRequestPermissionsResult":
                        // The results array becomes an int array; a missing permissions array
                        // becomes empty.
                        module.onRequestPermissionsResult(step.getIntValue("code"),
                                strings(step.getJSONArray("permissions")),
                                step.getJSONArray("results").toJavaList(Integer.class).stream().mapToInt(v -> v).toArray());
                        break;
                    default: break;
                }
            } else {
                UniComponent<?> component = (UniComponent<?>) plugin;
                switch (call) {
                    case "onActivityResume": component.onActivityResume(); break;
                    case "onActivityPause": component.onActivityPause(); break;
                    case "onActivityDestroy": component.onActivityDestroy(); break;
                    default: break;
                }
            }
        }
        print("lifecycle", call);
    }

    /** Media for one asset, found by its place in the resource package whatever descriptor opens it. */
    private void media(JSONObject media) throws Exception {
        // Maps any descriptor to its offset in the package, so this key equals the one built when
        // the plug-in opens the same asset. For example, an asset at offset 4096 is keyed
        // "asset@4096" from either descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        var afd = activity.getAssets().openFd(media.getString("asset"));
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        // The media info carries the duration, with a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(media.getIntValue("durationMs"), 0));
        JSONArray samples = media.getJSONArray("samples");
        // Each sample is written as two little-endian bytes. For example, `[1,-1]` becomes bytes
        // 01 00 FF FF.
        ByteBuffer pcm = ByteBuffer.allocate(samples.size() * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples.size(); i++) {
            pcm.putShort(samples.getShortValue(i));
        }
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mpeg",
                media.getIntValue("sampleRate"), media.getIntValue("channels")), pcm.array());
        // The decoder copies its input straight to its output, with 1024-byte buffers on each
        // side, so the decoded audio equals the samples given.
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
    }

    /** Runs what the plug-in asked of Android's service manager: starts, stops and bindings. */
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        ShadowApplication app = shadowOf(activity.getApplication());
        Intent intent;
        // Collects the names started in this run, so a service listed twice is started once.
        java.util.Set<String> started = new java.util.HashSet<>();
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // Robolectric lists a bindService as a start too: one start per service and run
            if (!started.add(name)) {
                continue;
            }
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // The first start moves the controller from `prepared` to `services` and creates
                // it with the start intent; later runs reuse the same created service.
                controller = prepared.remove(name).withIntent(intent).create();
                services.put(name, controller);
            }
            // The start is sent with flags 0 and the next start id.
            controller.startCommand(0, ++startId);
            // Prints the title of the service's last foreground notification, or null when it
            // never went to the foreground.
            android.app.Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
            print("service", name, "state", "started", "foreground", notification == null ? null
                    : String.valueOf(notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
        }
        // A stopped service is destroyed and a fresh uncreated one is prepared, so a later bind or
        // start gets a new service and binder. A stop for a service never created prints nothing.
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
                prepareService(intent.getComponent().getClassName());
                print("service", intent.getComponent().getClassName(), "state", "destroyed");
            }
        }
        idle(0);
    }

    private void server(JSONObject step) throws Exception {
        switch (step.getString("server")) {
            case "start":
                appServer = new server.AppServer();
                // These static fields are replaced for the whole process, so every later use of
                // the token address or OSS endpoint reaches the local server.
                io.dcloud.uniplugin.KAMapComponent.StsTokenUrl = "http://127.0.0.1:" + appServer.port() + server.AppServer.TOKEN_PATH;
                io.dcloud.uniplugin.KAMapComponent.OssEndpoint = "127.0.0.1:" + appServer.port();
                print("server", "started", "port", appServer.port());
                break;
            case "stop":
                appServer.stop();
                print("server", "stopped");
                break;
            default:
                // With a file, each stored object reports whether its bytes equal that file's;
                // without one, `sameAsFile` is null.
                byte[] file = step.containsKey("file") ? Files.readAllBytes(new File(step.getString("file")).toPath()) : null;
                for (Map.Entry<String, byte[]> object : appServer.objects.entrySet()) {
                    print("server", "object", "key", object.getKey(), "size", object.getValue().length,
                            "sameAsFile", file == null ? null : java.util.Arrays.equals(file, object.getValue()));
                }
        }
    }

    private void ossUpload(JSONObject upload) throws Exception {
        // The token is fetched synchronously on the calling thread from the address set by the
        // server start step. The "data" object of the response is mapped to the token fields.
        okhttp3.Request request = new okhttp3.Request.Builder().url(io.dcloud.uniplugin.KAMapComponent.StsTokenUrl).build();
        io.dcloud.uniplugin.common.oss.STSTokenResponse sts;
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            sts = JSON.parseObject(response.body().string()).getObject("data", io.dcloud.uniplugin.common.oss.STSTokenResponse.class);
        }
        io.dcloud.uniplugin.util.oss.OSSUploader uploader = new io.dcloud.uniplugin.util.oss.OSSUploader(activity,
                io.dcloud.uniplugin.KAMapComponent.OssEndpoint, "example-bucket",
                sts.getAccessKeyId(), sts.getAccessKeySecret(), sts.getSecurityToken());
        io.dcloud.uniplugin.util.oss.OSSUploader.OSSUploadCallback callback = new io.dcloud.uniplugin.util.oss.OSSUploader.OSSUploadCallback() {
            @Override
            public void onSuccess(String response) {
                print("callback", "OSSUploader.uploadFile", "data", response);
            }

            @Override
            public void onFailure(String errorMessage) {
                print("callback", "OSSUploader.uploadFile", "error", errorMessage);
            }
        };
        // Both forms report under the name "OSSUploader.uploadFile", so an await step on that name
        // waits for the upload's result.
        if (upload.containsKey("file")) {
            uploader.uploadFile(upload.getString("name"), upload.getString("file"), callback);
        } else {
            uploader.uploadFile(upload.getString("name"), upload.getString("text").getBytes(StandardCharsets.UTF_8), callback);
        }
    }

    /**
     * Polls every 10 ms for up to 10 s, running the main looper each time. The count covers every
     * matching callback since the run began. For example, after one earlier callback of a call,
     * waiting for a new one needs count 2.
     */
    private void await(String name, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (callbacks(name) < count && System.currentTimeMillis() < end) {
            idle(0);
            Thread.sleep(10);
        }
        if (callbacks(name) < count) {
            print("await", name, "error", "timed out");
        }
    }

    private int callbacks(String name) {
        synchronized (out) {
            return (int) out.stream().filter(line -> name.equals(line.getString("callback"))).count();
        }
    }

    /**
     * A positive ms advances the looper clock by that much, running tasks as they come due. Zero
     * runs only what is already due.
     */
    public void idle(long ms) {
        if (ms > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        } else {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the first component in descriptor order, or null when the descriptor declares none.
     */
    public UniComponent<?> component() {
        for (Object plugin : plugins.values()) {
            if (plugin instanceof UniComponent) {
                return (UniComponent<?>) plugin;
            }
        }
        return null;
    }

    private SensorManager sensorManager() {
        return (SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
    }

    /**
     * A missing array gives an empty array rather than null.
     */
    private static String[] strings(JSONArray array) {
        return array == null ? new String[0] : array.toArray(new String[0]);
    }

    /** Robolectric brings up Android for the run; the steps file is named by the property "steps". */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            // The property "steps" names the steps file, read as UTF-8; without it this throws.
            String steps = new String(Files.readAllBytes(new File(System.getProperty("steps")).toPath()), StandardCharsets.UTF_8);
            new HostExample().run(JSON.parseArray(steps));
        }
    }

    /**
     * The steps path comes from the first argument. Failure traces go to standard error, and the
     * exit code is 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        System.setProperty("steps", args[0]);
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
