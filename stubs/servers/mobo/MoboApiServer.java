/*
 * Stand-in for the Mobo HTTP API (the game's sign-in, account and chat API server, not rebuilt here).
 * It listens on the loopback address of the string resource game_api_url, reads the form bodies that
 * GameApi and ApiClient post (POST to the base URL and to /game, /chat, /friend), and hands each request
 * to the Command registered under its `command` field. State lives in Store; answers come from it.
 */
package mobo;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoboApiServer {
    /** The port of game_api_url (http://127.0.0.1:18080). */
    public static final int PORT = 18080;
    public static final Gson GSON = new Gson();

    /** One API command: the decoded form fields and the path in, the reply text out. */
    public interface Command {
        String handle(Request request) throws Exception;
    }

    public static class Request {
        public final String path;
        public final Map<String, String> form;

        Request(String path, Map<String, String> form) {
            this.path = path;
            this.form = form;
        }

        public String get(String key) {
            return form.get(key);
        }
    }

    public final Store store = new Store();
    /** Every request received, in order: "command" or "path command". */
    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, Command> commands = new HashMap<String, Command>();
    private HttpServer http;

    public void register(String command, Command handler) {
        commands.put(command, handler);
    }

    /** The standard reply envelope read through sdk.lib.Message. */
    public static String reply(String code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return GSON.toJson(m);
    }

    public MoboApiServer start() throws Exception {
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

    private void serve(HttpExchange ex) {
        String answer;
        int status = 200;
        try {
            Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
            Request request = new Request(ex.getRequestURI().getPath(), form);
            received.add(request);
            Command c = commands.get(form.get("command"));
            if (c == null) {
                answer = reply("-1", "unknown command " + form.get("command"), null);
            } else {
                answer = c.handle(request);
            }
        } catch (Exception e) {
            status = 500;
            answer = reply("-1", String.valueOf(e), null);
        }
        send(ex, status, "application/json; charset=utf-8", answer);
    }

    /** Writes a whole reply; the stand-in servers share it. */
    public static void send(HttpExchange ex, int status, String type, String answer) {
        try {
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception ignored) {
            ex.close();
        }
    }

    static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Decodes a form body or a query string (k=v&...). */
    public static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }
}
