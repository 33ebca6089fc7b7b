package com.amap.api.maps;

import android.content.Context;

/** Stand-in for AMap's MapsInitializer: records the user's privacy consent, without which no map loads. */
public class MapsInitializer {
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    static boolean consented() {
        return privacyShown && privacyAgreed;
    }
}
