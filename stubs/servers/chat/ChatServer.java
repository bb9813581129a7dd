/*
 * Stand-in for the game's SmartFox 2X chat server (zone "ServerMobo"), speaking the line protocol of the
 * sfs2x client stand-in: one JSON object per line over TCP on 127.0.0.1:19933.
 *   in:  {"t":"login","user","pass","zone","params":{token,deviceId,moboServiceId,appId}}  {"t":"ext","cmd","params"}
 *   out: {"t":"login","user","data":{"sfskey"}}  {"t":"loginError","error"}  {"t":"ext","cmd","params"}
 * Users and friendships come from the Mobo API stand-in's Store; rooms, messages, invites and system
 * messages live here. The sfskey is RC4(privateKey, session key), privateKey as GameApi.initPrivateKey.
 */
package chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import mobo.Store;
import vn.lanbevan.sdk.lib.SecurityUtils;

public class ChatServer {
    public static final int PORT = 19933;
    /** The GM support account (ModelFriendIdList's support user); its room with a user keeps the support chat. */
    public static final String SUPPORT_ID = "100000";

    public static class Room {
        public String id, name = "", avatar = "", adminId;
        public int isGroup;
        public final Set<String> members = new LinkedHashSet<String>();
    }

    /** A chat line kept by the server: room, sender, the plain content JSON {R,T,M,CID}, time. */
    public static class Msg {
        public String room, from, content;
        public long time;
    }

    /** A message of the assistant room "1" (friend requests, activity "1" asked / "2" accepted) or admin room "2". */
    public static class SysMsg {
        public String owner, room, cid, userId, fullname, avatar, activity, message;
        public long time;
    }

    class Conn {
        final Socket socket;
        String userId, sfsKey;

        Conn(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(JsonObject o) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((o.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception ignored) {
            }
        }
    }

    public final Store store;
    public final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    public final List<Msg> messages = new ArrayList<Msg>();
    public final List<SysMsg> systemMessages = new ArrayList<SysMsg>();
    /** Friend requests waiting, each "fromId>toId" with the cid of its assistant message. */
    public final Map<String, String> invites = new LinkedHashMap<String, String>();
    /** Last location of each user: {latitude, longitude}; and the language each user chose. */
    public final Map<String, double[]> locations = new LinkedHashMap<String, double[]>();
    public final Map<String, Integer> languages = new LinkedHashMap<String, Integer>();
    private final List<Conn> conns = new ArrayList<Conn>();
    private ServerSocket server;
    private int nextGroup = 500001;

    public ChatServer(Store store) {
        this.store = store;
    }

