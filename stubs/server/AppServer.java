package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in, on a free loopback port, for the app's STS token service and for Alibaba OSS.
 * GET TOKEN_PATH issues fresh random credentials as {errno:0, data:{accessKeyId, accessKeySecret,
 * securityToken}}. A PUT to /bucket/key is kept by bucket and key (200) when it carries a token this
 * server issued ("x-oss-security-token") signed with that token's secret ("Authorization: OSS
 * accessKeyId:Base64(HMAC-SHA1(secret, "PUT\n/bucket/key"))"); any other PUT gets 403.
 */
public class AppServer {
    public static final String TOKEN_PATH = "/mobile/api/h5/home/getALiYunOSSToken";
    private final SecureRandom random = new SecureRandom();
    /** securityToken to {accessKeyId, accessKeySecret} */
    private final Map<String, String[]> issued = new ConcurrentHashMap<>();
    /** "bucket/key" to the object's bytes */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final HttpServer http;

    public AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] reply = new byte[0];
        int status = 404;
        if ("GET".equals(method) && TOKEN_PATH.equals(path)) {
            JSONObject data = new JSONObject();
            data.put("accessKeyId", fresh());
            data.put("accessKeySecret", fresh());
            data.put("securityToken", fresh());
            issued.put(data.getString("securityToken"), new String[]{data.getString("accessKeyId"), data.getString("accessKeySecret")});
            JSONObject json = new JSONObject();
            json.put("errno", 0);
            json.put("data", data);
            reply = json.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            status = 200;
        } else if ("PUT".equals(method) && path.indexOf('/', 1) > 1) {
            String[] credentials = issued.get(String.valueOf(exchange.getRequestHeaders().getFirst("x-oss-security-token")));
            // A refused PUT gets an empty 403 here, where OSS replies with an XML error body.
            status = 403;
            // The signed string here is only the verb, a newline and the path, unlike Alibaba OSS,
            // whose V1 signature also covers Content-MD5, Content-Type, Date and the canonicalized
            // x-oss- headers such as the security token, so a client signing the full OSS string
            // is refused here.
            if (credentials != null && ("OSS " + credentials[0] + ":" + sign(credentials[1], "PUT\n" + path))
                    .equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                objects.put(path.substring(1), body);
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String fresh() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
