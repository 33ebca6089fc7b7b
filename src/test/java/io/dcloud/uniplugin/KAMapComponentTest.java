/*
 * Exercises KAMapComponent end to end under Robolectric. Each test feeds HostExample a JSON script
 * of property sets, calls, taps, sensor and GPS events, lifecycle changes and idle steps. It then
 * checks the events, callback results and map snapshots collected in host.out. JUnit builds a new
 * instance, and so a new host, for every test.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.Circle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import host.HostExample;

@RunWith(RobolectricTestRunner.class)
public class KAMapComponentTest {
    private final HostExample host;

    public KAMapComponentTest() throws Exception {
        host = new HostExample();
    }

    /**
     * Event lines carry their payload under params.detail; only lines whose event name matches are
     * returned, in output order.
     */
    private List<JSONObject> events(String type) {
        return host.out.stream().filter(l -> type.equals(l.getString("event")))
                .map(l -> l.getJSONObject("params").getJSONObject("detail")).collect(Collectors.toList());
    }

    private JSONObject map() {
        // Only lines with a 'map' key are snapshots, as the {map:true} steps in the scripts
        // request; this returns the latest one.
        List<JSONObject> maps = host.out.stream().filter(l -> l.containsKey("map")).collect(Collectors.toList());
        return maps.get(maps.size() - 1);
    }

    private void run(String steps) throws Exception {
        // Every script starts with the same option, a centerCoordinate at 39.9, 116.4 and an idle
        // step; calling run twice on one host sends them again.
        host.run(JSON.parseArray("[{prop:'option',value:{zoomLevel:16,userLocation:{show:true},customStyle:{enable:false}}},"
                + "{call:'KAMapComponent.centerCoordinate',args:{latitude:39.9,longitude:116.4}},{idle:0}," + steps + "]"));
    }

    /** The map loads, the option is echoed, and each tap on a marker toggles its selection; a touch elsewhere selects none. */
    @Test
    public void markerTapsToggleSelection() throws Exception {
        run("{call:'KAMapComponent.addMarker',args:{latitude:39.9,longitude:116.4}},"
                + "{call:'KAMapComponent.addMarker',args:{latitude:39.901,longitude:116.401}},"
                + "{tap:{marker:0}},{tap:{marker:1}},{tap:{marker:1}},{tap:{x:5,y:5}}");
        assertEquals(1, events("mapLoaded").size());
        assertEquals(16, events("onOption").get(0).getJSONObject("option").getIntValue("zoomLevel"));
        // Each addMarker call answers on its own callback line with data true.
        assertEquals(2, host.out.stream().filter(l -> "KAMapComponent.addMarker".equals(l.getString("callback"))
                && Boolean.TRUE.equals(l.get("data"))).count());
        List<JSONObject> selected = events("markerSelectedChange");
        assertEquals(3, selected.size());
        assertEquals(39.9, selected.get(0).getJSONObject("options").getDoubleValue("latitude"), 0);
        // Marker 0 is selected, then marker 1 is selected and tapped again to deselect it, giving
        // true, true, false.
        assertEquals("[true, true, false]", selected.stream().map(d -> d.getString("selected")).collect(Collectors.toList()).toString());
        // Four taps give eight touch events, two per tap.
        assertEquals(8, events("touch").size());
    }

    /** isRotate turns the marker with the device (also after a pause), a pause stops turning, lastMarkerId removes the old one. */
    @Test
    public void currentPositionMarkerTurnsAndReplaces() throws Exception {
        // Type 3 is Sensor.TYPE_ORIENTATION. A pause and resume come before the marker is added,
        // then a 90° reading while resumed and a 0° reading after a second pause.
        run("{addSensor:3},{lifecycle:'onActivityPause'},{lifecycle:'onActivityResume'},"
                + "{call:'KAMapComponent.addCurrentPositionMarker',args:{id:'me',latitude:39.9,longitude:116.4,isRotate:true}},"
                + "{sensor:{type:3,values:[90,0,0]}},{lifecycle:'onActivityPause'},{sensor:{type:3,values:[0,0,0]}},{map:true},"
                + "{call:'KAMapComponent.addCurrentPositionMarker',args:{id:'me2',latitude:39.9,longitude:116.4,lastMarkerId:'me'}},{map:true}");
        JSONArray before = host.out.stream().filter(l -> l.containsKey("map")).findFirst().get().getJSONArray("markers");
        // The first snapshot, taken after the paused 0° reading, still shows (360 - 90) % 360 =
        // 270, so the paused reading did not turn the marker.
        assertEquals(270, before.getJSONObject(0).getIntValue("rotateAngle"));
        JSONArray after = map().getJSONArray("markers");
        // lastMarkerId 'me' removed the first marker, leaving only 'me2'.
        assertEquals(1, after.size());
        assertEquals("me2", after.getJSONObject(0).getString("object"));
    }

    /** States 1,1,2,2,1 draw three lines, the paused one dotted; clearPolyline removes them. */
    @Test
    public void drawPolyline3SplitsByPause() throws Exception {
        run("{call:'KAMapComponent.drawPolyline3',args:{width:5,processColor:'#00FF00',pausedColor:'#999999',locations:["
                + "{latitude:39.90,longitude:116.40,state:1},{latitude:39.91,longitude:116.41,state:1},"
                + "{latitude:39.92,longitude:116.42,state:2},{latitude:39.93,longitude:116.43,state:2},"
                + "{latitude:39.94,longitude:116.44,state:1}]}},{map:true}");
        JSONArray lines = map().getJSONArray("polylines");
        // The runs split where the state changes: two points in state 1, two in state 2, one in
        // state 1.
        assertEquals("[2, 2, 1]", lines.stream().map(l -> ((JSONObject) l).getJSONArray("points").size()).collect(Collectors.toList()).toString());
        assertEquals("[false, true, false]", lines.stream().map(l -> ((JSONObject) l).getBoolean("dottedLine")).collect(Collectors.toList()).toString());
        // A second run on the same host, so the clear acts on the lines drawn above.
        run("{call:'KAMapComponent.clearPolyline',args:{}},{map:true}");
        assertTrue(map().getJSONArray("polylines").isEmpty());
    }

    /** cameraUpdate centres on the points at the zoom that fits them in a screen-wide square; zoomTo sets the zoom. */
    @Test
    public void cameraMovesFireEvents() throws Exception {
        run("{call:'KAMapComponent.cameraUpdate',args:{locations:[{latitude:0,longitude:0},{latitude:0,longitude:0.1}],scollByPx:0}},"
                + "{call:'KAMapComponent.zoomTo',args:{level:15}}");
        List<JSONObject> moves = events("cameraChange");
        // Five camera moves in total, each finished once; index 2 is the fit from cameraUpdate and
        // index 4 the zoomTo.
        assertEquals(5, moves.size());
        assertEquals(5, events("cameraChangeFinish").size());
        JSONObject fit = moves.get(2);
        // The fit centres on the midpoint of longitudes 0 and 0.1, and the expected zoom below
        // works out to log2(15187.5), about 13.89.
        assertEquals(0.05, fit.getJSONObject("target").getDoubleValue("longitude"), 1e-9);
        // 0.1 degrees is 1080 px wide (the screen width) at the zoom where 256 * 2^zoom * 0.1 / 360 = 1080
        assertEquals(Math.log(1080 * 3600 / 256.0) / Math.log(2), fit.getDoubleValue("zoom"), 1e-4);
        assertEquals(15, moves.get(4).getFloatValue("zoom"), 0);
    }

    /** A GPS fix reaches the page with a circle around it; while paused none does. */
    @Test
    public void myLocationFollowsGpsUntilPaused() throws Exception {
        run("{gps:{latitude:39.91,longitude:116.42}},{map:true},{lifecycle:'onActivityPause'},{idle:3000},"
                + "{gps:{latitude:39.92,longitude:116.42}}");
        List<JSONObject> fixes = events("onMyLocationChange");
        // The second fix arrives 3 s into the pause and produces no onMyLocationChange, so only
        // the 39.91 fix is counted.
        assertEquals(1, fixes.size());
        assertEquals(39.91, fixes.get(0).getDoubleValue("latitude"), 0);
        // The circle around the user is centred on that same fix.
        assertEquals(39.91, map().getJSONArray("circles").getJSONObject(0).getJSONObject("center").getDoubleValue("latitude"), 0);
    }

    /** The circle's pulse stops when the component is destroyed. */
    @Test
    public void pulseStopsWithTheComponent() throws Exception {
        run("{gps:{latitude:39.91,longitude:116.42}},{lifecycle:'onActivityDestroy'},{wait:50}");
        Field field = KAMapComponent.class.getDeclaredField("circle");
        field.setAccessible(true);
        // Reads the component's private circle field by reflection, from the instance kept in the
        // host's plugin map.
        Circle circle = (Circle) field.get(host.plugins.get("KAMapComponent"));
        double radius = circle.getRadius();
        // The radius is recorded after destroy and a 50 ms wait; further idle and wait steps must
        // leave it unchanged.
        host.run(JSON.parseArray("[{idle:500},{wait:200}]"));
        assertEquals(radius, circle.getRadius(), 0);
    }

    /** The screenshot is cropped to the screen-wide square and written as a PNG at path. */
    @Test
    public void takeMapScreenshotWritesSquarePng() throws Exception {
        File path = File.createTempFile("shot", ".png");
        run("{call:'KAMapComponent.cameraUpdate',args:{locations:[{latitude:0,longitude:0}],scollByPx:0}},"
                + "{call:'KAMapComponent.takeMapScreenshot',args:{path:'" + path.getPath().replace('\\', '/') + "',quality:100}},{idle:0}");
        JSONObject result = host.out.get(host.out.size() - 1).getJSONObject("data");
        assertEquals(0, result.getIntValue("status"));
        assertEquals(path.getPath().replace('\\', '/'), result.getString("path"));
        BitmapFactory.Options png = new BitmapFactory.Options();
        // Only the bounds are decoded, giving the PNG's width and height without loading pixels.
        png.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path.getPath(), png);
        int width = host.activity.getResources().getDisplayMetrics().widthPixels;
        assertArrayEquals(new int[] {width, width}, new int[] {png.outWidth, png.outHeight});
        // The target's parent is the temp file itself, a regular file, so the write cannot succeed
        // and status is -1.
        host.run(JSON.parseArray("[{call:'KAMapComponent.takeMapScreenshot',args:{path:'" + path.getPath().replace('\\', '/') + "/no/shot.png',quality:100}},{idle:0}]"));
        assertEquals(-1, host.out.get(host.out.size() - 1).getJSONObject("data").getIntValue("status"));
    }

    /** drawPolyline keeps one line, replaced on each call, and bound=1 frames it; drawPolyline2 lines stay until clearPolyline, which leaves drawPolyline's. */
    @Test
    public void drawPolylineReplacesItsLineAndDrawPolyline2Keeps() throws Exception {
        String points = "points:[{latitude:0,longitude:0},{latitude:0,longitude:0.1}],colorList:['#FF0000','#00FF00'],width:4";
        run("{call:'KAMapComponent.drawPolyline',args:{" + points + "}},{call:'KAMapComponent.drawPolyline',args:{" + points + ",bound:1,scollByPx:0}},"
                + "{call:'KAMapComponent.drawPolyline2',args:{" + points + ",dottedLine:true,dottedLineType:1}},{map:true},"
                + "{call:'KAMapComponent.clearPolyline',args:{}},{map:true}");
        List<JSONObject> maps = host.out.stream().filter(l -> l.containsKey("map")).collect(Collectors.toList());
        // The second drawPolyline replaced the first, so the two lines are its one line and
        // drawPolyline2's dotted line.
        assertEquals(2, maps.get(0).getJSONArray("polylines").size());
        // bound:1 moved the camera to the midpoint of the two points.
        assertEquals(0.05, maps.get(0).getJSONObject("camera").getJSONObject("target").getDoubleValue("longitude"), 1e-9);
        JSONArray left = map().getJSONArray("polylines");
        assertEquals(1, left.size());
        // dottedLine false marks the survivor as drawPolyline's line rather than the dotted
        // drawPolyline2 one.
        assertEquals(false, left.getJSONObject(0).getBoolean("dottedLine"));
    }

    @Test
    public void splitAndSampleSize() {
        // Consecutive items with the same result of the condition form one run, and the runs keep
        // input order.
        JSONArray runs = KAMapComponent.splitJSONArrayByPropertyCondition(JSON.parseArray("[{s:1},{s:1},{s:2},{s:2},{s:1}]"),
                "s", item -> item.getIntValue("s") == 2);
        assertEquals("[[{\"s\":1},{\"s\":1}],[{\"s\":2},{\"s\":2}],[{\"s\":1}]]", runs.toJSONString());
        // An empty input gives no runs.
        assertTrue(KAMapComponent.splitJSONArrayByPropertyCondition(new JSONArray(), "s", item -> true).isEmpty());
        // Only outWidth and outHeight are set, as a bounds-only decode would leave them.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        assertEquals(3, KAMapComponent.calculateInSampleSize(options, 1000, 1000));
        assertEquals(1, KAMapComponent.calculateInSampleSize(options, 4000, 3000));
    }
}
