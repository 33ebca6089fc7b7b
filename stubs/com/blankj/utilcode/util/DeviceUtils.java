package com.blankj.utilcode.util;

import android.os.Build;

/** Small replacement of blankj's DeviceUtils (not served here). */
public class DeviceUtils {
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
