package com.amap.api.maps.model;
// SCAFFOLD
public class BitmapDescriptorFactory { public static BitmapDescriptor fromBitmap(android.graphics.Bitmap b) { return null; } }
