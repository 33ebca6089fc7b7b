package com.blankj.utilcode.util;

import android.app.NotificationChannel;

/** Small replacement of a blankj utility class (not served here): it makes a notification channel. */
public class l_2 {
    public static NotificationChannel a(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
