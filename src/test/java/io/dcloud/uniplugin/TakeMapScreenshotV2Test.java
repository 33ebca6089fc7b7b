/*
 * Checks the map screenshot upload against the host's local app server in three cases. These are a
 * successful upload, a failed token fetch after the server is stopped, and a token service that
 * answers with an error number. After each screenshot call, the script awaits the nth screenshot
 * callback, and last picks the data of the latest one.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.HostExample;

@RunWith(RobolectricTestRunner.class)
public class TakeMapScreenshotV2Test {
    /**
     * Overwrites data with each screenshot callback's data, so it returns the latest one, or null
     * if none was printed.
     */
    private static JSONObject last(HostExample host) {
        JSONObject data = null;
        for (JSONObject line : host.out) {
            data = "KAMapComponent.takeMapScreenshotV2".equals(line.getString("callback")) ? line.getJSONObject("data") : data;
        }
        return data;
    }

    /** The saved square goes up with a fresh token and its key comes back; with the server down the token fetch fails. */
    @Test
    public void uploadsScreenshotAndReportsServerDown() throws Exception {
        File file = File.createTempFile("shot", ".png");
        // Backslashes become slashes so the path fits inside the JSON string and matches the path
        // the callback reports.
        String shot = "{call:'KAMapComponent.takeMapScreenshotV2',args:{path:'" + file.getPath().replace('\\', '/') + "',quality:100}}";
        HostExample host = new HostExample();
        // The option prop and idle step set up the map component before cameraUpdate frames two
        // points; the await step holds the run until the screenshot callback arrives.
        host.run(JSON.parseArray("[{prop:'option',value:{}},{idle:0},{server:'start'},{call:'KAMapComponent.cameraUpdate',args:{locations:["
                + "{latitude:39.9,longitude:116.4},{latitude:39.91,longitude:116.42}]}}," + shot
                + ",{await:'KAMapComponent.takeMapScreenshotV2'}]"));
        JSONObject ok = last(host);
        assertEquals(0, ok.getIntValue("status"));
        assertEquals(file.getPath().replace('\\', '/'), ok.getString("path"));
        assertTrue(ok.getString("trackImgUrl").startsWith("uploads/track/"));
        // The uploaded object is stored under the bucket name plus the returned key, and must
        // equal the saved file byte for byte.
        assertArrayEquals(Files.readAllBytes(file.toPath()), host.appServer.objects.get("example-bucket/" + ok.getString("trackImgUrl")));

        // count:2 waits for the second screenshot callback overall, because host.out still holds
        // the first run's lines.
        host.run(JSON.parseArray("[{server:'stop'}," + shot + ",{await:'KAMapComponent.takeMapScreenshotV2',count:2}]"));
        JSONObject down = last(host);
        assertEquals(-1, down.getIntValue("status"));
        assertTrue(down.getString("msg"), down.getString("msg").startsWith("Network error: "));

        // a token service that answers with an error number
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"errno\":1001,\"errmsg\":\"no token\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        // Assigning the static token URL sends the next screenshot's token fetch to the refusing
        // server.
        KAMapComponent.StsTokenUrl = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/token";
        host.run(JSON.parseArray("[" + shot + ",{await:'KAMapComponent.takeMapScreenshotV2',count:3}]"));
        // The server is stopped with no delay, but only after the third callback has arrived.
        refusing.stop(0);
        assertEquals(JSON.parseObject("{status:-1,msg:'Failed to get STS token: errno 1001'}"), last(host));
    }
}
