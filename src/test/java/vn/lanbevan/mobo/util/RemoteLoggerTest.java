/*
 * Checks that RemoteLogger's remote logging and upload follow the log-status reply from the
 * server. The loopback HttpServer records each request as "METHOD URI" in a queue and answers with
 * the current reply. A reply with status and upload set to 1 makes init and later log calls send
 * POSTs and write to Logcat. A reply with empty data, followed by a fresh SDK onCreate and init,
 * leaves a later error log neither sent nor written. The default ProxySelector is restored and the
 * server stopped in finally.
 */
package vn.lanbevan.mobo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import device.Device;
import vn.lanbevan.mobo.sdk.MoboSDK;

/**
 * The log host is a name fixed in RemoteLogger that does not resolve here; the test routes that name alone, as an
 * HTTP proxy would, to a loopback server that records the requests and answers with the reply it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerTest {
    /**
     * Each timed poll waits for the next recorded request, so a request that arrives late still
     * matches its own assertion.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * volatile because the test thread writes it and the server's handler thread reads it.
     */
    private volatile String reply;

    @Test
    public void logStatusReplySwitchesLoggingAndUploadOnAndOff() throws Exception {
        // Port 0 lets the OS choose a free port, and server.getAddress() later returns the port it
        // chose.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] bytes = reply.getBytes("UTF-8");
            // The declared length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        ProxySelector before = ProxySelector.getDefault();
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every host other than the log host, including the loopback server itself, is
                // reached directly.
                return Collections.singletonList("log.sdk.example".equals(uri.getHost()) ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            reply = "{\"code\":\"1\",\"data\":{\"status\":1,\"upload\":1}}";
            RemoteLogger.init("dev-7");
            // Because the request goes through an HTTP proxy, the server sees an absolute URI,
            // with the log host and port 6868 in it.
            assertEquals("POST http://log.sdk.example:6868/sdk-web-api/api/log/device?device_id=dev-7", requests.poll(5, TimeUnit.SECONDS));
            // The status reply must produce exactly two "log status = 1" lines under tag Logger
            // within 3 s.
            assertTrue(Device.waitFor(() -> ShadowLog.getLogsForTag("Logger").stream().filter(l -> l.msg.equals("log status = 1")).count() == 2, 3000));

            // With upload on, w posts tag and message in the android query parameter, with the
            // space encoded as "+". With logging on, it also writes "done ok" to Logcat under tag
            // Pay.
            RemoteLogger.w("Pay", "done ok");
            assertEquals("POST http://log.sdk.example:6868/sdk-web-api/api/log/data/?android=tag:PayMessage:done+ok",
                    requests.poll(5, TimeUnit.SECONDS));
            assertTrue(ShadowLog.getLogsForTag("Pay").stream().anyMatch(l -> l.msg.equals("done ok")));

            // Empty data carries neither flag.
            reply = "{\"code\":\"1\",\"data\":{}}";
            RemoteLogger.init("dev-7");
            assertEquals("POST http://log.sdk.example:6868/sdk-web-api/api/log/device?device_id=dev-7", requests.poll(5, TimeUnit.SECONDS));
            // The success log line, which contains the exact reply, shows the reply has been
            // handled before the SDK is recreated.
            assertTrue(Device.waitFor(() -> ShadowLog.getLogsForTag("Logger").stream().anyMatch(l -> l.msg.equals("Success result = " + reply)), 3000));
            Thread.sleep(200);
            MoboSDK.getInstance().onCreate(Robolectric.setupActivity(Activity.class));
            RemoteLogger.init("");
            RemoteLogger.e("Pay", "quiet");
            // poll returns null on timeout, so null means no request reached the server within 500
            // ms.
            assertEquals(null, requests.poll(500, TimeUnit.MILLISECONDS));
            assertTrue(ShadowLog.getLogsForTag("Pay").stream().noneMatch(l -> l.msg.equals("quiet")));
        } finally {
            ProxySelector.setDefault(before);
            server.stop(0);
        }
    }
}
