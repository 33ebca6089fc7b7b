/*
 * Runs OSS uploads against the host's local app server. The first test uploads bytes and a file
 * through host script steps, then checks each output and the bytes the server stored. The second
 * builds an OSSUploader with credentials the server never issued, then uses one after the server
 * stops, and checks which callback fires.
 */
package io.dcloud.uniplugin.util.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.HostExample;
import io.dcloud.uniplugin.KAMapComponent;

@RunWith(RobolectricTestRunner.class)
public class OSSUploaderTest {
    /**
     * Records what the last callback delivered, so each test can assert that only one of url and
     * error was set.
     */
    private static class Result implements OSSUploader.OSSUploadCallback {
        String url;
        String error;

        @Override
        public void onSuccess(String response) {
            url = response;
        }

        @Override
        public void onFailure(String errorMessage) {
            error = errorMessage;
        }
    }

    /** Bytes give the object's URL, a file gives its key; the server holds what was sent. */
    @Test
    public void uploadsBytesAndFileWithIssuedToken() throws Exception {
        File file = File.createTempFile("shot", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        HostExample host = new HostExample();
        // Backslashes become slashes so a Windows temp path stays valid inside the quoted script
        // string.
        host.run(JSON.parseArray("[{server:'start'},{ossUpload:{name:'a/b.png',text:'png bytes'}},"
                + "{ossUpload:{name:'t/c.png',file:'" + file.getPath().replace('\\', '/') + "'}},"
                + "{ossUpload:{name:'t/none.png',file:'/no/such.png'}}]"));
        // The first output, from starting the server, reports the port that the object URL must
        // contain.
        int port = host.out.get(0).getIntValue("port");
        // A byte upload answers with the full object URL; the file upload on the next line answers
        // with its key only.
        assertEquals("https://example-bucket.127.0.0.1:" + port + "/a/b.png", host.out.get(1).getString("data"));
        assertEquals("t/c.png", host.out.get(2).getString("data"));
        assertEquals("File does not exist: /no/such.png", host.out.get(3).getString("error"));
        assertArrayEquals("png bytes".getBytes(StandardCharsets.UTF_8), host.appServer.objects.get("example-bucket/a/b.png"));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, host.appServer.objects.get("example-bucket/t/c.png"));
        // Only two objects are stored, so the missing file fails before any upload.
        assertEquals(2, host.appServer.objects.size());
        host.run(JSON.parseArray("[{server:'stop'}]"));
    }

    /** A token the server did not issue is refused (403, nothing kept); a stopped server is an exception. */
    @Test
    public void refusedTokenAndServerDownReachTheCallback() throws Exception {
        HostExample host = new HostExample();
        host.run(JSON.parseArray("[{server:'start'}]"));
        // Literal credentials the server never issued should make it refuse the upload with 403.
        OSSUploader foreign = new OSSUploader(host.activity, KAMapComponent.OssEndpoint, "example-bucket", "id", "secret", "token");
        Result refused = new Result();
        foreign.uploadFile("a/b.png", new byte[]{1}, refused);
        assertNull(refused.url);
        assertEquals("Upload failed with status code: 403", refused.error);
        assertTrue(host.appServer.objects.isEmpty());

        host.run(JSON.parseArray("[{server:'stop'}]"));
        Result down = new Result();
        new OSSUploader(host.activity, KAMapComponent.OssEndpoint, "example-bucket", "id", "secret", "token").uploadFile("a/b.png", new byte[]{1}, down);
        assertNull(down.url);
        // The exception text is passed as the assertion message, so a failure shows what the error
        // actually was.
        assertTrue(down.error, down.error.startsWith("Upload exception: "));
    }
}
