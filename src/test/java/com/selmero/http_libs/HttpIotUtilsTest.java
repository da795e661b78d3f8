/*
 * Exercises HttpIotUtils against a JDK HttpServer bound to a free loopback port. The handler runs
 * on the server's thread and records each request's Content-Type and body in volatile fields for
 * the test thread to read afterwards. It answers 500 "bad" for /err and 200 "ok" for anything
 * else. One test checks JSON and multipart bodies as they arrive; the other checks how a status
 * error, a read timeout and a refused connection come back as HttpException kinds.
 */
package com.selmero.http_libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selmero.http_libs.exception.HttpException;
import com.selmero.http_libs.response.Response;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class HttpIotUtilsTest {
    private HttpServer server;
    private String base;
    private volatile String body;
    private volatile String contentType;

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole request body is read before the answer is sent, so body and contentType
            // are set by the time exec returns on the client side.
            for (int b; (b = in.read()) != -1; ) {
                out.write(b);
            }
            body = out.toString("UTF-8");
            boolean err = ex.getRequestURI().getPath().equals("/err");
            byte[] answer = (err ? "bad" : "ok").getBytes("UTF-8");
            ex.sendResponseHeaders(err ? 500 : 200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
        // The timeout test lowers the static readTimeout; restoring it here keeps the 300 ms value
        // out of later tests.
        HttpIotUtils.readTimeout = 30000;
    }

    @Test
    public void jsonAndMultipartPostsReachServer() throws Exception {
        Response r = HttpIotUtils.postJson(base + "/json").json(new JSONObject().put("mid", "m1"))
                .setSslSocketFactory(null).setHostnameVerifier(null).build().exec();
        assertEquals(200, r.getCode());
        assertEquals("ok", r.getContent());
        assertNull(r.getException());
        assertEquals("m1", new JSONObject(body).getString("mid"));
        assertTrue(contentType.startsWith("application/json"));

        File log = File.createTempFile("trace", ".log");
        Files.write(log.toPath(), "log line".getBytes("UTF-8"));
        Map<String, String> params = new HashMap<>();
        params.put("errorType", "2");
        r = HttpIotUtils.postFile(base + "/file").addFile("uploadFile", log).map(params).exec();
        log.delete();
        assertNull(r.getException());
        // The boundary is the rest of the header after "boundary=", whose 9 characters are
        // skipped. Each part must end with CRLF and "--" plus that boundary, and the file part is
        // followed by the closing boundary with a trailing "--".
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        assertTrue(contentType.startsWith("multipart/form-data"));
        assertTrue(body.contains("name=\"errorType\"\r\n\r\n2\r\n--" + boundary));
        assertTrue(body.contains("name=\"uploadFile\"; filename=\"" + log.getName() + "\""));
        assertTrue(body.contains("\r\n\r\nlog line\r\n--" + boundary + "--"));
    }

    @Test
    public void failuresComeBackAsHttpExceptionKinds() throws Exception {
        Response r = HttpIotUtils.postJson(base + "/err").json(new JSONObject()).build().exec();
        // A 500 still yields the status code and the response body, with the error reported as
        // kind STATUS.
        assertEquals(500, r.getCode());
        assertEquals("bad", r.getContent());
        assertEquals(HttpException.Kind.STATUS, r.getException().getKind());

        // A socket that is never accepted takes the request but never answers; once closed, it
        // refuses the connection.
        ServerSocket mute = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String url = "http://127.0.0.1:" + mute.getLocalPort();
        // With a backlog of 1 and no accept call, the connection is still completed and the
        // request is sent, but no reply ever comes. After 300 ms the read times out, the code
        // stays -1 and the kind is TIMEOUT.
        HttpIotUtils.readTimeout = 300;
        r = HttpIotUtils.postJson(url).json(new JSONObject()).build().exec();
        assertEquals(-1, r.getCode());
        assertEquals(HttpException.Kind.TIMEOUT, r.getException().getKind());
        mute.close();
        // Once the socket is closed nothing listens on the port, so the connection is refused and
        // the kind is IO.
        r = HttpIotUtils.postJson(url).json(new JSONObject()).build().exec();
        assertEquals(HttpException.Kind.IO, r.getException().getKind());
    }
}