    public ChatServer start() throws Exception {
        // Binds to the loopback address only, so only clients on this machine can connect, unlike
        // a SmartFoxServer 2X reached by remote game clients.
        server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Conn c = new Conn(server.accept());
                    Thread r = new Thread(() -> serve(c), "chat-conn");
                    r.setDaemon(true);
                    r.start();
                } catch (Exception ignored) {
                }
            }
        }, "chat-accept");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() throws Exception {
        server.close();
        for (Conn c : snapshot()) {
            c.socket.close();
        }
    }

    private synchronized List<Conn> snapshot() {
        return new ArrayList<Conn>(conns);
    }

    private void serve(Conn c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject o = new JsonParser().parse(line).getAsJsonObject();
                synchronized (this) {
                    if ("login".equals(str(o, "t"))) {
                        login(c, str(o, "user"), o.getAsJsonObject("params"));
                    } else if (c.userId != null) {
                        extension(c, str(o, "cmd"), o.getAsJsonObject("params"));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        synchronized (this) {
            conns.remove(c);
            if (c.userId != null && !isOnline(c.userId)) {
                pushToFriends(c.userId, "OffFriend");
            }
        }
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    public static String privateKey(String accessToken, String userId) {
        String b64 = Base64.getEncoder().encodeToString((accessToken + userId).getBytes(StandardCharsets.UTF_8));
        return SecurityUtils.getMD5(b64).substring(0, 10);
    }

    private void login(Conn c, String userId, JsonObject p) {
        Store.User u = store.users.get(userId);
        String token = str(p, "token");
        if (u == null || token == null || !token.equals(u.accessToken)) {
            JsonObject e = new JsonObject();
            e.addProperty("t", "loginError");
            e.addProperty("error", "invalid token");
            c.send(e);
            return;
        }
        boolean wasOnline = isOnline(userId);
        c.userId = userId;
        c.sfsKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        conns.add(c);
        JsonObject data = new JsonObject();
        data.addProperty("sfskey", SecurityUtils.encryptRC4(privateKey(token, userId), c.sfsKey));
        JsonObject r = new JsonObject();
        r.addProperty("t", "login");
        r.addProperty("user", userId);
        r.add("data", data);
        c.send(r);
        if (!wasOnline) {
            pushToFriends(userId, "OnlFriend");
        }
    }

    private void pushToFriends(String userId, String cmd) {
        JsonObject p = new JsonObject();
        p.addProperty("AUserId", userId);
        for (String f : friendsOf(userId)) {
            push(f, cmd, p);
        }
    }

    public synchronized List<String> friendsOf(String userId) {
        List<String> out = new ArrayList<String>();
        for (String pair : store.friendships) {
            String[] ab = pair.split("_");
            if (ab[0].equals(userId)) {
                out.add(ab[1]);
            } else if (ab[1].equals(userId)) {
                out.add(ab[0]);
            }
        }
        return out;
    }

    public synchronized boolean isOnline(String userId) {
        for (Conn c : conns) {
            if (userId.equals(c.userId)) {
                return true;
            }
        }
        return false;
    }

    /** Sends one extension response to every device of a user; true when one was online. */
    public synchronized boolean push(String userId, String cmd, JsonObject params) {
        boolean sent = false;
        for (Conn c : conns) {
            if (userId.equals(c.userId)) {
                c.send(ext(cmd, params));
                sent = true;
            }
        }
        return sent;
    }

    private static JsonObject ext(String cmd, JsonObject params) {
        JsonObject o = new JsonObject();
        o.addProperty("t", "ext");
        o.addProperty("cmd", cmd);
        o.add("params", params);
        return o;
    }

    public static String pairRoom(String a, String b) {
        return Long.parseLong(a) < Long.parseLong(b) ? a + "_" + b : b + "_" + a;
    }

    /** The room with this id; a 1-1 room "a_b" of two known users is made on first use. */
    public synchronized Room room(String id) {
        Room r = rooms.get(id);
        String[] ab = id == null ? new String[0] : id.split("_");
        if (r == null && ab.length == 2 && known(ab[0]) && known(ab[1])) {
            r = new Room();
            r.id = id;
            r.adminId = ab[0];
            r.members.addAll(Arrays.asList(ab));
            rooms.put(id, r);
        }
        return r;
    }

    private boolean known(String id) {
        return store.users.containsKey(id) || SUPPORT_ID.equals(id);
    }

    /** A user's username: his phone as 84... */
    static String username(Store.User u) {
        return u.phone == null ? "" : u.phone.replaceFirst("^0", "84");
    }

    /** The name a user goes by: his full name, or his username while he has none (a phone login gives none). */
    public static String name(Store.User u) {
        return u.fullname != null && !u.fullname.isEmpty() ? u.fullname : username(u);
    }

    /** A member as ModelFriend JSON (id, username: the phone as 84..., name, full_name, avatar, is_friend, online) seen by viewer. */
    public synchronized JsonObject member(String id, String viewer) {
        Store.User u = store.users.get(id);
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("username", u == null ? "" : username(u));
        f.addProperty("name", u == null ? "GM" : name(u));
        f.addProperty("full_name", u == null ? "GM" : name(u));
        f.addProperty("avatar", "");
        f.addProperty("is_friend", friendsOf(viewer).contains(id) ? "1" : "0");
        f.addProperty("online", isOnline(id) ? 1 : 0);
        return f;
    }

    private void extension(Conn c, String cmd, JsonObject p) {
        JsonObject r = new JsonObject();
        String me = c.userId;
        if ("ping".equals(cmd)) {
            c.send(ext("pingOK", r));
        } else if ("chat".equals(cmd)) {
            chat(c, p);
        } else if ("createGroup".equals(cmd)) {
            createGroup(c, p);
        } else if ("addUserToGroup".equals(cmd)) {
            Room room = rooms.get(str(p, "groupId"));
            List<String> ids = ids(str(p, "userIds"));
            int result = room == null || room.isGroup != 1 || !room.members.contains(me) ? -1 : ids.isEmpty() ? -3 : 1;
            for (String id : ids) {
                result = result == 1 && !store.users.containsKey(id) ? -2 : result;
            }
            r.addProperty("result", result);
            r.addProperty("groupId", str(p, "groupId"));
            r.addProperty("userIds", "");
            r.addProperty("request_id", str(p, "request_id"));
            c.send(ext(cmd, r));
            if (result == 1) {
                JsonArray joined = new JsonArray();
                for (String id : ids) {
                    joined.add(member(id, me));
                }
                JsonObject j = new JsonObject();
                j.addProperty("groupId", room.id);
                j.addProperty("members", joined.toString());
                for (String m : room.members) {
                    if (!m.equals(me)) {
                        push(m, "userJoinGroup", j);
                    }
                }
                room.members.addAll(ids);
                for (String id : ids) {
                    push(id, "groupAdded", added(room, me));
                }
            }
        } else if ("leaveGroup".equals(cmd)) {
            Room room = rooms.get(str(p, "groupId"));
            boolean ok = room != null && room.members.remove(me);
            r.addProperty("result", ok ? 1 : -1);
            r.addProperty("groupId", str(p, "groupId"));
            r.addProperty("request_id", str(p, "request_id"));
            c.send(ext(cmd, r));
            JsonObject l = new JsonObject();
            l.addProperty("groupId", str(p, "groupId"));
            l.addProperty("userId", me);
            for (String m : ok ? room.members : new LinkedHashSet<String>()) {
                push(m, "userLeaveGroup", l);
            }
        } else if ("changeGroupInfo".equals(cmd)) {
            Room room = rooms.get(str(p, "groupId"));
            boolean ok = room != null && room.members.contains(me);
            r.addProperty("result", ok ? 1 : -1);
            r.addProperty("groupId", str(p, "groupId"));
            c.send(ext(cmd, r));
            if (ok && str(p, "name") != null) {
                room.name = str(p, "name");
                JsonObject g = new JsonObject();
                g.addProperty("groupId", room.id);
                g.addProperty("name", room.name);
                g.addProperty("avatar", room.avatar);
                g.addProperty("userId", me);
                for (String m : room.members) {
                    push(m, "groupInfoChanged", g);
                }
            }
        }
    }

    private static List<String> ids(String s) {
        List<String> out = new ArrayList<String>();
        for (String id : s == null ? new String[0] : s.split(";")) {
            if (!id.trim().isEmpty()) {
                out.add(id.trim());
            }
        }
        return out;
    }

    private JsonObject added(Room room, String inviter) {
        JsonObject a = new JsonObject();
        a.addProperty("groupId", room.id);
        a.addProperty("name", room.name);
        a.addProperty("avatar", room.avatar);
        a.addProperty("is_group", room.isGroup);
        a.addProperty("adminId", room.adminId);
        a.addProperty("inviter", inviter);
        a.addProperty("isGroupPage", 0);
        return a;
    }

    private void createGroup(Conn c, JsonObject p) {
        String me = c.userId;
        List<String> ids = ids(str(p, "userIds"));
        ids.remove(me);
        int result = ids(str(p, "userIds")).isEmpty() ? -1 : ids.isEmpty() ? -3 : 1;
        for (String id : ids) {
            result = result == 1 && !known(id) ? -2 : result;
        }
        JsonObject r = new JsonObject();
        r.addProperty("result", result);
        r.addProperty("request_id", str(p, "request_id"));
        Room room = null;
        boolean fresh = false;
        if (result == 1 && ids.size() == 1) {
            fresh = !rooms.containsKey(pairRoom(me, ids.get(0)));
            room = room(pairRoom(me, ids.get(0)));
        } else if (result == 1) {
            room = new Room();
            room.id = String.valueOf(nextGroup++);
            room.name = str(p, "name") == null ? "" : str(p, "name");
            room.isGroup = 1;
            room.adminId = me;
            room.members.add(me);
            room.members.addAll(ids);
            // A group made without a name is named from its members' names.
            if (room.name.isEmpty()) {
                List<String> names = new ArrayList<String>();
                for (String m : room.members) {
                    names.add(member(m, me).get("name").getAsString());
                }
                room.name = String.join(", ", names);
            }
            rooms.put(room.id, room);
            fresh = true;
        }
        if (room != null) {
            r.addProperty("groupId", room.id);
            r.addProperty("name", room.isGroup == 1 ? room.name : member(ids.get(0), me).get("name").getAsString());
            r.addProperty("avatar", room.avatar);
            r.addProperty("is_group", room.isGroup);
            r.addProperty("blockUserIds", "");
        }
        c.send(ext("createGroup", r));
        if (fresh) {
            for (String id : ids) {
                JsonObject a = added(room, me);
                if (room.isGroup == 0) {
                    a.addProperty("name", member(me, id).get("name").getAsString());
                }
                push(id, "groupAdded", a);
            }
        }
    }

    private void chat(Conn c, JsonObject p) {
        JsonObject r = new JsonObject();
        String cid = null;
        try {
            String plain = SecurityUtils.decryptRC4(c.sfsKey, str(p, "content"));
            JsonObject content = new JsonParser().parse(plain).getAsJsonObject();
            cid = str(content, "CID");
            Room room = room(str(content, "R"));
            if (room == null || !room.members.contains(c.userId)) {
                throw new IllegalArgumentException("not a member");
            }
            Msg m = new Msg();
            m.room = room.id;
            m.from = c.userId;
            m.content = plain;
            m.time = Long.parseLong(str(content, "T"));
            messages.add(m);
            boolean delivered = false;
            for (Conn o : snapshot()) {
                if (o == c || o.userId == null || !room.members.contains(o.userId)) {
                    continue;
                }
                JsonObject out = new JsonObject();
                out.addProperty("content", SecurityUtils.encryptRC4(o.sfsKey, plain));
                if (o.userId.equals(c.userId)) {
                    out.addProperty("issend", 1);
                    o.send(ext("synchat", out));
                } else {
                    out.addProperty("from", c.userId);
                    o.send(ext("chat", out));
                    delivered = true;
                }
            }
            r.addProperty("code", 1);
            r.addProperty("issend", delivered ? 1 : 0);
        } catch (Exception e) {
            r.addProperty("code", -1);
            r.addProperty("issend", 0);
        }
        r.addProperty("cid", cid);
        c.send(ext("deliver", r));
    }

    // ---- what the HTTP commands make happen ----

    /** The content JSON of a system message, as ModelChatContent reads it. */
    public static JsonObject content(SysMsg s) {
        JsonObject o = new JsonObject();
        o.addProperty("R", s.room);
        o.addProperty("T", s.time);
        o.addProperty("M", s.message);
        o.addProperty("CID", s.cid);
        o.addProperty("AT", s.activity);
        o.addProperty("UID", s.userId);
        o.addProperty("FN", s.fullname);
        o.addProperty("AV", s.avatar);
        return o;
    }

    /** Keeps a system message for its owner and pushes it: room "1" InviteFriend (activity "1") / AcceptFriend
     * (activity "2"), room "2" SystemMessage (an admin notice, sent as from "2"). A known cid replaces that message. */
    public synchronized SysMsg system(String owner, String room, String activity, String fromId, String message, String cid) {
        Store.User from = store.users.get(fromId);
        SysMsg s = new SysMsg();
        s.owner = owner;
        s.room = room;
        s.activity = activity;
        s.userId = "2".equals(room) ? "2" : fromId;
        s.fullname = from == null ? "Mobo" : name(from);
        s.avatar = "";
        s.message = message;
        s.time = System.currentTimeMillis();
        s.cid = cid != null ? cid : String.valueOf(s.time) + systemMessages.size();
        for (SysMsg old : new ArrayList<SysMsg>(systemMessages)) {
            if (old.owner.equals(owner) && old.cid.equals(s.cid)) {
                systemMessages.remove(old);
            }
        }
        systemMessages.add(s);
        JsonObject p = new JsonObject();
        p.addProperty("content", content(s).toString());
        p.addProperty("time", s.time);
        if ("2".equals(room)) {
            push(owner, "SystemMessage", p);
        } else {
            p.addProperty("user_id", s.userId);
            p.addProperty("full_name", s.fullname);
            p.addProperty("avatar", s.avatar);
            push(owner, "1".equals(activity) ? "InviteFriend" : "AcceptFriend", p);
        }
        return s;
    }

    /** Deletes a user's system messages (all of a room when cids is null) and pushes deletemessage. */
    public synchronized void deleteSystem(String owner, String room, List<String> cids) {
        for (SysMsg s : new ArrayList<SysMsg>(systemMessages)) {
            if (s.owner.equals(owner) && (cids == null ? s.room.equals(room) : cids.contains(s.cid))) {
                systemMessages.remove(s);
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("groupId", room);
        p.addProperty("type", cids == null ? 1 : 2);
        if (cids == null) {
            p.addProperty("time", System.currentTimeMillis());
        } else {
            p.addProperty("cid", String.join(",", cids));
        }
        push(owner, "deletemessage", p);
    }
}
