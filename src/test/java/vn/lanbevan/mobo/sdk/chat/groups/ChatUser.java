/*
 * Helpers shared by the group chat tests. They create accounts and friendships in the in-process
 * API store, sign the game's own user into chat, tap list rows, and run extra users as bare
 * SmartFox clients. An account must exist before signIn or a Peer uses it, since both present the
 * token that account assigns. Peers log in on connection and record every extension command name
 * they receive, which tests poll with Device.waitFor.
 */
package vn.lanbevan.mobo.sdk.chat.groups;

import static org.junit.Assert.assertTrue;

import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import device.Device;
import mobo.Servers;
import mobo.Store;
import sfs2x.client.SmartFox;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.util.ConfigData;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.service.SmartfoxService;
import vn.lanbevan.mobo.util.GameApi;

/** A signed-in user whose chat is connected, as WelcomeLayer leaves it; and plain SmartFox peers. */
final class ChatUser {
    private ChatUser() {
    }

    /**
     * The access token is "tok" followed by the new id, and the account is marked active.
     */
    static Store.User account(Servers s, String phone, String name) {
        Store.User u = s.api.store.newUser(phone, "pw", name);
        u.accessToken = "tok" + u.id;
        u.active = true;
        return u;
    }

    /**
     * A friendship is stored as ChatServer.pairRoom of the two ids, the same id their one-to-one
     * room gets.
     */
    static void befriend(Servers s, Store.User a, Store.User b) {
        s.api.store.friendships.add(chat.ChatServer.pairRoom(a.id, b.id));
    }

    /** Signs u in on the launched game and connects its chat, as a fresh process would (its statics reset). */
    static void signIn(Store.User u) throws Exception {
        // Closes any earlier connection first, so the new user's id and token are the ones used to
        // connect.
        SmartfoxService.close();
        ModelMoboUserInfo.getInstance().setUserId(u.id);
        ModelMoboUserInfo.getInstance().setUserAccessToken(u.accessToken);
        ModelMoboUserInfo.getInstance().setUserActive(true);
        GameApi.getInstance().initPrivateKey();
        SmartfoxService.connectSmartfox();
        // Signed in once the session key is non-empty and the support user has an id, with up to 5
        // s for the login round trip.
        assertTrue(Device.waitFor(() -> !ModelMoboChat.getInstance().getSfsKey().isEmpty()
                && ModelMoboChat.getInstance().getModelSupportUser().getUserId() != null, 5000));
    }

    /** Taps the list row that shows this text, as a finger on the row does. */
    static boolean tapRow(Device device, String text) {
        // Climbs from the view showing the text to the ancestor whose parent is an AdapterView,
        // which is the row itself. It returns false if the text is absent or not inside a list.
        android.view.View v = device.find(text);
        while (v != null && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null;
        }
        if (v == null) {
            return false;
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        // performItemClick fires the list's item listener as a real tap does, and the 100 ms pump
        // lets its handler run.
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        Device.pump(100);
        return true;
    }

    /** Another device of another user: a plain SmartFox client logged in; keeps the commands it receives. */
    static final class Peer {
        final SmartFox sfs = new SmartFox(false);
        /**
         * Written from the client's event callbacks while test code reads it, hence a
         * copy-on-write list.
         */
        final List<String> received = new CopyOnWriteArrayList<String>();

        Peer(Store.User u) {
            // Login is sent from the connection event to zone ServerMobo, carrying the account's
            // access token as "token".
            sfs.addEventListener("connection", e -> {
                SFSObject p = new SFSObject();
                p.put("token", new SFSDataWrapper(SFSDataType.UTF_STRING, u.accessToken));
                sfs.send(new LoginRequest(u.id, "", "ServerMobo", p));
            });
            sfs.addEventListener("login", e -> received.add("login"));
            sfs.addEventListener("extensionResponse", e -> received.add(String.valueOf(e.getArguments().get("cmd"))));
            ConfigData c = new ConfigData();
            c.setHost("127.0.0.1");
            c.setPort(chat.ChatServer.PORT);
            c.setZone("ServerMobo");
            sfs.connect(c);
            // The constructor blocks up to 3 s until the login event arrives, so a returned Peer
            // is logged in.
            assertTrue(Device.waitFor(() -> received.contains("login"), 3000));
        }

        /**
         * kv holds key, value pairs, each sent as a UTF string. An odd count throws when reading
         * the value of the last key.
         */
        void send(String cmd, String... kv) {
            SFSObject p = new SFSObject();
            for (int i = 0; i < kv.length; i += 2) {
                p.put(kv[i], new SFSDataWrapper(SFSDataType.UTF_STRING, kv[i + 1]));
            }
            sfs.send(new sfs2x.client.requests.ExtensionRequest(cmd, p));
        }

        void close() {
            sfs.disconnect();
        }
    }
}
