package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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
 * <li>{"addSensor":type} and {"sensor":{"type":..,"values":[..]}}: the device's sensors</li>
 * <li>{"idle":ms}: lets the main looper run for that long</li>
 * <li>{"alarms":true}: prints the alarms scheduled on the device ({"alarms":"fire"} fires them too);
 * {"listeners":type}: the number of listeners of a sensor</li>
 * <li>{"prefs":{"file":..,"key":..,"value":..}}: stores a value in the app's shared preferences</li>
 * </ul>
 * Every callback, event, return value and exception is printed as one JSON line.
 */
public class HostExample {
    public final List<JSONObject> out = new ArrayList<>();
    public final Activity activity;
    public final UniSDKInstance instance;
    public final Map<String, Object> plugins = new LinkedHashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /** A not yet created instance of each declared service; its binder is what bindService hands out. */
    private final Map<String, ServiceController<? extends Service>> prepared = new LinkedHashMap<>();
    private int startId;

    public HostExample() throws Exception {
        JSONObject android = JSON.parseObject(new String(Files.readAllBytes(new File("package.json").toPath()),
                StandardCharsets.UTF_8)).getJSONObject("_dp_nativeplugin").getJSONObject("android");
        activity = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        Application application = activity.getApplication();
        ((UniAppHookProxy) Class.forName(android.getString("hooksClass")).getConstructor().newInstance()).onCreate(application);
        instance = new UniSDKInstance(activity);
        instance.setEventListener((type, params) -> print("event", type, "params", params));
        for (JSONObject plugin : android.getJSONArray("plugins").toJavaList(JSONObject.class)) {
            Class<?> cls = Class.forName(plugin.getString("class"));
            Object object;
            if ("component".equals(plugin.getString("type"))) {
                UniComponent<?> component = (UniComponent<?>) cls
                        .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                        .newInstance(instance, new AbsVContainer(), new AbsComponentData());
                component.getHostView();
                Method onCreate = UniComponent.class.getDeclaredMethod("onCreate");
                onCreate.setAccessible(true);
                onCreate.invoke(component);
                object = component;
            } else {
                UniModule module = (UniModule) cls.getConstructor().newInstance();
                module.mUniSDKInstance = instance;
                module.mWXSDKInstance = instance;
                object = module;
            }
            plugins.put(plugin.getString("name"), object);
        }
        for (android.content.pm.ServiceInfo info : application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_SERVICES).services) {
            prepareService(info.name);
        }
    }

    /** Robolectric hands a connection the binder registered when bindService is called, so it is registered ahead. */
    @SuppressWarnings("unchecked")
    private void prepareService(String name) throws Exception {
        Intent intent = new Intent(activity.getApplication(), Class.forName(name));
        ServiceController<? extends Service> controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                controller.get().onBind(intent));
        prepared.put(name, controller);
    }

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

    public void run(JSONArray steps) throws Exception {
        for (int i = 0; i < steps.size(); i++) {
            step(steps.getJSONObject(i));
        }
    }

    public void step(JSONObject step) throws Exception {
        if (step.containsKey("call")) {
            call(step.getString("call"), step.getJSONObject("args"));
        } else if (step.containsKey("prop")) {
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
        } else if (step.containsKey("addSensor")) {
            shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(step.getIntValue("addSensor")));
            if (step.getIntValue("addSensor") == Sensor.TYPE_STEP_COUNTER) {
                shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
            }
        } else if (step.containsKey("listeners")) {
            Sensor sensor = sensorManager().getDefaultSensor(step.getIntValue("listeners"));
            print("sensor", step.getIntValue("listeners"), "listeners", shadowOf(sensorManager()).getListeners().stream()
                    .filter(listener -> shadowOf(sensorManager()).hasListener(listener, sensor)).count());
        } else if (step.containsKey("alarms")) {
            AlarmManager manager = (AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE);
            JSONArray alarms = new JSONArray();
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
            activity.getSharedPreferences(pref.getString("file"), android.content.Context.MODE_PRIVATE).edit()
                    .putString(pref.getString("key"), pref.getString("value")).commit();
        } else if (step.containsKey("sensor")) {
            JSONObject event = step.getJSONObject("sensor");
            Sensor sensor = sensorManager().getDefaultSensor(event.getIntValue("type"));
            float[] values = new float[event.getJSONArray("values").size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = event.getJSONArray("values").getFloatValue(i);
            }
            shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
        } else if (step.containsKey("idle")) {
            idle(step.getLongValue("idle"));
        } else {
            print("error", "unknown step", "step", step);
        }
    }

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

    /** Runs what the plug-in asked of Android's service manager: starts, stops and bindings. */
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        ShadowApplication app = shadowOf(activity.getApplication());
        Intent intent;
        java.util.Set<String> started = new java.util.HashSet<>();
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // Robolectric lists a bindService as a start too: one start per service and run
            if (!started.add(name)) {
                continue;
            }
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = prepared.remove(name).withIntent(intent).create();
                services.put(name, controller);
            }
            controller.startCommand(0, ++startId);
            android.app.Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
            print("service", name, "state", "started", "foreground", notification == null ? null
                    : String.valueOf(notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
        }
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

    public void idle(long ms) {
        if (ms > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        } else {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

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

    private static String[] strings(JSONArray array) {
        return array == null ? new String[0] : array.toArray(new String[0]);
    }

    /** Robolectric brings up Android for the run; the steps file is named by the property "steps". */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            String steps = new String(Files.readAllBytes(new File(System.getProperty("steps")).toPath()), StandardCharsets.UTF_8);
            new HostExample().run(JSON.parseArray(steps));
        }
    }

    public static void main(String[] args) {
        System.setProperty("steps", args[0]);
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
