package vn.lanbevan.sdk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibTest {
    @Test
    public void rc4MatchesKnownCipherRoundTripsAndFailsWithWrongKey() {
        assertEquals("u/MW6NlArwrT", SecurityUtils.encryptRC4("Key", "Plaintext"));
        String text = "{\"M\":\"Xin chào thế giới\",\"R\":\"12_34\"}";
        String cipher = SecurityUtils.encryptRC4("a1b2c3d4e5", text);
        assertEquals(text, SecurityUtils.decryptRC4("a1b2c3d4e5", cipher));
        assertNotEquals(text, SecurityUtils.decryptRC4("a1b2c3d4e6", cipher));
    }

    @Test
    public void md5OfKnownStrings() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SecurityUtils.getMD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SecurityUtils.getMD5(""));
    }

    @Test
    public void totpMatchesRfc6238VectorsAndTokenRfc2202() {
        String key = "12345678901234567890";
        assertEquals("287082", TOTPUtils.getCode(key, 59));
        assertEquals("081804", TOTPUtils.getCode(key, 1111111109));
        assertEquals("353130", TOTPUtils.getCode(key, 20000000000L));
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", TOTPUtils.getToken("Jefe", "what do ya want for nothing?"));
    }

    @Test
    public void messageReadsObjectArrayAndStringDataAndRejectsText() {
        Message object = Message.fromJson("{\"code\":1,\"message\":\"ok\",\"data\":{\"a\":\"b\"}}", Message.class);
        assertEquals("1", object.getCode());
        assertEquals("ok", object.getMessage());
        assertEquals("{\"a\":\"b\"}", object.getData());
        assertEquals("b", object.getDataObject(Map.class).get("a"));

        Message array = Message.fromJson("{\"code\":\"1\",\"data\":[3,4]}", Message.class);
        List<Integer> list = array.getDataObject(new TypeToken<List<Integer>>() { }.getType());
        assertEquals(Arrays.asList(3, 4), list);

        Message string = Message.fromJson("{\"code\":\"1\",\"data\":\"{\\\"a\\\":\\\"c\\\"}\"}", Message.class);
        assertEquals("{\"a\":\"c\"}", string.getData());
        assertEquals("c", string.getDataObject(Map.class).get("a"));
        assertEquals("plain", Message.fromJson("{\"data\":\"plain\"}", Message.class).getDataObject(String.class));
        assertNull(Message.fromJson("{\"data\":\"plain\"}", Message.class).getDataObject(Map.class));

        assertNull(Message.fromJson("<html><body>502 Bad Gateway</body></html>", Message.class));
        assertNull(Message.fromJson("Not Found", Message.class));
    }

    @Test
    public void preferenceKeepsValueAcrossInstances() throws Exception {
        Field instance = Preference.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Preference.getInstance(RuntimeEnvironment.getApplication()).save("user", "4242");
        instance.set(null, null);
        Preference again = Preference.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("4242", again.get("user"));
        assertEquals(again, Preference.getInstance());
        assertNull(again.get("absent"));
    }

    @Test
    public void httpRequestGivesReplyOn200AndFailsOnErrorStatus() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
            boolean ok = exchange.getRequestURI().getPath().equals("/ok");
            byte[] reply = (ok ? exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("User-agent")
                    + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body : "broken").getBytes("UTF-8");
            exchange.sendResponseHeaders(ok ? 200 : 500, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("ok:POST ua application/x-www-form-urlencoded; charset=UTF-8 a=1&b=%20",
                    call(base + "/ok", "User-agent", "ua", "a=1&b=%20"));
            assertTrue(call(base + "/fail", null, null, null).startsWith("fail:HTTP 500"));
        } finally {
            server.stop(0);
        }
    }

    private static String call(String url, String header, String value, String body) throws InterruptedException {
        final BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        ResultListener<String> listener = new ResultListener<String>() {
            @Override
            public void onSuccess(String text) {
                result.add("ok:" + text);
            }

            @Override
            public void onFail(String error) {
                result.add("fail:" + error);
            }
        };
        if (header == null) {
            HTTPUtils.sendHttpRequest(url, "GET", listener);
        } else {
            HTTPUtils.sendHttpRequest(header, value, url, body, "POST", listener);
        }
        return result.poll(5, TimeUnit.SECONDS);
    }
}
