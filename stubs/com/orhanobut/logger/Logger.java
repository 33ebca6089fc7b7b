package com.orhanobut.logger;

import android.util.Log;

/** Small replacement of the orhanobut Logger (not served here): debug lines go to android.util.Log. */
public class Logger {
    public static void d(String message, Object... args) {
        Log.d("Logger", args.length == 0 ? message : String.format(message, args));
    }
}
