/*
 * Stand-in for the event / payment web server (the game's event pages and its Google in-app receipt and
 * NTP time endpoints, not rebuilt here). It listens on the loopback address of the string resource
 * domain_game and answers GET `?control=..&func=..`: payment/payment_google (JSON with data.url_return),
 * payment/ntp (JSON with data.timestamps) and event/get_link* (a small HTML page).
 */
package event;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import mobo.MoboApiServer;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventServer {
    /** The port of domain_game (http://127.0.0.1:18090/). */
    public static final int PORT = 18090;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    /** The "code" of a successful answer (DownloadNTPProvider's NTP_SUCCESS). */
    public static final int OK = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Every request's query, decoded, in order. */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Receipts a test has declared paid; any other receipt is answered as not verified. */
    public final Set<String> paidReceipts = Collections.synchronizedSet(new HashSet<String>());
    private int transactions;
    private HttpServer http;

    public EventServer start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public void markPaid(String receiptData) {
        paidReceipts.add(receiptData);
    }

    private void serve(HttpExchange ex) {
        String type = "application/json; charset=utf-8";
        String answer;
        try {
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> q = MoboApiServer.parseForm(query == null ? "" : query);
            received.add(q);
            String call = q.get("control") + "/" + q.get("func");
            if (call.equals("payment/payment_google")) {
                answer = paymentGoogle(q);
            } else if (call.equals("payment/ntp")) {
                answer = reply(OK, "ok", Collections.singletonMap("timestamps", System.currentTimeMillis() / 1000));
            } else if ("event".equals(q.get("control")) && q.getOrDefault("func", "").startsWith("get_link")) {
                type = "text/html; charset=utf-8";
                answer = eventPage(q);
            } else {
                answer = reply(-1, "unknown call " + call, null);
            }
        } catch (Exception e) {
            answer = reply(-1, String.valueOf(e), null);
        }
        MoboApiServer.send(ex, 200, type, answer);
    }

    /** Needs receipt_data and meta_data; the url_return page tells whether the receipt was verified. */
    private String paymentGoogle(Map<String, String> q) throws Exception {
        String receipt = q.get("receipt_data");
        String meta = q.get("meta_data");
        if (receipt == null || receipt.isEmpty() || meta == null || meta.isEmpty()) {
            return reply(-1, "receipt_data and meta_data are required", new LinkedHashMap<String, Object>());
        }
        boolean paid = paidReceipts.contains(receipt);
        int transaction;
        synchronized (this) {
            transaction = ++transactions;
        }
        String url = BASE + "?control=event&func=get_link_payment&status=" + (paid ? "paid" : "unpaid")
                + "&transaction=" + transaction + "&meta_data=" + URLEncoder.encode(meta, "UTF-8");
        return reply(paid ? OK : -2, paid ? "payment verified" : "receipt not verified",
                Collections.singletonMap("url_return", url));
    }

    private static String eventPage(Map<String, String> q) {
        String body;
        if (q.containsKey("status")) {
            body = "Payment " + q.get("status") + ", transaction " + q.get("transaction");
        } else if (q.get("access_token") == null || q.get("otp") == null || q.get("token") == null) {
            body = "Missing access_token, otp or token";
        } else {
            body = "Events for " + q.get("app") + " (" + q.get("lang") + ")";
        }
        return "<html><head><title>Events</title></head><body><p>" + body.replace("<", "&lt;") + "</p></body></html>";
    }

    public static String reply(int code, String desc, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("desc", desc);
        m.put("data", data);
        return GSON.toJson(m);
    }
}
