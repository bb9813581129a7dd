/*
 * Stand-in for the SmartFox 2X Java client (sfs2x.client.SmartFox). It connects over plain TCP to
 * ConfigData host:port and carries one JSON object per line (UTF-8):
 *   client -> server  {"t":"login","user","pass","zone","params":{..}}   {"t":"ext","cmd","params":{..}}
 *   server -> client  {"t":"login","user","data":{..}}   {"t":"loginError","error"}   {"t":"ext","cmd","params":{..}}
 * Events (connection, socketError, connectionLost, login, loginError, extensionResponse) are dispatched
 * to the listeners in order on the client's own event thread; writes go out on a writer thread.
 */
package sfs2x.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.IRequest;
import sfs2x.client.util.ConfigData;

public class SmartFox {
    private final Map<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> daemon(r, "sfs-events"));
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> daemon(r, "sfs-writer"));
    private ConfigData config;
    private volatile Socket socket;
    private volatile boolean connected, connecting;

    /**
     * The debug flag is ignored here; the SmartFox client uses it to turn on its debug logging.
     */
    public SmartFox(boolean debug) {
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public synchronized void addEventListener(String type, IEventListener listener) {
        List<IEventListener> l = listeners.get(type);
        if (l == null) {
            listeners.put(type, l = new ArrayList<IEventListener>());
        }
        l.add(listener);
    }

    public ConfigData getConfig() {
        return config;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void connect(ConfigData config) {
        this.config = config;
        connecting = true;
        daemon(() -> run(config), "sfs-reader").start();
    }

    private void run(ConfigData cfg) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(cfg.getHost(), cfg.getPort()), 10000);
            socket = s;
            connected = true;
            connecting = false;
            fire("connection", "success", true);
        } catch (Exception e) {
            connecting = false;
            fire("socketError", "errorMessage", String.valueOf(e));
            return;
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject o = new JsonParser().parse(line).getAsJsonObject();
                String t = o.get("t").getAsString();
                if ("login".equals(t)) {
                    fire("login", "user", o.get("user").getAsString(), "data", SFSObject.fromJson(o.getAsJsonObject("data")));
                } else if ("loginError".equals(t)) {
                    fire("loginError", "errorMessage", o.get("error").getAsString());
                } else if ("ext".equals(t)) {
                    fire("extensionResponse", "cmd", o.get("cmd").getAsString(), "params", SFSObject.fromJson(o.getAsJsonObject("params")));
                }
            }
        } catch (Exception ignored) {
            // the socket closed or a line could not be read: the connection is lost
        }
        if (socket == s) {
            connected = false;
            socket = null;
            // The reason is always "unknown" in this stub; the SmartFox client passes reasons such
            // as idle, kick or ban.
            fire("connectionLost", "reason", "unknown");
        }
    }

    /** Closes the connection; a manual disconnect raises no connectionLost. */
    public void disconnect() {
        // The SmartFox client reports a manual disconnect as connectionLost with reason "manual";
        // this stub fires no event at all.
        Socket s = socket;
        socket = null;
        connected = false;
        try {
            if (s != null) {
                s.close();
            }
        } catch (Exception ignored) {
        }
    }

    public void send(IRequest request) {
        final Socket s = socket;
        final byte[] line = (request.toJson().toString() + "\n").getBytes(StandardCharsets.UTF_8);
        writer.execute(() -> {
            try {
                OutputStream out = s.getOutputStream();
                out.write(line);
                out.flush();
            } catch (Exception ignored) {
                // the reader thread sees the closed socket and raises connectionLost
            }
        });
    }

    private void fire(String type, Object... kv) {
        final Map<String, Object> args = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            args.put((String) kv[i], kv[i + 1]);
        }
        final List<IEventListener> l;
        synchronized (this) {
            l = listeners.containsKey(type) ? new ArrayList<IEventListener>(listeners.get(type)) : new ArrayList<IEventListener>();
        }
        events.execute(() -> {
            for (IEventListener listener : l) {
                try {
                    listener.dispatch(new BaseEvent(type, args));
                } catch (Exception ignored) {
                    // a listener's failure does not stop the event thread
                }
            }
        });
    }
}
