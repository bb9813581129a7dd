/*
 * Part of the Mobo API stand-in server: the chat commands GameApi posts (to the base URL, /chat and
 * /friend). `data` arrives as URLEncoder(RC4(privateKey, JSON)) inside the form encoding, so it is
 * decoded twice; answers carry data = RC4(privateKey, JSON). privateKey comes from the `token` field as
 * GameApi.initPrivateKey builds it. Answers come from the Store and from the chat server stand-in.
 */
package mobo;

import chat.ChatServer;
import chat.ChatServer.Room;
import chat.ChatServer.SysMsg;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import vn.lanbevan.sdk.lib.SecurityUtils;

public class ChatCommands {
    interface Handler {
        /** Returns the data to send (null for none), or a String code such as "2" or "-1". */
        Object run(Store.User me, JsonObject d) throws Exception;
    }

    static final int PAGE = 10;

    static void on(MoboApiServer s, String command, Handler h) {
        s.register(command, q -> {
            Store.User me = s.store.byToken(q.get("token"));
            if (me == null) {
                return MoboApiServer.reply("-7", "logged out", null);
            }
            String key = ChatServer.privateKey(me.accessToken, me.id);
            JsonObject d;
            try {
                d = new JsonParser().parse(SecurityUtils.decryptRC4(key, URLDecoder.decode(q.get("data"), "UTF-8"))).getAsJsonObject();
            } catch (Exception e) {
                return MoboApiServer.reply("-9", "can't decrypt data", null);
            }
            Object out = h.run(me, d);
            if (out instanceof String) {
                return MoboApiServer.reply((String) out, "", null);
            }
            JsonObject r = new JsonObject();
            r.addProperty("code", "1");
            r.addProperty("message", "");
            if (out != null) {
                r.addProperty("data", SecurityUtils.encryptRC4(key, ((Object[]) out)[0].toString()));
                r.addProperty("last_page", (Boolean) ((Object[]) out)[1]);
            }
            return r.toString();
        });
    }

    /** One answer: its data and whether it is the last page. */
    static Object[] data(JsonElement e, boolean lastPage) {
        return new Object[] {e, lastPage};
    }

    static JsonArray page(List<JsonObject> all, int page, int limit) {
        JsonArray a = new JsonArray();
        for (int i = page * limit; i < Math.min(all.size(), (page + 1) * limit); i++) {
            a.add(all.get(i));
        }
        return a;
    }

