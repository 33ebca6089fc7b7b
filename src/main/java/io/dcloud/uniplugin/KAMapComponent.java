/*
 * Embeds an AMap MapView in a uni-app page and exposes JS-callable methods that add and remove
 * markers, draw route polylines, move the camera and save a cropped screenshot, which can then be
 * uploaded to OSS with temporary credentials. Map events (load, marker click, camera change,
 * location change, touch) are sent back to the page through fireEvent. initComponentHostView must
 * run first because it records the screen size, the context and the listeners; the aMap field is
 * only bound in setOption, so methods that use it directly need the option prop to have been
 * applied. A Timer thread animates a pulsing circle that the location listener redraws on each
 * fix, sized from the current zoom.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.uniplugin.AMap.LocationManager;
import io.dcloud.uniplugin.common.SensorEventHelper;
import io.dcloud.uniplugin.common.oss.STSTokenResponse;
import io.dcloud.uniplugin.util.oss.OSSUploader;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Host view is the MapView built in initComponentHostView; most state below is shared between the
 * JS-method calls, the AMap listeners and the Timer thread.
 */
public class KAMapComponent extends UniComponent<MapView> {
    /**
     * Assigned only in setOption, so it stays null until the option prop is applied;
     * addCurrentPositionMarker, cameraUpdate, drawPolyline2, drawPolyline3, zoomTo and both
     * screenshot methods use it directly.
     */
    private AMap aMap;
    private static String TAG = "KAMapComponent";
    /**
     * Called by takeMapScreenshotV2 with a sessionName query parameter; the JSON reply carries the
     * temporary OSS credentials. It is public and static, so any code can replace it before an
     * upload.
     */
    public static String StsTokenUrl = "https://api.example/mobile/api/h5/home/getALiYunOSSToken"; // STS 令牌地址
    /**
     * Handed to OSSUploader in takeMapScreenshotV2 together with the fetched credentials.
     */
    public static String OssEndpoint = "oss-cn-beijing.aliyuncs.com"; // OSS 服务地址
    private UiSettings mUiSettings;
    /**
     * Screen width and height in pixels, set in initComponentHostView. The width is used for both
     * sides of the camera bounds box and of the square screenshot crop.
     */
    private int width;
    private int height;
    private int scrollHeight;
    /**
     * Vertical scroll in pixels last applied by cameraUpdate or drawPolyline; it is null until
     * then. Both screenshot methods fall back to 300 and store that value, and they subtract it
     * from the crop origin.
     */
    private Integer scrollBy;
    private MapView mapView;
    /**
     * Set in initComponentHostView; used for the screen density, the sensor helper and the OSS
     * uploader.
     */
    private Context mContext; // 上下文对象
    /**
     * Created and registered in initComponentHostView and dropped on pause or destroy.
     * onActivityResume only re-registers an existing helper, so after a pause it stays null until
     * addCurrentPositionMarker asks for rotation again.
     */
    private SensorEventHelper sensorEventHelper; // 方向传感器助手类
    /**
     * Option JSON of each marker. addCurrentPositionMarker keys it by the caller's id and
     * addMarker by the AMap marker id; the click listener looks entries up by marker.getId() and
     * toggles "selected" in the stored object.
     */
    private Map<String, JSONObject> markers = new HashMap<>();  //标记
    /**
     * Live Marker objects under the same keys as markers, so clearMarker(String) can remove both
     * entries for one id.
     */
    private Map<String, Marker> markersMap = new HashMap<>();  //标记
    /**
     * Lines from drawPolyline2 and drawPolyline3, keyed by polyline id, so clearPolyline can
     * remove them all. The single drawPolyline line is kept separately.
     */
    private Map<String, Polyline> polylinesMap = new HashMap<>();  //地图轨迹
    /**
     * Replaced on each drawPolyline call and not stored in polylinesMap, so clearPolyline leaves
     * it on the map.
     */
    private Polyline polyline; // 声明Polyline实例
    /**
     * The circle currently animated by mTimerTask; Scalecircle removes the previous one before
     * storing a new one.
     */
    private Circle circle;
    /**
     * Static, so it is shared by every instance. The camera listener overwrites it with 3 * 2^(20
     * - zoom) metres; at zoom 17 that gives 3 * 8 = 24 m, and new location circles start at this
     * radius.
     */
    private static double BASE_RADIUS = 50; // 圆形的基础半径，单位为米
    /**
     * Uptime in ms at which the current pulse cycle began; written by Scalecircle on the caller's
     * thread and by circleTask on the Timer thread, hence volatile.
     */
    private volatile long start;
    /**
     * One background thread runs every pulse task. It is cancelled in onActivityDestroy, and a
     * cancelled Timer rejects further schedule calls with IllegalStateException.
     */
    private Timer timer = new Timer();
    /**
     * Current pulse task; the camera listener writes its startRadius so the pulse follows zoom
     * changes.
     */
    private circleTask mTimerTask;
    /**
     * Maps elapsed fraction t to (cos((t + 1)·π) / 2) + 0.5, which rises from 0 to 1 over t in [0,
     * 1] and falls back to 0 over [1, 2].
     */
    private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Last option JSON; the location listener reads its userLocation.showCircle flag on every fix.
     */
    private JSONObject _option;
    public KAMapComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * Decodes only the text after the first comma, as in a data URL whose header ends in a comma.
     * An input without a comma fails with ArrayIndexOutOfBoundsException, and undecodable bytes
     * give a null Bitmap.
     */
    private static Bitmap base642Bitmap(String base64Str){
        byte[] decode = Base64.decode(base64Str.split(",")[1], Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * Returns the smaller of the two rounded size ratios, or 1 when the image already fits. For a
     * 4000x3000 source and a 1000x1000 target: round(3000/1000)=3, round(4000/1000)=4, so the
     * result is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Ratios are computed only when at least one side exceeds its target; otherwise the image
        // is decoded at full size.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(halfHeight, halfWidth);
        }

        return inSampleSize;
    }

