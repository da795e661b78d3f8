/*
 * Robolectric tests of the download queue against an in-process HTTP server that serves a fixed
 * random file, with Range support and an optional slow mode. setUp builds the data and its MD5,
 * starts the server, shrinks segments to 1 MiB and routes CallBackManager events to listener,
 * which records them in events. tearDown stops the server and restores the static config. The
 * tests cover resuming after a cancel, per-item results for good, badly verified and missing
 * files, and blocking delivery of progress events on the main thread.
 */
package com.selmero.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadQueueTest {
    /**
     * 3 × 2^20 + 300000 = 3,445,728 bytes: with 1 MiB segments that is three full segments and a
     * last one of 300,000 bytes.
     */
    private static final int SIZE = (3 << 20) + 300000;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final byte[] data = new byte[SIZE];
    /**
     * Counts the bytes the server has written across all connections; the resume test compares it
     * with what a full download would need.
     */
    private final AtomicLong served = new AtomicLong();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * These are volatile because server pool threads and download threads write or read them while
     * the test thread polls them.
     */
    private volatile boolean slow;
    private volatile long progressed;
    private HttpServer server;
    private String md5;
    /**
     * on_progress keeps only the latest downloaded count. The other callbacks append their names
     * to events, which the tests compare as one list string.
     */
    private final QueueListener listener = new CallbackAdapter() {
        @Override
        public void on_progress(DownloadInfo item, int percent, long downloaded, long total) {
            progressed = downloaded;
        }

        @Override
        public void on_success(DownloadInfo item) {
            events.add("success");
        }

        @Override
        public void on_finished(List<DownloadInfo> succeeded, List<DownloadInfo> failed) {
            events.add("finished " + succeeded.size() + " " + failed.size());
        }

        @Override
        public void on_manual_cancel() {
            events.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(data);
        // BigInteger(1, …) reads the digest as a positive number, and %032X pads it to 32
        // upper-case hex digits, keeping any leading zeros.
        md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool serves each segment's connection at once; without an executor the server
        // would handle requests one at a time on its own thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/f", this::serve);
        server.start();
        DownloadConfig.maxSegmentSize = 1 << 20; // 1 MiB segments on any CPU count: 4 of them
        DownloadConfig.progressInterval = 100;
        DownloadQueue.getInstance().init(RuntimeEnvironment.getApplication());
        // Callbacks run on the download threads, so no looper needs pumping for events to arrive.
        CallBackManager.getInstance().setListener(listener).setMainThreadEnabled(false).setCallback(null);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Without this reset the static settings would carry into later tests in the same JVM.
        DownloadConfig.maxSegmentSize = 20971520;
        DownloadConfig.progressInterval = 1000;
    }

    // Serves data, honouring "Range: bytes=a-b"; slowly while slow is set.
    private void serve(HttpExchange ex) {
        try (OutputStream out = ex.getResponseBody()) {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = SIZE - 1;
            if (range != null) {
                // "bytes=" is six characters, so for "bytes=1048576-2097151" from is 1048576 and
                // to is 2097151.
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                to = Integer.parseInt(range.substring(range.indexOf('-') + 1));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + SIZE);
            }
            // Without a Range header the whole file goes out with status 200; with one, status 206
            // and only to - from + 1 bytes.
            ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            for (int p = from; p <= to; p += 16384) {
                int n = Math.min(16384, to + 1 - p);
                out.write(data, p, n);
                served.addAndGet(n);
                // In slow mode each 16 KiB chunk waits 50 ms, about 320 KiB/s per connection, so
                // the cancel in the first test lands mid-download.
                if (slow) Thread.sleep(50);
            }
        } catch (Exception e) {
            // the client went away (cancel)
        }
    }

    private DownloadInfo add(String url, String name, String verifyCode) {
        // The file size is given up front as SIZE; each call adds one task to the shared queue.
        DownloadInfo model = new DownloadInfo().setUrl("http://127.0.0.1:" + server.getAddress().getPort() + url)
                .setFilePath(new File(tmp.getRoot(), name).getPath()).setFileSize(SIZE).setVerifyCode(verifyCode);
        DownloadQueue.getInstance().addTask(model);
        return model;
    }

    @Test
    public void cancelledDownloadResumesWithTheMissingPartsOnly() throws Exception {
        slow = true;
        add("/f", "pkg.zip", md5);
        DownloadQueue.getInstance().enqueue(listener);
        // Waits up to 400 × 50 ms = 20 s for at least 1 MiB of progress.
        for (int i = 0; i < 400 && progressed < (1 << 20); i++) Thread.sleep(50);
        assertTrue(progressed >= 1 << 20);
        DownloadQueue.getInstance().cancel();
        assertFalse(DownloadQueue.getInstance().isRunning());
        // cancel empties the task list, so the same download is added again below.
        assertEquals(0, DownloadQueue.getInstance().getTasks().size());
        File file = new File(tmp.getRoot(), "pkg.zip");
        File mark = new File(tmp.getRoot(), "pkg.zip0");
        // After the cancel the file already has its full length and the mark file pkg.zip0 is
        // non-empty.
        assertEquals(SIZE, file.length());
        assertTrue(mark.length() > 0);

        slow = false;
        served.set(0);
        // This time the MD5 is in lower case, so the check must ignore case.
        add("/f", "pkg.zip", md5.toLowerCase());
        // The assertions right after this line read the queue's results, so start must return only
        // once the queue has ended.
        assertTrue(DownloadQueue.getInstance().start(listener));
        assertEquals("[cancel, success, finished 1 0]", events.toString());
        // Fewer than SIZE - 512 KiB = 2,921,440 bytes served means at least half a MiB already on
        // disk was not fetched again.
        assertTrue(served.get() < SIZE - (1 << 19));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // A successful download deletes its mark file.
        assertFalse(mark.exists());
        assertFalse(DownloadQueue.getInstance().isRunning());
    }

    @Test
    public void eachItemEndsWithItsOwnResult() throws Exception {
        DownloadInfo good = add("/f", "good.zip", md5);
        good.file_size = 0; // unknown: asked of the server first
        DownloadInfo wrongMd5 = add("/f", "bad.zip", "0123456789abcdef0123456789abcdef");
        // No context matches /none, so the server answers 404.
        DownloadInfo missing = add("/none", "missing.zip", md5);
        DownloadQueue.getInstance().start(listener);
        // Three items give one success call and a single finished call with 1 succeeded and 2
        // failed.
        assertEquals("[success, finished 1 2]", events.toString());
        // The size the server reported is written back onto the item.
        assertEquals(SIZE, good.file_size);
        assertArrayEquals(data, Files.readAllBytes(new File(good.file_path).toPath()));
        assertFalse(new File(good.file_path + "0").exists());
        assertEquals(DownloadSegment.VERIFY_ERROR, wrongMd5.download_status);
        // A failed MD5 check removes the file, while the network failure below keeps its mark
        // file.
        assertFalse(new File(wrongMd5.file_path).exists());
        assertEquals(DownloadSegment.NETWORK_ERROR, missing.download_status);
        assertTrue(new File(missing.file_path + "0").exists());
    }

    @Test
    public void mainThreadDeliveryReleasesEachThreadAfterItsOwnEvent() throws Exception {
        // Synchronized because the main looper adds items while the worker threads call contains.
        List<DownloadInfo> delivered = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        List<Thread> threads = new ArrayList<>();
        CallBackManager.getInstance().setMainThreadEnabled(true).setListener(new CallbackAdapter() {
            @Override
            public void on_progress(DownloadInfo item, int percent, long downloaded, long total) {
                delivered.add(item);
            }
        });
        for (int t = 0; t < 3; t++) {
            threads.add(new Thread(() -> {
                for (int i = 0; i < 100; i++) {
                    DownloadInfo item = new DownloadInfo();
                    // With main-thread delivery on, dispatchProgress must block until the main
                    // looper has run this item's callback; otherwise the contains check below
                    // records a failure.
                    CallBackManager.getInstance().dispatchProgress(item, 0, 0, 1);
                    if (!delivered.contains(item)) events.add("returned before its event");
                }
            }));
            threads.get(threads.size() - 1).start();
        }
        long begin = System.currentTimeMillis();
        // Only the test thread drains the main looper. It keeps idling while any worker is alive,
        // so each blocked dispatch gets its turn.
        for (Thread thread : threads) {
            while (thread.isAlive()) shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[]", events.toString());
        assertEquals(300, delivered.size());
        // 3 threads × 100 events = 300 deliveries, all within 5 s, so no dispatch stalled while
        // waiting.
        assertTrue(System.currentTimeMillis() - begin < 5000);
    }
}
