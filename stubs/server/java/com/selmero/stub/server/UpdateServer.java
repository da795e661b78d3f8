package com.selmero.stub.server;

import com.selmero.iot_libs.data.local.DeviceInfo;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.engine.security.CryptoUtils;
import com.selmero.iot_libs.engine.security.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the vendor's update server (not the real service), for tests and the start. It
 * listens on the loopback address and holds its own data: products (id, secret, device identity,
 * snVerify, mqttStatus) and their releases (the versions they update from, package file, notes,
 * policies) and SOTA apps (package, name, version, APK file) from {dataDir}/server.json, with the
 * package and APK files beside it. Every call it accepts is kept in {outDir} as one JSON line in
 * {kind}.jsonl (register, productSettingInfo, checkVersion, reportDownResult, reportUpgradeResult,
 * reportErrorLog with the file under logs/, notify, sota_packageNames, sota_checkVersion,
 * sota_report), read back with received(kind); registrations are reloaded from there at start.
 * Each call's timestamp and sign are checked with the SDK's own CryptoUtils and SignUtils; an
 * update is chosen by the version the device sends, an app when it is newer than the device's, their
 * size and MD5 computed from the file, which is served with Range. startBroker() runs the MQTT push
 * broker (Moquette, in memory) that publish() sends pushes through.
 * Answers follow the SDK (BaseRequest, ConfigWriter): 200 {"data": ...}, else a 4xx
 * {"code", "msg"} (8003: no new version). Run alone: main [dataDir [outDir [port]]].
 */
