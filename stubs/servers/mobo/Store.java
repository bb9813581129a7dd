/*
 * Part of the Mobo API stand-in server: what it holds in memory (accounts, devices, friendships).
 * The login commands and the chat commands read and write the same Store.
 */
package mobo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public static class User {
        public String id;
        public String phone;
        public String password;
        public String fullname;
        public String accessToken;
        /** The Facebook user linked to this MoboID (see LoginCommands.facebookUser). */
        public String facebookToken;
        public boolean active;
        public final List<String> devices = new ArrayList<String>();
    }

    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** Friend pairs, each kept as "smallId_bigId". */
    public final List<String> friendships = new ArrayList<String>();
    private int nextId = 100001;

    public synchronized User newUser(String phone, String password, String fullname) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.phone = phone;
        u.password = password;
        u.fullname = fullname;
        users.put(u.id, u);
        return u;
    }

    public synchronized User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User byToken(String token) {
        for (User u : users.values()) {
            if (token != null && token.equals(u.accessToken)) {
                return u;
            }
        }
        return null;
    }

    // ---- login (LoginCommands) ----
    /** A game account of a MoboID (what ApiClient.getAccounts lists). */
    public static class ServiceAccount {
        public String serviceId;
        public String name;
        public String tokenLogin;
    }

    /** Per MoboID: its game accounts, the one in use, the PIN sent last and for which phone. */
    public final Map<String, List<ServiceAccount>> serviceAccounts = new LinkedHashMap<String, List<ServiceAccount>>();
    public final Map<String, String> currentService = new LinkedHashMap<String, String>();
    public final Map<String, String> pins = new LinkedHashMap<String, String>();
    public final Map<String, String> pinPhones = new LinkedHashMap<String, String>();
    /** PINs sent per phone; past three the server asks the user to send the SMS himself. */
    public final Map<String, Integer> pinCount = new LinkedHashMap<String, Integer>();
    /** Server-side SDK settings (getSdkSettings): feature switches and whether multi-account is on. */
    public final Map<String, Boolean> settings = new LinkedHashMap<String, Boolean>();
    /** Multi-account is a setting of the run: the system property mobo.multi (-Dmobo.multi=true), off by default. */
    public boolean isMulti() {
        return Boolean.getBoolean("mobo.multi");
    }
    /** What the client reported: "trackEvent user code", "trackAppsflyer user afUid", "updateChannel user channel ref". */
    public final List<String> tracked = new ArrayList<String>();
    public int nextService = 1;

    {
        for (String k : new String[] {"event", "game", "chat", "other", "me_button"}) {
            settings.put(k, true);
        }
    }

    public synchronized User byFacebook(String fbToken) {
        for (User u : users.values()) {
            if (fbToken != null && fbToken.equals(u.facebookToken)) {
                return u;
            }
        }
        return null;
    }
}
