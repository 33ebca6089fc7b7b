/*
 * Detects the device vendor and OS brand, using the manufacturer string from DeviceUtils and
 * reflective lookups of system classes. fromBrand is true when any of the three vendor checks
 * matches.
 */
package io.dcloud.uniplugin.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;

import java.lang.reflect.Method;

public class KylinUtils {

    public static boolean fromBrand() {
        return isHuaWei() || isHarmonyOs() || isXiaomi();
    }

    public static String getHarmonyVersion() {
        return getProp("hw_sc.build.platform.version", "");
    }

    /**
     * Calls the static SystemProperties.get(String) through reflection, so the receiver passed to
     * invoke is ignored. An empty value or any Throwable yields defaultValue.
     */
    private static String getProp(String property, String defaultValue) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getDeclaredMethod("get", String.class);
            String value = (String) getMethod.invoke(systemProperties, property);
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
            return value;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Is harmony os
     *
     */
    //判断是否是鸿蒙系统
    public static boolean isHarmonyOs() {
        // Asks BuildEx.getOsBrand reflectively and compares the result with "Harmony" ignoring
        // case. A missing class or method, or any other error, gives false.
        try {
            @SuppressLint("PrivateApi") Class<?> classType = Class.forName("com.huawei.system.BuildEx");
            Method getString = classType.getMethod("getOsBrand");
            return "Harmony".equalsIgnoreCase(getString.invoke(classType).toString());
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isHuaWei() {
        String manufacturer = DeviceUtils.getManufacturer();
        boolean isKirin;
        String huaweiString = "HUAWEI";
        String oceString = "OCE";
        // Matches "huawei" in any case, but "OCE" only in upper case and "honor" only in lower
        // case.
        isKirin = manufacturer.contains(huaweiString)
                || manufacturer.contains(oceString)
                || manufacturer.toLowerCase().contains(huaweiString.toLowerCase())
                || manufacturer.contains("honor");
        return isKirin;
    }

    public static boolean isXiaomi() {
        String manufacturer = DeviceUtils.getManufacturer();
        // The lowercase comparison makes the match case-insensitive, so "Xiaomi" matches.
        return manufacturer.contains("XIAOMI")
                || manufacturer.toLowerCase().contains("XIAOMI".toLowerCase());
    }
}