public class UpdateServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset BYTES = Charset.forName("ISO-8859-1");
    /**
     * Largest accepted gap between a request's timestamp (ms) and the server's clock.
     */
    private static final long WINDOW = 60 * 60 * 1000L;

    private final File dataDir;
    private final File outDir;
    private final JSONArray products;
    /**
     * Registrations by productId/mid.
     */
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private Server broker;
    private int brokerPort;
    /**
     * Topics some client subscribed to.
     */
    private final Set<String> topics = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Wait before each 8 KB of a package file (ms), so a test can catch a download in flight.
     */
    public volatile long filePace;

    public UpdateServer(File dataDir, File outDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        this.outDir = outDir;
        new File(outDir, "logs").mkdirs();
        products = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "server.json").toPath()), UTF8))
                .getJSONArray("products");
        for (JSONObject device : received("register")) {
            devices.put(device.getString("productId") + "/" + device.getString("mid"), device);
        }
    }

    /**
     * @param port 0 for any free port
     */
    public UpdateServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    /**
     * The base URL, as the SDK takes it from ro.fota.server.
     */
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        if (broker != null) {
            broker.stopServer();
        }
    }

    /**
     * Starts the MQTT broker on a free loopback port, without persistence.
     */
    public UpdateServer startBroker() throws IOException {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        // Moquette tells the bound port only later: take a free one
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            brokerPort = free.getLocalPort();
        }
        config.setProperty("port", String.valueOf(brokerPort));
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(config), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "topics";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                topics.add(msg.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        }));
        return this;
    }

    /**
     * The broker's URI, as the SDK takes it from ro.fota.mqtt.
     */
    public String brokerUri() {
        return "tcp://127.0.0.1:" + brokerPort;
    }

    /**
     * Sends a push (QoS 1) to the device's topic fota/{productId}/{deviceId} once the device has
     * subscribed to it; false if it has not within 10 s.
     */
    public boolean publish(String productId, String deviceId, String payload) throws InterruptedException {
        String topic = "fota/" + productId + "/" + deviceId;
        for (long end = System.currentTimeMillis() + 10000; !topics.contains(topic); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(payload.getBytes(UTF8))).build(), "update-server");
        return true;
    }

    /**
     * The calls of one kind accepted so far, oldest first: the request's fields plus productId and
     * deviceId (register adds deviceSecret; reportErrorLog's uploadFile is the stored copy).
     */
    public List<JSONObject> received(String kind) throws IOException, JSONException {
        List<JSONObject> list = new ArrayList<>();
        File file = new File(outDir, kind + ".jsonl");
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), UTF8)) {
                list.add(new JSONObject(line));
            }
        }
        return list;
    }

    private synchronized void record(String kind, JSONObject fields) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(outDir, kind + ".jsonl"), true)) {
            out.write((fields + "\n").getBytes(UTF8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getPath().substring(1).split("/");
            if ("GET".equals(ex.getRequestMethod()) && p.length == 2 && "files".equals(p[0])) {
                serveFile(ex, p[1]);
                return;
            }
            byte[] body = read(ex.getRequestBody());
            if (p.length == 2 && "obtainProduct".equals(p[1])) {
                obtainProduct(ex, new JSONObject(new String(body, UTF8)));
            } else if (p.length == 3 && "register".equals(p[2])) {
                register(ex, p[1], new JSONObject(new String(body, UTF8)));
            } else if (p.length == 5 && "product".equals(p[0])) {
                deviceCall(ex, p, body);
            } else {
                fail(ex, 404, 404, "no such call");
            }
        } catch (Exception e) {
            fail(ex, 400, 400, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void obtainProduct(HttpExchange ex, JSONObject body) throws Exception {
        DeviceInfo info = new DeviceInfo();
        info.initInfo(null, body.optString("oem"), body.optString("models"), body.optString("platform"),
                body.optString("deviceType"));
        OtaEntity entity = new OtaEntity();
        entity.setDeviceInfo(info);
        String digest = CryptoUtils.getDeviceDigest(entity);
        if (!fresh(body) || !digest.equals(body.optString("sign"))) {
            fail(ex, 401, 401, "bad sign or timestamp");
            return;
        }
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            boolean match = true;
            for (String key : new String[]{"oem", "models", "platform", "deviceType"}) {
                match &= body.optString(key).equals(product.optString(key));
            }
            if (match) {
                // the client decrypts with the characters 8..24 of the digest as an AES key
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest.substring(8, 24).getBytes(UTF8), "AES"));
                byte[] secret = cipher.doFinal((product.getString("productId") + "_"
                        + product.getString("productSecret")).getBytes(UTF8));
                ok(ex, String.format("%0" + secret.length * 2 + "x", new BigInteger(1, secret)));
                return;
            }
        }
        fail(ex, 404, 404, "unknown device identity");
    }

    private synchronized void register(HttpExchange ex, String productId, JSONObject body) throws Exception {
        JSONObject product = product(productId);
        String mid = body.optString("mid");
        if (product == null) {
            fail(ex, 404, 404, "unknown product");
        } else if (!fresh(body) || !SignUtils.sign(mid + productId + body.optLong("timestamp"),
                product.getString("productSecret")).equals(body.optString("sign"))) {
            fail(ex, 401, 401, "bad sign or timestamp");
        } else {
            JSONObject device = devices.get(productId + "/" + mid);
            if (device == null) {
                device = body.put("productId", productId).put("deviceId", hex(UUID.randomUUID().toString()))
                        .put("deviceSecret", hex(UUID.randomUUID().toString()));
                devices.put(productId + "/" + mid, device);
                record("register", device);
            }
            ok(ex, new JSONObject().put("deviceId", device.getString("deviceId"))
                    .put("deviceSecret", device.getString("deviceSecret")));
        }
    }

    /**
     * /product/{productId}/{deviceId}/ota|sota/{action} and /product/{productId}/{deviceId}/notify/response.
     */
    private void deviceCall(HttpExchange ex, String[] p, byte[] body) throws Exception {
        JSONObject device = null;
        for (JSONObject d : devices.values()) {
            if (d.getString("productId").equals(p[1]) && d.getString("deviceId").equals(p[2])) {
                device = d;
            }
        }
        if (device == null) {
            fail(ex, 404, 404, "unknown device");
            return;
        }
        String kind = "notify".equals(p[3]) ? "notify" : "sota".equals(p[3]) ? "sota_" + p[4] : p[4];
        JSONObject fields = "reportErrorLog".equals(kind) ? multipart(ex, body, p[2])
                : new JSONObject(new String(body, UTF8));
        // a notify response carries a timestamp and no sign
        if (!fresh(fields) || !"notify".equals(kind) && !SignUtils.sign(p[2] + p[1] + fields.optLong("timestamp"),
                device.getString("deviceSecret")).equals(fields.optString("sign"))) {
            fail(ex, 401, 401, "bad sign or timestamp");
            return;
        }
        JSONObject product = product(p[1]);
        record(kind, fields.put("productId", p[1]).put("deviceId", p[2]));
        if ("productSettingInfo".equals(kind)) {
            ok(ex, new JSONObject().put("snVerify", product.optInt("snVerify")).put("mqttStatus", product.optInt("mqttStatus")));
        } else if ("checkVersion".equals(kind)) {
            JSONObject release = release(product, fields.optString("version"));
            if (release == null) {
                fail(ex, 404, 8003, "no new version for " + fields.optString("version"));
                return;
            }
            File file = new File(dataDir, release.getString("file"));
            release.remove("from");
            release.remove("file");
            ok(ex, release.put("deltaUrl", url() + "/files/" + file.getName()).put("fileSize", file.length())
                    .put("md5sum", md5(file)));
        } else if ("sota_packageNames".equals(kind)) {
            JSONArray names = new JSONArray();
            for (int i = 0; i < apps(product).length(); i++) {
                names.put(apps(product).getJSONObject(i).getString("packageName"));
            }
            ok(ex, names);
        } else if ("sota_checkVersion".equals(kind)) {
            ok(ex, newerApps(product, new JSONArray(fields.getString("content"))));
        } else {
            ok(ex, new JSONObject());
        }
    }

    private static JSONArray apps(JSONObject product) {
        JSONArray apps = product.optJSONArray("apps");
        return apps == null ? new JSONArray() : apps;
    }

    /**
     * The product's apps newer than the versionCode the device sent for them, with their download.
     */
    private JSONArray newerApps(JSONObject product, JSONArray installed) throws Exception {
        JSONArray newer = new JSONArray();
        for (int i = 0; i < installed.length(); i++) {
            JSONObject local = installed.getJSONObject(i);
            for (int j = 0; j < apps(product).length(); j++) {
                JSONObject app = apps(product).getJSONObject(j);
                if (app.getString("packageName").equals(local.optString("packageName"))
                        && app.getInt("versionCode") > local.optInt("versionCode")) {
                    File file = new File(dataDir, app.getString("file"));
                    newer.put(new JSONObject(app.toString()).put("downUrl", url() + "/files/" + file.getName())
                            .put("downSize", file.length()).put("downMd5", md5(file)));
                }
            }
        }
        return newer;
    }

    private JSONObject product(String productId) throws JSONException {
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("productId").equals(productId)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * A copy of the product's release whose "from" lists the version, or null.
     */
    private static JSONObject release(JSONObject product, String version) throws JSONException {
        JSONArray releases = product.optJSONArray("releases");
        for (int i = 0; releases != null && i < releases.length(); i++) {
            JSONArray from = releases.getJSONObject(i).getJSONArray("from");
            for (int j = 0; j < from.length(); j++) {
                if (from.getString(j).equals(version)) {
                    return new JSONObject(releases.getJSONObject(i).toString());
                }
            }
        }
        return null;
    }

    private static boolean fresh(JSONObject fields) {
        return Math.abs(System.currentTimeMillis() - fields.optLong("timestamp")) <= WINDOW;
    }

    /**
     * The text fields of a multipart body; a file part is stored under logs/ and its field holds the
     * stored file's path.
     */
    private JSONObject multipart(HttpExchange ex, byte[] body, String deviceId) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JSONObject fields = new JSONObject();
        for (String part : new String(body, BYTES).split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(BYTES);
            String name = headers.replaceAll("(?s).*? name=\"([^\"]*)\".*", "$1");
            int fileName = headers.indexOf("filename=\"");
            if (fileName < 0) {
                fields.put(name, new String(value, UTF8));
            } else {
                File file = new File(outDir, "logs/" + deviceId + "_" + System.nanoTime() + "_"
                        + new File(headers.substring(fileName + 10, headers.indexOf('"', fileName + 10))).getName());
                Files.write(file.toPath(), value);
                fields.put(name, file.getPath());
            }
        }
        return fields;
    }

    /**
     * A release's package file or an app's APK, whole or the asked "Range: bytes=a-b".
     */
    private void serveFile(HttpExchange ex, String name) throws IOException, JSONException {
        boolean known = false;
        for (int i = 0; i < products.length(); i++) {
            JSONArray releases = products.getJSONObject(i).optJSONArray("releases");
            for (int j = 0; releases != null && j < releases.length(); j++) {
                known |= name.equals(releases.getJSONObject(j).getString("file"));
            }
            for (int j = 0; j < apps(products.getJSONObject(i)).length(); j++) {
                known |= name.equals(apps(products.getJSONObject(i)).getJSONObject(j).getString("file"));
            }
        }
        File file = new File(dataDir, name);
        if (!known || !file.isFile()) {
            fail(ex, 404, 404, "no such file");
            return;
        }
        long from = 0;
        long to = file.length() - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            String[] bounds = range.substring(range.indexOf('=') + 1).split("-", 2);
            from = Long.parseLong(bounds[0].trim());
            to = bounds[1].trim().isEmpty() ? to : Math.min(to, Long.parseLong(bounds[1].trim()));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length());
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            for (long left = to - from + 1; left > 0; ) {
                Thread.sleep(filePace);
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                out.write(buffer, 0, n);
                left -= n;
            }
        } catch (IOException | InterruptedException e) {
            // the client closed early, e.g. after reading Content-Length only
        }
    }

    private static void ok(HttpExchange ex, Object data) throws IOException, JSONException {
        answer(ex, 200, new JSONObject().put("data", data));
    }

    private static void fail(HttpExchange ex, int status, int code, String msg) throws IOException {
        try {
            answer(ex, status, new JSONObject().put("code", code).put("msg", msg));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange ex, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(File file) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
    }

    private static String hex(String uuid) {
        return uuid.replace("-", "");
    }

    public static void main(String[] args) throws Exception {
        UpdateServer server = new UpdateServer(new File(args.length > 0 ? args[0] : "stubs/server/data"),
                new File(args.length > 1 ? args[1] : "target/server-out")).start(args.length > 2 ? Integer.parseInt(args[2]) : 0)
                .startBroker();
        System.out.println("Update server stand-in at " + server.url() + " (set ro.fota.server to it), push broker at "
                + server.brokerUri() + " (ro.fota.mqtt); data kept in " + server.outDir.getAbsolutePath());
    }
}
