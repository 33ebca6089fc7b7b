package com.taobao.weex.utils;

import android.util.Log;

/** Stand-in for the uni-app runtime's log helper: errors go to android.util.Log. */
public class WXLogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
