package com.amap.api.maps;
// SCAFFOLD
public class MapsInitializer {
    public static void updatePrivacyShow(android.content.Context c, boolean a, boolean b) {}
    public static void updatePrivacyAgree(android.content.Context c, boolean a) {}
}
