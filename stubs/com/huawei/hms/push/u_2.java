package com.huawei.hms.push;

/** Plain stand-in of a class of the HMS push SDK (a device vendor's service, not rebuilt): it does nothing. */
public class u_2 {
    public static void a() {
    }
}