    /**
     * 从URL下载图片
     */
    public static Bitmap downloadBitmap(String imageUrl) {
        // Reads the stream synchronously, so on Android it must be called off the main thread. Any
        // IOException yields null, and so does a stream BitmapFactory cannot decode.
        try {
            URL url = new URL(imageUrl);
            try (InputStream stream = url.openStream()) {
                return BitmapFactory.decodeStream(stream);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Makes the given circle the only pulsing one. It removes the previous circle, stops that
     * circle's task, restarts the shared cycle clock and schedules a new task every 30 ms with no
     * delay.
     */
    public void Scalecircle(final Circle circle) {
        if (this.circle != null) {
            this.circle.remove();
        }
        this.circle = circle;

        // 停止上一个圆的缩放动画
        if (mTimerTask != null) {
            // Cancelling keeps the Timer from running the old task again, so only the new circle
            // keeps being resized.
            mTimerTask.cancel();
        }
        // Every task measures elapsed time from this shared field, so resetting it starts the new
        // circle at t = 0.
        start = SystemClock.uptimeMillis();
        mTimerTask = new circleTask(circle, 1000);
        timer.schedule(mTimerTask, 0, 30);
    }

    /**
     * Runs on the Timer thread, not the UI thread, and calls setRadius there on every tick.
     */
    private class circleTask extends TimerTask {
        private Circle circle;
        private long duration = 1000;
        /**
         * Volatile because the camera listener replaces it from the UI thread while run() reads it
         * on the Timer thread.
         */
        private volatile double startRadius;

        public circleTask(Circle circle, long duration) {
            super();
            this.circle = circle;
            // The radius at creation is the 1x base of the pulse; it stays so until a camera
            // change writes a new base.
            this.startRadius = circle.getRadius(); // 获取圆形的初始半径
            if (duration > 0) {
                this.duration = duration;
            }
        }

        @Override
        public void run() {
            try {
                // With duration 1000 the radius grows from startRadius to double over the first
                // second and shrinks back over the second. At 500 ms t=0.5 gives multiplier 0.5
                // and 1.5x; at 1500 ms the multiplier is also 0.5.
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = elapsed / (float) duration;

                // 应用插值器来调整半径
                float multiplier = interpolator.getInterpolation(t);
                double newRadius = startRadius * (multiplier + 1); // 调整半径

                circle.setRadius(newRadius); // 设置新的半径

                // Once t passes 2, the multiplier is near 0 again, so resetting the clock starts
                // the next pulse without a jump in size.
                if (t > 2) { // 如果动画时间超过两个周期，则重置开始时间
                    start = SystemClock.uptimeMillis();
                }
            } catch (Throwable e) {
                // Catching Throwable keeps an exception from ending the Timer thread, which would
                // also stop every later pulse task.
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a marker keyed by the caller's "id" and stores that id as the marker's object. When
     * "lastMarkerId" is given, that marker is removed after the new one is placed. If lastMarkerId
     * equals id, the marker just added is removed. It uses the aMap field, so setOption must have
     * run first.
     */
    @UniJSMethod
    public void addCurrentPositionMarker(JSONObject json){
        String _id = json.getString("id");
        LatLng pt1 = new LatLng(json.getDouble("latitude"), json.getDouble("longitude"));

        MarkerOptions options = new MarkerOptions();
        options.position(pt1);

        options.title(json.getString("title")).snippet(json.getString("subtitle"));
        options.draggable(false);

        // "image" must be a string with a comma before its Base64 data. The size defaults to 28x28
        // and is multiplied by the screen density; at density 3 the icon becomes 84x84 px.
        if(json.containsKey("image")){
            // 使用Base64解码器解码
            byte[] decodedBytes = Base64.decode(json.getString("image").split(",")[1],Base64.DEFAULT);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            int requestwidth=28;
            if(json.containsKey("width")){
                requestwidth = json.getInteger("width");
            }
            int requestheight=28;
            if(json.containsKey("height")){
                requestheight = json.getInteger("height");
            }
            float density = mContext.getResources().getDisplayMetrics().density;
            int widthInPixels = (int) (requestwidth * density);
            int heightInPixels = (int) (requestheight * density);
            Bitmap bitmap = Bitmap.createScaledBitmap(decodedBitmap, widthInPixels, heightInPixels, true);
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        // offsetY must be present whenever offsetX is, because a null value cannot be unboxed into
        // the int arguments.
        if(json.containsKey("offsetX")){
            options.setInfoWindowOffset(json.getInteger("offsetX"),json.getInteger("offsetY"));
        }
        // A flat marker lies on the map plane, so rotateAngle and the sensor-driven rotation turn
        // it with the map.
        options.setFlat(true);
        Float rotateAngle = json.getFloat("rotateAngle");
        if(rotateAngle != null){
            options.rotateAngle(rotateAngle); // 设置标记的旋转角度
        }
        Marker newMarker = aMap.addMarker(options);
        newMarker.setObject(_id);
        markers.put(_id,json);
        markersMap.put(_id,newMarker);
        // Removing the old marker only after adding the new one means the map always shows at
        // least one position marker during the swap.
        String lastMarkerId = json.getString("lastMarkerId");
        if(lastMarkerId != null){
            clearMarker(lastMarkerId);
        }

        try {
            // 初始化SensorEventHelper
            Boolean isRotate = json.getBoolean("isRotate");
            // A missing isRotate counts as false, so the marker keeps its fixed angle.
            if(isRotate == null) isRotate = false;
            // If a pause has dropped the helper, a new one is created and registered here;
            // otherwise the existing helper only switches to this marker.
            if (isRotate) {
                if(sensorEventHelper != null)
                    sensorEventHelper.setCurrentMarker(newMarker);
                else {
                    // Any failure here is logged and swallowed, so the marker stays on the map
                    // even when sensor setup fails.
                    sensorEventHelper = new SensorEventHelper(mContext);
                    sensorEventHelper.registerSensorListener();
                    sensorEventHelper.setCurrentMarker(newMarker);
                }
            }
        }catch (Exception e){
            Log.e(TAG,"跟随设备旋转异常：" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same icon and offset handling as addCurrentPositionMarker, but keyed by the AMap marker id,
     * which is the id the click listener looks up. It reads the map from the host view, so it
     * works before setOption. The callback, when given, gets true after the marker is added.
     */
    @UniJSMethod
    public void addMarker(JSONObject json,UniJSCallback callback) {
        LatLng pt1 = new LatLng(json.getDouble("latitude"), json.getDouble("longitude"));

        MarkerOptions options = new MarkerOptions();
        options.position(pt1);

        options.title(json.getString("title")).snippet(json.getString("subtitle"));
        options.draggable(false);

        if(json.containsKey("image")){
            // 使用Base64解码器解码
            byte[] decodedBytes = Base64.decode(json.getString("image").split(",")[1],Base64.DEFAULT);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            int requestwidth=28;
            if(json.containsKey("width")){
                requestwidth = json.getInteger("width");
            }
            int requestheight=28;
            if(json.containsKey("height")){
                requestheight = json.getInteger("height");
            }
            float density = mContext.getResources().getDisplayMetrics().density;
            int widthInPixels = (int) (requestwidth * density);
            int heightInPixels = (int) (requestheight * density);
            Bitmap bitmap = Bitmap.createScaledBitmap(decodedBitmap, widthInPixels, heightInPixels, true);
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        if(json.containsKey("offsetX")){
            options.setInfoWindowOffset(json.getInteger("offsetX"),json.getInteger("offsetY"));
        }
        options.setFlat(true);
        Marker newMarker = getHostView().getMap().addMarker(options);
        markers.put(newMarker.getId(),json);
        markersMap.put(newMarker.getId(),newMarker);
        if(callback != null)callback.invoke(true);
    }

    /**
     * Removes one marker by key from both maps; an unknown id changes nothing.
     */
    private void clearMarker(String id){
        if(markers.containsKey(id))markers.remove(id);
        if(markersMap.containsKey(id)){
            markersMap.get(id).remove();
            markersMap.remove(id);
        }
    }

    /**
     * Moves the camera in three immediate steps: fit all "locations" into a width x width box with
     * the given padding, optionally zoom out one level, then scroll vertically by "scollByPx"
     * pixels. The scroll value is stored in scrollBy, where the screenshot crop reads it.
     */
    @UniJSMethod
    public void cameraUpdate(JSONObject json){
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        JSONArray coordinates = json.getJSONArray("locations");
        for (JSONObject coord : (List<JSONObject>) (List) coordinates) {
            points.add(new LatLng(
                    coord.getDouble("latitude"),
                    coord.getDouble("longitude")
            ));
        }
        // Missing padding means 0, so the outermost points touch the edge of the box.
        Integer padding = json.getInteger("padding");
        if(padding == null) padding = 0;
        LatLngBounds bounds = getBounds(points);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, width, padding);
        aMap.moveCamera(cameraUpdate);
        Log.i(TAG,"cameraUpdate 视野范围边距 " + padding);

        //视野缩放
        Boolean zoomOut = json.getBoolean("zoomOut");
        if(zoomOut == null) zoomOut = false;
        if(zoomOut){
            CameraUpdate cameraUpdate1 = CameraUpdateFactory.zoomOut();
            aMap.moveCamera(cameraUpdate1);
            Log.i(TAG,"cameraUpdate 视野缩放减小1级");
        }


        //视野偏移
        scrollBy = json.getInteger("scollByPx");
        // A missing "scollByPx" stores 0, so a later screenshot uses no offset instead of the 300
        // fallback.
        if(scrollBy == null) scrollBy = 0;
        CameraUpdate cameraUpdate2 = CameraUpdateFactory.scrollBy(0,scrollBy);
        aMap.moveCamera(cameraUpdate2);
        Log.i(TAG,"cameraUpdate 视野控制向下移动 " + scrollBy);
    }

    @UniJSMethod
    public void centerCoordinate(JSONObject json){
        LatLng pt1 = new LatLng(json.getDouble("latitude"), json.getDouble("longitude"));
        // changeLatLng moves only the centre and keeps the current zoom, tilt and bearing.
        CameraUpdate update = CameraUpdateFactory.changeLatLng(pt1);
        getHostView().getMap().moveCamera(update);
    }

    /**
     * Removes every marker from the map and clears markersMap; the option JSON in markers is kept.
     */
    @UniJSMethod
    public void clearMarker(){
        for (Marker marker : markersMap.values()) {
            if(marker != null)marker.remove();
        }
        markersMap.clear();
    }

    /**
     * Replaces the single tracked route line. Each "colorList" entry goes through
     * Color.parseColor, so a value it cannot parse throws IllegalArgumentException. A missing
     * "width" reads as 0 through getFloatValue.
     */
    @UniJSMethod
    public void drawPolyline(JSONObject json){
        if (polyline != null) {
            polyline.remove();
        }

        //构建颜色集合
        ArrayList<Integer> colors = new ArrayList<Integer>();
        //构建坐标集合
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        JSONArray json_points = json.getJSONArray("points");
        for (JSONObject coord : (List<JSONObject>) (List) json_points) {
            points.add(new LatLng(
                    coord.getDouble("latitude"),
                    coord.getDouble("longitude")
            ));
        }
        JSONArray json_colors = json.getJSONArray("colorList");
        for (String color : (List<String>) (List) json_colors) {
            colors.add(Color.parseColor(color));
        }
        PolylineOptions polylineOptions = new PolylineOptions()
                .addAll(points)
                .width(json.getFloatValue("width"))
                .colorValues(colors);

        // 创建并添加新的Polyline到地图上
        polyline = getHostView().getMap().addPolyline(polylineOptions);
        Log.i(TAG,"描绘路线完成");

        Integer bound = json.getInteger("bound");
        // Only bound equal to 1 moves the camera; then the same fit, zoom-out and scroll steps as
        // cameraUpdate run on the polyline's own points.
        if(bound != null && bound.equals(1)){
            Integer padding = json.getInteger("padding");
            if(padding == null) padding = 0;
            LatLngBounds bounds = getBounds(points);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, width, padding);
            aMap.moveCamera(cameraUpdate);
            Log.i(TAG,"drawPolyline 视野范围边距 " + padding);

            //视野缩放
            Boolean zoomOut = json.getBoolean("zoomOut");
            if(zoomOut == null) zoomOut = false;
            if(zoomOut){
                CameraUpdate cameraUpdate1 = CameraUpdateFactory.zoomOut();
                aMap.moveCamera(cameraUpdate1);
                Log.i(TAG,"drawPolyline 视野缩放减小1级");
            }

            //视野偏移
            scrollBy = json.getInteger("scollByPx");
            if(scrollBy == null) scrollBy = 0;
            CameraUpdate cameraUpdate2 = CameraUpdateFactory.scrollBy(0,scrollBy);
            aMap.moveCamera(cameraUpdate2);
            Log.i(TAG,"drawPolyline 视野控制向下移动 " + scrollBy);
        }
    }

    /**
     * Adds a line without removing earlier ones and keeps it in polylinesMap. "dottedLine" and
     * "dottedLineType" are required, because their values are unboxed into primitives.
     */
    @UniJSMethod
    public void drawPolyline2(JSONObject json){
        //构建颜色集合
        ArrayList<Integer> colors = new ArrayList<Integer>();
        //构建坐标集合
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        JSONArray json_points = json.getJSONArray("points");
        for (JSONObject coord : (List<JSONObject>) (List) json_points) {
            points.add(new LatLng(
                    coord.getDouble("latitude"),
                    coord.getDouble("longitude")
            ));
        }
        JSONArray json_colors = json.getJSONArray("colorList");
        for (String color : (List<String>) (List) json_colors) {
            colors.add(Color.parseColor(color));
        }
        boolean isDottedLine = json.getBoolean("dottedLine"); // 是否使用虚线
        int dottedLineType = json.getInteger("dottedLineType"); // 线段样式

        PolylineOptions polylineOptions = new PolylineOptions()
                .addAll(points)
                .width(json.getFloatValue("width"))
                .colorValues(colors)
                .setDottedLine(isDottedLine) // 是否使用虚线
                .setDottedLineType(dottedLineType); // 线段样式

        // 创建并添加新的Polyline到地图上
        Polyline polyline2 = aMap.addPolyline(polylineOptions);
        polylinesMap.put(polyline2.getId(),polyline2);
        Log.i(TAG,"drawPolyline2 描绘路线完成");

    }

    /**
     * Draws a track from "locations" where items with state 2 are paused. Each run of consecutive
     * paused or non-paused items becomes its own polyline. States [1,1,2,2,1] give three lines:
     * solid, dotted, solid. Neighbouring runs share no point, so no line joins the end of one run
     * to the start of the next.
     */
    @UniJSMethod
    public void drawPolyline3(JSONObject json) {
        Boolean clearBefore = json.getBoolean("clearPolyline");
        if(clearBefore == null) clearBefore = false;
        // clearPolyline removes lines from earlier drawPolyline2 and drawPolyline3 calls; the
        // drawPolyline line is untouched.
        if(clearBefore) clearPolyline();
        // 根据是否有断点情况，构建颜色和坐标集合
        float width = json.getFloatValue("width");
        // Both colours go through Color.parseColor and are required; a missing or malformed value
        // throws before anything is drawn.
        int processColor = Color.parseColor(json.getString("processColor"));
        int pausedColor = Color.parseColor(json.getString("pausedColor"));
        JSONArray locations = json.getJSONArray("locations");
        // 使用服务函数分割locations为多个JSONArray
        JSONArray splitLocations = splitJSONArrayByPropertyCondition(locations, "state", new Condition() {
            @Override
            public boolean test(JSONObject item) {
                // 根据项中的状态进行判断
                return item.getInteger("state") != null && item.getInteger("state").equals(2);
            }
        });

        // The split never yields an empty group, so getJSONObject(0) below always has an item.
        for (int i = 0; i < splitLocations.size(); i++) {
            JSONArray JSONlocations = splitLocations.getJSONArray(i);
            //构建坐标集合
            ArrayList<LatLng> points = new ArrayList<LatLng>();
            for(JSONObject coord : (List<JSONObject>) (List) JSONlocations) {
                points.add(new LatLng(
                        coord.getDouble("latitude"),
                        coord.getDouble("longitude")
                ));
            }

            PolylineOptions polylineOptions = null;
            // Every item in a run shares the same condition result, so the first item decides the
            // style of the whole run.
            if(JSONlocations.getJSONObject(0).getInteger("state").equals(2)){
                polylineOptions = new PolylineOptions()
                        .addAll(points)
                        .width(width)
                        .color(pausedColor)
                        .setDottedLine(true) // 是否使用虚线
                        .setDottedLineType(0); // 线段样式
            }else{
                polylineOptions = new PolylineOptions()
                        .addAll(points)
                        .width(width)
                        .color(processColor)
                        .setDottedLine(false) // 是否使用虚线
                        .setDottedLineType(0); // 线段样式
            }

            // 创建并添加新的Polyline到地图上
            Polyline polyline2 = aMap.addPolyline(polylineOptions);
            polylinesMap.put(polyline2.getId(),polyline2);
        }

        Integer bound = json.getInteger("bound");
        if(bound != null && bound.equals(1)){
            // Reuses cameraUpdate with the same JSON, so the fit covers every location across all
            // runs and also applies padding, zoomOut and "scollByPx".
            cameraUpdate(json);
        }

        Log.i(TAG,"drawPolyline3 描绘路线完成");
    }

    // 定义一个Condition接口，用于判断JSON对象是否满足某个条件
    @FunctionalInterface
    public interface Condition {
        /**
         * Returns true for items on one side of the split; splitJSONArrayByPropertyCondition
         * starts a new group whenever this result changes between neighbours.
         */
        boolean test(JSONObject item);
    }

    // 服务函数，根据属性值的条件分割JSONArray
    public static JSONArray splitJSONArrayByPropertyCondition(JSONArray arr, String propertyName,Condition condition) {
        // Groups maximal runs of adjacent items whose condition result is equal, keeping their
        // order. For results [F,F,T,F] on items a,b,c,d the output is [[a,b],[c],[d]]. An empty
        // input gives an empty result. The condition alone decides membership.
        JSONArray result = new JSONArray();
        JSONArray currentGroup = null;
        Boolean lastConditionMet = null;

        for (int i = 0; i < arr.size(); i++) {
            JSONObject currentObj = arr.getJSONObject(i);
            boolean currentConditionMet = condition.test(currentObj);

            // The index check starts the first group; after that a new group starts only when the
            // result flips.
            if (i == 0 || lastConditionMet == null || lastConditionMet != currentConditionMet) {
                // 如果是第一个元素或者条件与上一个元素不同，开始新的一组
                if (currentGroup != null && !currentGroup.isEmpty()) {
                    result.add(currentGroup);
                }
                currentGroup = new JSONArray();
                currentGroup.add(currentObj);
            } else {
                // 条件与上一个元素相同，添加到当前组
                currentGroup.add(currentObj);
            }

            // 更新上一个条件状态
            lastConditionMet = currentConditionMet;

            // 如果是最后一个元素，确保添加当前组到结果
            if (i == arr.size() - 1 && !currentGroup.isEmpty()) {
                // The last group is never closed by a flip, so it is added when the final index is
                // reached.
                result.add(currentGroup);
            }
        }

        return result;
    }

    /**
     * Removes every line in polylinesMap and clears it.
     */
    @UniJSMethod
    public void clearPolyline(){
        for (Polyline marker : polylinesMap.values()) {
            if(marker != null)marker.remove();
        }
        polylinesMap.clear();
    }

    /**
     * Applies the "option" prop. Gesture switches default to on and zoom buttons to off.
     * zoomLevel, userLocation and customStyle are applied only when their keys are present. The
     * same JSON is then sent back in an "onOption" event.
     */
    @UniComponentProp(name = "option")
    public void setOption(JSONObject json){
        _option = json;
        //设置操作敏感度
        if(aMap == null){
            // The map and its UiSettings are bound on the first call and reused after that.
            aMap = getHostView().getMap();
            mUiSettings = aMap.getUiSettings();
        }
        Boolean scrollGesturesEnabled = json.getBoolean("scrollGesturesEnabled");
        if(scrollGesturesEnabled == null) scrollGesturesEnabled = true;
        mUiSettings.setScrollGesturesEnabled(scrollGesturesEnabled);

        Boolean zoomGesturesEnabled = json.getBoolean("zoomGesturesEnabled");
        if(zoomGesturesEnabled == null) zoomGesturesEnabled = true;
        mUiSettings.setZoomGesturesEnabled(zoomGesturesEnabled);

        Boolean tiltGesturesEnabled = json.getBoolean("tiltGesturesEnabled");
        if(tiltGesturesEnabled == null) tiltGesturesEnabled = true;
        mUiSettings.setTiltGesturesEnabled(tiltGesturesEnabled);

        Boolean rotateGesturesEnabled = json.getBoolean("rotateGesturesEnabled");
        if(rotateGesturesEnabled == null) rotateGesturesEnabled = true;
        mUiSettings.setRotateGesturesEnabled(rotateGesturesEnabled);

        // When given, this is applied after the single gesture switches, so its value decides all
        // of them. When the key is absent the single switches stand.
        Boolean allGesturesEnabled = json.getBoolean("allGesturesEnabled");
        if(allGesturesEnabled != null) mUiSettings.setAllGesturesEnabled(allGesturesEnabled);

        Boolean zoomControlsEnabled = json.getBoolean("zoomControlsEnabled");
        if(zoomControlsEnabled == null) zoomControlsEnabled = false;
        mUiSettings.setZoomControlsEnabled(zoomControlsEnabled);

        //地图缩放
        if(json.containsKey("zoomLevel")){
            // zoomTo is absolute; a later cameraUpdate or drawPolyline call can change the level
            // again.
            float level = json.getFloatValue("zoomLevel");
            getHostView().getMap().moveCamera(CameraUpdateFactory.zoomTo(level));
        }

        //用户自定义定位小蓝点
        if(json.containsKey("userLocation")){
            JSONObject userLocation = json.getJSONObject("userLocation");
            // When userLocation is present its "show" flag is required, since the value is
            // unboxed; false turns the location layer off.
            if(userLocation.getBoolean("show")){
                MyLocationStyle myLocationStyle = new MyLocationStyle();
                // A missing myLocationType falls back to type 4.
                Integer myLocationType = userLocation.getInteger("myLocationType");
                myLocationStyle.myLocationType(myLocationType == null ? 4 : myLocationType);

                Boolean showMyLocation = userLocation.getBoolean("showMyLocation");
                myLocationStyle.showMyLocation(showMyLocation == null ? true : showMyLocation);

                if(userLocation.containsKey("icon")){
                    // 使用Base64解码器解码
                    String base64Str = userLocation.getString("icon");
                    // Decodes the text after "base64,". If that marker is missing, indexOf returns
                    // -1 and decoding starts at index 6 (-1 + 7).
                    String PREFIX = "base64,";
                    int start = base64Str.indexOf(PREFIX);
                    byte[] decodedBytes = Base64.decode(base64Str.substring(start + PREFIX.length()),Base64.NO_WRAP);
                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(decodedBitmap));
                }
                myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
                // The interval is read from the top-level option, not from userLocation, and
                // defaults to 2000 ms.
                Integer interval = json.getInteger("interval");
                myLocationStyle.interval(interval == null ? 2000 : interval);// 设置连续定位模式下的定位间隔
                //假设需要完全透明，可以使用ARGB的方法
                myLocationStyle.strokeColor(Color.argb(0x00, 0, 0, 0xFF));  // 设置圆形的边框颜色，完全透明
                myLocationStyle.radiusFillColor(Color.argb(0x00, 0, 0, 0xFF));  // 设置圆形的填充颜色，完全透明
                aMap.setMyLocationStyle(myLocationStyle);
                // With the layer on, location fixes reach the listener set in
                // initComponentHostView, which emits events and redraws the pulse circle.
                aMap.setMyLocationEnabled(true);
            }else{
                aMap.setMyLocationEnabled(false);
            }

        }

        //自定义地图样式
        if(json.containsKey("customStyle")){
            JSONObject customStyle = json.getJSONObject("customStyle");
            // "enable" is required when customStyle is present, because it is unboxed into a
            // boolean.
            boolean styleEnable = customStyle.getBoolean("enable");
            CustomMapStyleOptions styleOptions = new CustomMapStyleOptions();
            styleOptions.setEnable(styleEnable);
            if(customStyle.containsKey("styleId")){
                styleOptions.setStyleId(customStyle.getString("styleId"));
            }
            getHostView().getMap().setCustomMapStyle(styleOptions);
        }



        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("option", json);
        params.put("detail", param);
        // The event detail is {"option": json}, echoing the applied option.
        fireEvent("onOption", params);
    }

    /**
     * Saves a square PNG crop of the map to "path". The crop is width x width, starting at x 0 and
     * y = (height - width)/2 - scrollBy. On a 1080x2340 screen with scrollBy 300 this is y = 630 -
     * 300 = 330. The result is reported through the callback.
     */
    @UniJSMethod(uiThread = true)
    public void takeMapScreenshot(JSONObject json, final UniJSCallback callback){
        // 获取前端传递的路径和质量参数
        final String path = json.getString("path");
        Integer _quality = json.getInteger("quality");

        // Storing the 300 fallback in the field means later crops also use it until cameraUpdate
        // or drawPolyline sets a value.
        if(scrollBy == null) scrollBy = 300;
        int x = 0;
        int y = (height-width)/2 - scrollBy;
        Log.i(TAG,"x,y：" + x + "," + y);

        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                // 当不能完成截屏的时候，此方法回调，bitmap为null。

            }
            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                // 当地图渲染完毕之后， 此方法回调，bitmap为具体的截屏图。

                // 检查Bitmap是否为null，避免因bitmap为空而导致的崩溃。
                if (bitmap == null) {
                    // A null bitmap returns without invoking the callback.
                    return;
                }

                //此时bitmap不为空，执行下面的步骤
                FileOutputStream fos;
                Bitmap croppedBitmap;
                try {
                    fos = new FileOutputStream(path);
                    // createBitmap fails if y is negative or if y + width runs past the bitmap's
                    // height.
                    croppedBitmap = Bitmap.createBitmap(bitmap, 0, y, width, width);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    JSONObject error = new JSONObject();
                    error.put("status", -1);
                    error.put("msg", "FileNotFoundException: " + e.getMessage());
                    callback.invoke(error);
                    return;
                }
                try {
                    // PNG is lossless, so the quality value does not change the output.
                    boolean isSuccess = croppedBitmap.compress(Bitmap.CompressFormat.PNG, _quality, fos);
                    if (isSuccess) {
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                JSONObject result = new JSONObject();
                // A non-zero status counts as rendered. Status 0 still writes the file but reports
                // -1.
                if (status != 0) {
                    result.put("status", 0);
                    result.put("msg", "地图渲染完成");

                    result.put("path", path);
                    Log.i(TAG,"截屏返回："+JSON.toJSONString(result));
                } else {
                    result.put("status", -1);
                    result.put("msg", "地图未渲染完成");
                }
                // 执行回调
                callback.invoke(result);
            }
        });
    }

    /**
     * Same crop and save as takeMapScreenshot, then the file is uploaded. It fetches temporary
     * credentials from StsTokenUrl, uploads to OSS and returns the object URL as "trackImgUrl".
     * Token and upload callbacks arrive on background threads, and each failure step reports
     * status -1 with a message.
     */
    @UniJSMethod(uiThread = true)
    public void takeMapScreenshotV2(JSONObject json, final UniJSCallback callback) {
        final String path = json.getString("path");
        Integer _quality = json.getInteger("quality");

        if (scrollBy == null) scrollBy = 300;
        int x = 0;
        int y = (height - width) / 2 - scrollBy;
        Log.i(TAG, "x,y：" + x + "," + y);

        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                // 地图渲染未完成时调用
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                // 地图渲染完毕时调用
                if (bitmap == null) {
                    return;
                }

                FileOutputStream fos;
                Bitmap croppedBitmap;
                try {
                    fos = new FileOutputStream(path);
                    croppedBitmap = Bitmap.createBitmap(bitmap, 0, y, width, width);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "FileNotFoundException: " + e.getMessage());
                    // 错误处理
                    JSONObject error = new JSONObject();
                    error.put("status", -1);
                    error.put("msg", "FileNotFoundException: " + e.getMessage());
                    callback.invoke(error);
                    return;
                }
                try {
                    boolean isSuccess = croppedBitmap.compress(Bitmap.CompressFormat.PNG, _quality, fos);
                    if (isSuccess) {
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "IOException: " + e.getMessage());
                    // 错误处理
                    JSONObject error = new JSONObject();
                    error.put("status", -1);
                    error.put("msg", "IOException: " + e.getMessage());
                    callback.invoke(error);
                }

                // 上传图片到阿里云 OSS
                processScreenShot(status);
            }

            // Runs after the file has been written, since the uploader reads it back from path.
            private void processScreenShot(int status){
                // 获取 STS 令牌
                HttpUrl.Builder urlBuilder = HttpUrl.parse(StsTokenUrl).newBuilder();
                // The request carries a fixed sessionName parameter alongside the base URL.
                urlBuilder.addQueryParameter("sessionName", "activity");
                String finalUrl = urlBuilder.build().toString(); // 生成带有查询参数的最终 URL
                Request request = new Request.Builder()
                        .url(finalUrl)
                        .build();

                // A new client is built on every call; enqueue runs the request and its callback
                // off the calling thread.
                OkHttpClient client = new OkHttpClient();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "Request failed: " + e.getMessage());
                        // 错误处理
                        JSONObject error = new JSONObject();
                        error.put("status", -1);
                        error.put("msg", "Network error: " + e.getMessage());
                        callback.invoke(error);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body once and closes it.
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                JSONObject jsonResponse = JSON.parseObject(response.body().string());
                                // getIntValue returns 0 for a missing errno, so a reply without
                                // one is treated as success.
                                int errno = jsonResponse.getIntValue("errno");
                                if (errno == 0) {
                                    // The "data" object is mapped onto STSTokenResponse, which
                                    // provides the three credential strings.
                                    STSTokenResponse stsTokenResponse = jsonResponse.getObject("data", STSTokenResponse.class);
                                    uploadScreenShot(stsTokenResponse, status);
                                } else {
                                    JSONObject error = new JSONObject();
                                    error.put("status", -1);
                                    error.put("msg", "Failed to get STS token: errno " + errno);
                                    callback.invoke(error);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Failed to parse STS token response: " + response.message());
                                // 错误处理
                                JSONObject error = new JSONObject();
                                error.put("status", -1);
                                error.put("msg", "Failed to parse STS token response");
                                callback.invoke(error);
                            }
                        } else {
                            // This branch never reads the body, so the response is closed
                            // explicitly.
                            response.close();
                            Log.e(TAG, "Failed to get STS token: " + response.message());
                            // 错误处理
                            JSONObject error = new JSONObject();
                            error.put("status", -1);
                            error.put("msg", "Failed to get STS token: " + response.message());
                            callback.invoke(error);
                        }
                    }
                });
            }


