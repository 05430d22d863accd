/*
 * Drives the real DataReportClient against a small HTTP server on loopback. The server records
 * each request body as JSON in calls, sleeps hold ms, then answers with reply. The client is a
 * process-wide singleton, so the first test that calls client() fixes the gateway URL for all the
 * others. For that reason the server must keep the same port when it is stopped and started again.
 */
package com.alipay.d.a.a.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** DataReportClient against a gateway on loopback that answers with {@link #reply}. */
@RunWith(RobolectricTestRunner.class)
public class DataReportClientTest {
    private static HttpServer gateway;
    /**
     * Starts at 0, so the first bind takes any free port. listen then stores the real port, so a
     * later listen rebinds that same port and the singleton's fixed URL still reaches it.
     */
    private static int port = 0;
    private static volatile String reply;
    private static volatile long hold;
    private static final List<JSONObject> calls = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void listen() throws IOException {
        gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        gateway.createContext("/gateway", exchange -> {
            // reply is read when each request arrives, so a test can change it between calls.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            try {
                calls.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                // Holding the response keeps a report in flight, so a second caller can be started
                // while the first still waits.
                Thread.sleep(hold);
            } catch (Exception e) {
                // The handler may throw only IOException, so other failures are wrapped in it to
                // fail the exchange.
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        gateway.start();
        port = gateway.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        gateway.stop(0);
    }

    @Before
    public void clear() {
        calls.clear();
        // Reset for each test, so one test's delay does not slow the next.
        hold = 0;
    }

    private DataReportClient client() {
        return DataReportClient.getInstance(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + port + "/gateway");
    }

    @Test
    public void dataGivesTheGatewaysSuccessFlag() throws Exception {
        reply = "{\"success\":true}";
        assertTrue(client().isSuccess("data"));
        reply = "{\"success\":false}";
        assertFalse(client().isSuccess("data"));
        assertEquals("com.alipay.tscenter.biz.rpc.a.a.a", calls.get(0).getString("operationType"));
    }

    @Test
    public void blankDataIsFalseWithoutACall() throws Exception {
        assertFalse(client().isSuccess(""));
        assertFalse(client().isSuccess(" "));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void reportGivesTheGatewaysResult() throws Exception {
        reply = "{\"success\":true}";
        assertTrue(client().report(new DataReportRequest()).success);
        assertEquals("com.alipay.tscenter.biz.rpc.report.general.a.a", calls.get(0).getString("operationType"));
        // The single request passed to report arrives as a one-element requestData array.
        assertEquals(1, calls.get(0).getJSONArray("requestData").length());
    }

    @Test
    public void reportsSentTogetherEachGetTheirOwnResult() throws Exception {
        reply = "{\"success\":true}";
        hold = 300;
        AtomicReference<DataReportResult> first = new AtomicReference<>();
        Thread sender = new Thread(() -> {
            try {
                first.set(client().report(new DataReportRequest()));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        sender.start();
        // Waits until the gateway has the first request, so the first report surely holds the
        // client's lock before the second one starts.
        while (calls.isEmpty()) {
            Thread.sleep(10);
        }
        // The first request already read reply before it was added to calls, so this change
        // reaches only the second report. A mixed-up result would then show in the asserts.
        reply = "{\"success\":false}";
        assertFalse(client().report(new DataReportRequest()).success);
        sender.join();
        assertTrue(first.get().success);
    }

    @Test
    public void reportWithNothingListeningFailsAtOnce() throws Exception {
        stop();
        try {
            long start = System.currentTimeMillis();
            // With the gateway stopped, the worker's call fails and stores a result with success
            // false, which ends the wait well under one second.
            assertFalse(client().report(new DataReportRequest()).success);
            assertTrue(System.currentTimeMillis() - start < 1000);
        } finally {
            // Restarts on the same port, so later tests still reach the singleton's URL.
            listen();
        }
    }

    @Test
    public void nullReportGivesNull() throws Exception {
        assertNull(client().report(null));
        // report starts no worker for null, so nothing reaches the gateway.
        assertTrue(calls.isEmpty());
    }
}