    static JsonObject mobo(SysMsg m) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", m.userId);
        o.addProperty("full_name", m.fullname);
        o.addProperty("avatar", m.avatar);
        o.addProperty("content", ChatServer.content(m).toString());
        o.addProperty("time", String.valueOf(m.time));
        return o;
    }

    static List<SysMsg> system(ChatServer chat, String owner, String room) {
        List<SysMsg> out = new ArrayList<SysMsg>();
        for (SysMsg m : chat.systemMessages) {
            if (m.owner.equals(owner) && (room == null || m.room.equals(room))) {
                out.add(m);
            }
        }
        return out;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static void register(MoboApiServer s, ChatServer chat) {
        Store st = s.store;
        on(s, "U_GET_USER_INFO", (me, d) -> {
            JsonObject u = new JsonObject();
            u.addProperty("full_name", ChatServer.name(me));
            u.addProperty("smartfox_ip", "127.0.0.1:" + ChatServer.PORT);
            u.addProperty("media_url", "http://127.0.0.1:" + MoboApiServer.PORT + "/media/");
            u.addProperty("link", "http://127.0.0.1:" + MoboApiServer.PORT + "/");
            u.addProperty("mobo_service_id", me.id);
            u.addProperty("ping", 30000);
            return data(u, true);
        });
        on(s, "U_UPDATE_USER_INFO", (me, d) -> {
            chat.languages.put(me.id, d.get("language").getAsInt());
            return null;
        });
        on(s, "F_GET_FRIEND_ID_LIST", (me, d) -> {
            JsonObject o = new JsonObject();
            JsonArray ids = new JsonArray();
            for (String f : chat.friendsOf(me.id)) {
                ids.add(f);
            }
            o.add("friends", ids);
            JsonObject gm = new JsonObject();
            gm.addProperty("user_id", ChatServer.SUPPORT_ID);
            gm.addProperty("full_name", "GM");
            gm.addProperty("avatar", "");
            o.add("support_user", gm);
            return data(o, true);
        });
        on(s, "F_FRIEND_LIST", (me, d) -> {
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (String f : chat.friendsOf(me.id)) {
                all.add(chat.member(f, me.id));
            }
            int page = d.get("page").getAsInt(), limit = d.get("limit").getAsInt();
            return all.isEmpty() ? "2" : data(page(all, page, limit), (page + 1) * limit >= all.size());
        });
        on(s, "F_GET_GENERAL_INFO", (me, d) -> {
            String id = str(d, "friend_id");
            return st.users.containsKey(id) || ChatServer.SUPPORT_ID.equals(id) ? data(chat.member(id, me.id), true) : "-1";
        });
        on(s, "L_LOCATION_UPDATE", (me, d) -> {
            chat.locations.put(me.id, new double[] {Double.parseDouble(str(d, "latitude")), Double.parseDouble(str(d, "longitude"))});
            return null;
        });
        on(s, "F_FRIEND_SUGGEST", (me, d) -> {
            double lat = Double.parseDouble(str(d, "latitude")), lon = Double.parseDouble(str(d, "longitude"));
            List<JsonObject> all = new ArrayList<JsonObject>();
            synchronized (chat) {
                for (String id : chat.locations.keySet()) {
                    Store.User u = st.users.get(id);
                    if (u == null || id.equals(me.id) || chat.friendsOf(me.id).contains(id)) {
                        continue;
                    }
                    double[] p = chat.locations.get(id);
                    double a = Math.pow(Math.sin(Math.toRadians(p[0] - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
                            * Math.cos(Math.toRadians(p[0])) * Math.pow(Math.sin(Math.toRadians(p[1] - lon) / 2), 2);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", id);
                    o.addProperty("full_name", ChatServer.name(u));
                    o.addProperty("avatar", "");
                    o.addProperty("distance", (int) (12742000 * Math.asin(Math.sqrt(a))));
                    o.addProperty("is_request", chat.invites.containsKey(me.id + ">" + id) ? "1" : "0");
                    all.add(o);
                }
            }
            all.sort(Comparator.comparingInt(o -> o.get("distance").getAsInt()));
            int page = d.get("page").getAsInt();
            return data(page(all, page, PAGE), (page + 1) * PAGE >= all.size());
        });
        on(s, "F_FRIEND_INVITE", (me, d) -> {
            String to = str(d, "to");
            if (!st.users.containsKey(to) || to.equals(me.id) || chat.friendsOf(me.id).contains(to)) {
                return "-1";
            }
            SysMsg m = chat.system(to, "1", "1", me.id, ChatServer.name(me) + " wants to be your friend", null);
            chat.invites.put(me.id + ">" + to, m.cid);
            return null;
        });
        on(s, "F_FRIEND_ACCEPT", (me, d) -> {
            String from = str(d, "from");
            String cid = chat.invites.remove(from + ">" + me.id);
            if (cid == null) {
                return "-1";
            }
            synchronized (chat) {
                st.friendships.add(ChatServer.pairRoom(from, me.id));
            }
            chat.system(from, "1", "2", me.id, ChatServer.name(me) + " accepted your friend request", null);
            chat.system(me.id, "1", "2", from, "You and " + ChatServer.name(st.users.get(from)) + " are now friends", cid);
            return null;
        });
        on(s, "F_FRIEND_DENY", (me, d) -> {
            String cid = str(d, "cid");
            synchronized (chat) {
                chat.invites.values().remove(cid);
                chat.systemMessages.removeIf(m -> m.owner.equals(me.id) && m.cid.equals(cid));
            }
            return null;
        });
        on(s, "U_UPLOAD_CONTACTS", (me, d) -> {
            JsonArray out = new JsonArray();
            for (JsonElement phone : d.getAsJsonArray("contacts")) {
                Store.User u = st.byPhone(phone.getAsString());
                if (u != null && !u.id.equals(me.id)) {
                    JsonObject o = chat.member(u.id, me.id);
                    o.addProperty("is_request", chat.invites.containsKey(me.id + ">" + u.id) ? "1" : "0");
                    out.add(o);
                }
            }
            return data(out, true);
        });
        on(s, "C_GET_SYSTEM_CONVERSATIONS", (me, d) -> {
            JsonArray out = new JsonArray();
            for (String room : new String[] {"1", "2"}) {
                List<SysMsg> list = system(chat, me.id, room);
                if (!list.isEmpty()) {
                    JsonObject admin = new JsonObject();
                    admin.addProperty("admin_id", room);
                    admin.addProperty("name", "1".equals(room) ? "Mobo Assistant" : "Mobo");
                    admin.addProperty("avatar", "");
                    admin.addProperty("is_group", "0");
                    admin.addProperty("is_online", "1");
                    admin.addProperty("last_time", String.valueOf(list.get(list.size() - 1).time));
                    JsonObject c = new JsonObject();
                    c.add("admin", admin);
                    c.add("message", mobo(list.get(list.size() - 1)));
                    out.add(c);
                }
            }
            return data(out, true);
        });
        on(s, "C_GET_SYSTEM_MESSAGES", (me, d) -> {
            long time = d.get("time").getAsLong();
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (SysMsg m : system(chat, me.id, str(d, "room_id"))) {
                if (time <= 0 || m.time < time) {
                    all.add(mobo(m));
                }
            }
            List<JsonObject> last = all.subList(Math.max(0, all.size() - PAGE), all.size());
            return data(page(last, 0, PAGE), all.size() <= PAGE);
        });
        on(s, "C_DELETE_SYSTEM_MESSAGES", (me, d) -> {
            List<String> cids = Arrays.asList(str(d, "cid").split(","));
            String room = "1";
            for (SysMsg m : system(chat, me.id, null)) {
                room = cids.contains(m.cid) ? m.room : room;
            }
            chat.deleteSystem(me.id, room, cids);
            return null;
        });
        on(s, "C_DELETE_MESSAGES_ALL", (me, d) -> {
            chat.deleteSystem(me.id, str(d, "room_id"), null);
            return null;
        });
        ChatCommands.Handler support = (me, d) -> {
            long time = d.get("time").getAsLong();
            boolean newer = d.has("offline");
            List<JsonObject> all = new ArrayList<JsonObject>();
            synchronized (chat) {
                for (ChatServer.Msg m : chat.messages) {
                    if (m.room.equals(ChatServer.pairRoom(me.id, ChatServer.SUPPORT_ID)) && (newer ? m.time >= time : m.time < time)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("user_id", m.from);
                        o.addProperty("content", m.content);
                        // The history comes newest first (the room puts each row it reads on top); newer ones oldest first.
                        all.add(newer ? all.size() : 0, o);
                    }
                }
            }
            return data(page(all, 0, all.size()), true);
        };
        on(s, "C_GET_SUPPORT_MESSAGES", support);
        on(s, "C_GET_SUPPORT_MESSAGES_OFFLINE", (me, d) -> {
            d.addProperty("offline", true);
            return support.run(me, d);
        });
        on(s, "C_GET_ROOM_INFO", (me, d) -> {
            Room r = chat.room(str(d, "room_id"));
            if (r == null || !r.members.contains(me.id)) {
                return "-1";
            }
            JsonObject o = new JsonObject();
            String other = r.isGroup == 1 ? null : r.members.stream().filter(m -> !m.equals(me.id)).findFirst().orElse(me.id);
            o.addProperty("name", other == null ? r.name : chat.member(other, me.id).get("name").getAsString());
            o.addProperty("avatar", r.avatar);
            o.addProperty("is_group", String.valueOf(r.isGroup));
            o.addProperty("is_page", "0");
            return data(o, true);
        });
        on(s, "C_GET_GROUP_MEMBERS", (me, d) -> {
            Room r = chat.room(str(d, "room_id"));
            if (r == null || !r.members.contains(me.id)) {
                return "-1";
            }
            JsonArray a = new JsonArray();
            for (String m : new ArrayList<String>(r.members)) {
                a.add(chat.member(m, me.id));
            }
            return data(a, true);
        });
    }
}