            // The uploader is built per upload with the just-fetched temporary credentials.
            private void uploadScreenShot(STSTokenResponse stsTokenResponse, int status) {
                OSSUploader uploader = new OSSUploader(
                        mContext,
                        OssEndpoint, // OSS 服务地址
                        "example-bucket", // OSS 存储空间名称
                        stsTokenResponse.getAccessKeyId(),
                        stsTokenResponse.getAccessKeySecret(),
                        stsTokenResponse.getSecurityToken()
                );

                String filePath = path; // 截屏图片的本地路径
                // A random UUID gives each screenshot its own object key under uploads/track/.
                String fileName = "uploads/track/" + UUID.randomUUID().toString() + ".png"; // 截屏图片的OSS路径
                uploader.uploadFile(fileName, filePath, new OSSUploader.OSSUploadCallback() {
                    @Override
                    public void onSuccess(String url) {
                        JSONObject result = new JSONObject();
                        // The render status captured at screenshot time decides success, even
                        // though the upload itself succeeded.
                        if (status != 0) {
                            result.put("status", 0);
                            result.put("msg", "地图渲染完成");
                            result.put("path", path);
                            result.put("trackImgUrl", url);
                            Log.i(TAG, "截屏返回：" + JSON.toJSONString(result));
                        } else {
                            result.put("status", -1);
                            result.put("msg", "地图未渲染完成");
                        }
                        // 执行回调
                        callback.invoke(result);
                    }

                    @Override
                    public void onFailure(String error) {
                        JSONObject result = new JSONObject();
                        result.put("status", -1);
                        result.put("msg", "上传到OSS失败：" + error);
                        // 执行回调
                        callback.invoke(result);
                    }
                });
            }
        });
    }



    /**
     * Sets an absolute zoom level from "level" through the aMap field, so setOption must have run
     * first.
     */
    @UniJSMethod
    public void zoomTo(JSONObject json){
        CameraUpdate cameraUpdate3 = CameraUpdateFactory.zoomTo(json.getFloat("level"));
        aMap.moveCamera(cameraUpdate3);
    }

    /**
     * Builds the MapView and records the screen size, context and sensor helper. It also registers
     * the load, marker-click, camera, location and touch listeners that turn map callbacks into
     * page events.
     */
    @Override
    protected MapView initComponentHostView(Context context) {
        Log.i(TAG, "initComponentHostView");
        // The privacy consent flags are set before any MapView is constructed.
        MapsInitializer.updatePrivacyShow(context, true, true);
        MapsInitializer.updatePrivacyAgree(context, true);
        MapView mapView = new MapView(context);

        // 获取屏幕宽度和高度
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        // A quarter of the screen height; it is only logged here.
        scrollHeight = height/4;
        Log.i(TAG,"屏幕宽度和高度、位移: " + width + "," + height + "," + scrollHeight);

        this.mContext = context;
        // 初始化SensorEventHelper
        sensorEventHelper = new SensorEventHelper(context);
        // Registered without a marker; the helper rotates nothing until addCurrentPositionMarker
        // attaches one.
        sensorEventHelper.registerSensorListener();
        Log.i(TAG, "initComponentHostView 注册方向监听完成");

        // Fires "mapLoaded" with detail {"mapLoaded": "success"} once the map has finished
        // loading.
        mapView.getMap().addOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Map<String, Object> params = new HashMap<String, Object>();
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("mapLoaded", "success");
                params.put("detail", param);
                fireEvent("mapLoaded",params);
            }
        });


        // Toggles "selected" in the stored option JSON; the first click sets it to true. The
        // stored object itself is changed, so the state carries over between clicks.
        AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only markers whose AMap id is a key in markers produce an event; other clicks
                // are still consumed.
                if(markers.containsKey(marker.getId())){
                    JSONObject option = markers.get(marker.getId());
                    boolean selectedValue = true;
                    if(option.containsKey("selected")){
                        boolean currentSelected = option.getBoolean("selected");
                        // 反转状态
                        selectedValue = !currentSelected;
                    }
                    // 更新状态
                    option.put("selected", selectedValue);
                    Map<String, Object> params = new HashMap<String, Object>();
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("markerSelectedChange", "success");
                    param.put("options",option);
                    // The page receives selected as the string "true" or "false", not as a
                    // boolean.
                    param.put("selected",selectedValue ? "true" : "false");
                    params.put("detail", param);
                    fireEvent("markerSelectedChange",params);
                }
                // Returning true tells AMap the click was handled.
                return true;
            }
        };

        // Recomputes the pulse radius on every camera change, so the circle keeps about the same
        // screen size. At zoom 18 the radius is 2^2 * 3 = 12 m.
        AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // 当地图视图发生变化时触发
                // 根据当前的缩放级别计算半径
                BASE_RADIUS = (float) Math.pow(2, 20 - cameraPosition.zoom) * 3;
                // 更新圆的半径
                if (circle != null) {
                    // The static radius is written first, so circles created by later location
                    // fixes start at the new size.
                    circle.setRadius(BASE_RADIUS);
                }
                // The pulse goes on from the new radius.
                if (mTimerTask != null) {
                    mTimerTask.startRadius = BASE_RADIUS;
                }
                Map<String, Object> params = new HashMap<String, Object>();
                // The raw CameraPosition object is passed as the event detail.
                params.put("detail", cameraPosition);
                fireEvent("cameraChange",params);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // 当地图视图变化结束时触发
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("detail", cameraPosition);
                fireEvent("cameraChangeFinish",params);
            }
        };

        // 设置监听器以获取位置更新
        AMap.OnMyLocationChangeListener myLocationChangeListener = new AMap.OnMyLocationChangeListener() {
            // Forwards every fix as "onMyLocationChange", then draws a new pulsing circle unless
            // userLocation.showCircle is false. A missing flag counts as true. Each fix replaces
            // the previous circle and restarts the pulse.
            @Override
            public void onMyLocationChange(Location location) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("detail", LocationManager.getLocationResult(location));
                fireEvent("onMyLocationChange",params);

                // _option is set by setOption, which also enables the location layer, so this
                // listener runs only after an option has been applied.
                JSONObject userLocation = _option.getJSONObject("userLocation");
                if(userLocation == null) return;

                Boolean showCircle = userLocation.getBoolean("showCircle");
                if(showCircle == null) showCircle = true;
                if(!showCircle) return;

                // 创建一个新的圆圈
                CircleOptions circleOptions = new CircleOptions()
                        .center(new LatLng(location.getLatitude(), location.getLongitude()))
                        .radius(BASE_RADIUS) // 半径，单位为米
                        .fillColor(Color.argb(10, 1, 1, 1))
                        .strokeColor(Color.argb(10, 1, 1, 1)) // 探测区域边框
                        .strokeWidth(0); // 边框宽度

                // 在地图上添加新的圆圈，并移除之前的圆圈
                Circle newCircle = getHostView().getMap().addCircle(circleOptions);
                // Scalecircle removes the previous circle and restarts the Timer task on this one.
                Scalecircle(newCircle);
            }

        };


        AMap.OnMapTouchListener onTouch = new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                Map<String, Object> params = new HashMap<String, Object>();
                // The raw MotionEvent is passed as the event detail.
                params.put("detail", motionEvent);
                fireEvent("touch", params);
            }
        };

        mapView.getMap().setOnMarkerClickListener(markerClickListener);
        mapView.getMap().setOnCameraChangeListener(cameraChangeListener);
        mapView.getMap().setOnMyLocationChangeListener(myLocationChangeListener);
        mapView.getMap().setOnMapTouchListener(onTouch);
        // MapView requires onCreate before use; the empty Bundle means no saved map state is
        // restored.
        mapView.onCreate(new Bundle());

        return mapView;
    }
    @Override
    protected void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
    }

    /**
     * Resumes the map and re-registers the sensor helper only if it still exists.
     */
    @Override
    public void onActivityResume() {
        Log.i(TAG, "onActivityResume");
        super.onActivityResume();
        getHostView().onResume();

        if (sensorEventHelper != null) {
            sensorEventHelper.registerSensorListener();
        }
    }

    /**
     * Unregisters and drops the sensor helper before pausing the map; the rotation marker is
     * detached so the helper no longer refers to it.
     */
    @Override
    public void onActivityPause() {
        Log.i(TAG, "onActivityPause");
        super.onActivityPause();

        if (sensorEventHelper != null) {
            sensorEventHelper.unRegisterSensorListener();
            sensorEventHelper.setCurrentMarker(null);
            sensorEventHelper = null;
        }
        getHostView().onPause();
    }

    /**
     * Builds bounds covering every point. A null list gives a builder with no points included.
     */
    private LatLngBounds getBounds(List<LatLng> pointList) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (pointList == null) {
            return b.build();
        }

        for (int i = 0; i < pointList.size(); i++) {
            b.include(pointList.get(i));
        }
        return b.build();
    }
    @Override
    public void onActivityDestroy() {
        Log.i(TAG, "onActivityDestroy");
        super.onActivityDestroy();

        if (sensorEventHelper != null) {
            sensorEventHelper.unRegisterSensorListener();
            sensorEventHelper.setCurrentMarker(null);
            sensorEventHelper = null;
        }
        // Stops every pulse task; after this a call to Scalecircle would throw, since a cancelled
        // Timer cannot schedule new tasks.
        timer.cancel();

        // The MapView is destroyed last, after the sensor helper and the Timer are stopped.
        getHostView().onDestroy();
    }

}
