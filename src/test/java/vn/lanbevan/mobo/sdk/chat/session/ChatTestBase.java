/*
 * Base for chat tests that need a real login plus other users talking to the same server. The user
 * under test goes through the SDK's own phone login, which also connects the chat. Each other user
 * is a Peer: a bare SmartFox client that logs in with the user's token and uses the server's RC4
 * session key to encrypt what it says and decrypt what it receives. Peers made through peer() are
 * kept in a list and disconnected after every test, and network() changes the shadow connectivity
 * state the SDK listens to.
 */
package vn.lanbevan.mobo.sdk.chat.session;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import chat.ChatServer;
import device.Device;
import mobo.Store;

import org.junit.After;
import org.robolectric.shadows.ShadowNetworkInfo;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.util.ConfigData;
import testsupport.GameTestBase;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.service.SmartfoxService;
import vn.lanbevan.sdk.lib.SecurityUtils;

/** A user logged in through the SDK's phone login (which connects the chat), and peers as plain SmartFox clients. */
public abstract class ChatTestBase extends GameTestBase {
    /**
     * Only peers created through peer() are listed here, and so only these are disconnected by
     * closePeers.
     */
    private final List<Peer> peers = new ArrayList<Peer>();

    protected Store.User user(String phone, String name) {
        // All test users share one password; loginAndConnect types whatever the store holds for
        // the user.
        Store.User u = servers.api.store.newUser(phone, "secret1", name);
        // Marks the account active as soon as it is created.
        u.active = true;
        return u;
    }

    protected void befriend(Store.User a, Store.User b) {
        servers.api.store.friendships.add(ChatServer.pairRoom(a.id, b.id));
    }

    /** Starts the game on a device the server does not know and logs the user in through PhoneInputLayer and LoginLayer; returns once chat is logged in. */
    protected void loginAndConnect(Store.User u) {
        // Clearing every user's devices, not only this one's, makes sure no account is known for
        // the test device and the full phone-then-password flow runs.
        for (Store.User other : servers.api.store.users.values()) {
            other.devices.clear();
        }
        launch();
        device.tap("game_login");
        // The phone and the password go into the same field id; the forgot-password link showing
        // is what marks the second step.
        Device.waitFor(() -> device.find("well_come_ed_phone") != null, 3000);
        device.type("well_come_ed_phone", u.phone);
        device.tap("well_come_bt_next");
        Device.waitFor(() -> device.find("well_come_forget") != null, 3000);
        device.type("well_come_ed_phone", u.password);
        // Lets 1.5 s of device time pass before submitting the password.
        Device.advance(1500);
        device.tap("well_come_bt_next");
        // Polls for at most 100 rounds of 300 ms, or 30 s of device time, and returns without
        // failing if chat never becomes ready; tests that care assert chatReady themselves.
        for (int i = 0; i < 100 && !chatReady(); i++) {
            Device.advance(300);
            Device.pump(50);
        }
    }

    /** Taps the row of a list (by id name) that shows this text, as a finger on the row does. */
    protected boolean tapRow(String list, String text) {
        // The list only has to be on screen; the tap itself goes to any view showing the text.
        return device.find(list) != null && device.tap(text);
    }

    /** The device's mobile data goes down or up (wifi stays off), with the broadcast the system sends. */
    protected void network(boolean up) {
        ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
        // The mobile entry is marked available in both states; only its detailed state and state
        // change.
        NetworkInfo ni = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ni);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A null active network is what the SDK sees as offline; when up, the mobile entry is the
        // active one.
        shadowOf(cm).setActiveNetworkInfo(up ? ni : null);
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Gives the receivers the broadcast wakes 100 ms of looper time before the caller checks
        // the result.
        Device.pump(100);
    }

    protected static boolean chatReady() {
        ModelMoboChat chat = ModelMoboChat.getInstance();
        // Ready means the socket is up, the session key has been received and the support user is
        // known with a non-empty id; all four are needed before chat can be used.
        return SmartfoxService.isConnected() && !TextUtils.isEmpty(chat.getSfsKey()) && chat.getModelSupportUser() != null
                && !TextUtils.isEmpty(chat.getModelSupportUser().getUserId());
    }

    protected Peer peer(Store.User u) throws Exception {
        Peer p = new Peer(u);
        peers.add(p);
        return p;
    }

    @After
    public void closePeers() {
        for (Peer p : peers) {
            // Disconnecting stops the peers' sessions, so none of them are left logged in when the
            // next test starts.
            p.sfs.disconnect();
        }
    }

    /** A second user's device: a SmartFox client logged in to the chat server. */
    public static class Peer {
        public final Store.User user;
        /**
         * Events are delivered to the listeners registered in the constructor and collected in the
         * queue.
         */
        public final SmartFox sfs = new SmartFox(false);
        public final LinkedBlockingQueue<BaseEvent> events = new LinkedBlockingQueue<BaseEvent>();
        /**
         * Set only once login has succeeded; used to encrypt outgoing chat content and decrypt
         * incoming content.
         */
        public String sfsKey;

        Peer(Store.User u) throws Exception {
            user = u;
            // Peers log in with the account's access token, so one is made up when the store has
            // none, as in "peer-" followed by the user id.
            if (u.accessToken == null) {
                u.accessToken = "peer-" + u.id;
            }
            // Only these four event types are queued; next() waits either for one of them or for
            // an extension response carrying the named cmd.
            for (String t : new String[] {"connection", "login", "loginError", "extensionResponse"}) {
                sfs.addEventListener(t, events::add);
            }
            ConfigData c = new ConfigData();
            c.setHost("127.0.0.1");
            c.setPort(ChatServer.PORT);
            c.setZone("ServerMobo");
            sfs.connect(c);
            // The constructor blocks until connected and logged in, so a new Peer is online on the
            // server when it returns.
            next("connection");
            SFSObject p = new SFSObject();
            p.put("token", new SFSDataWrapper(SFSDataType.UTF_STRING, u.accessToken));
            sfs.send(new LoginRequest(u.id, "", "ServerMobo", p));
            SFSObject data = (SFSObject) next("login").getArguments().get("data");
            // The key arrives RC4-encrypted with a key the server derives from token and user id;
            // the plain value is what say and nextChat use.
            sfsKey = SecurityUtils.decryptRC4(ChatServer.privateKey(u.accessToken, u.id), data.getUtfString("sfskey"));
        }

        /** The next event of this type (extension responses by cmd), skipping others. */
        public BaseEvent next(String type) throws Exception {
            // The 4 s limit is wall-clock time, not device time; each round drives the device
            // looper for 20 ms and then waits up to 20 ms for an event.
            long end = System.currentTimeMillis() + 4000;
            while (System.currentTimeMillis() < end) {
                Device.pump(20);
                BaseEvent e = events.poll(20, TimeUnit.MILLISECONDS);
                // Events that match neither the type nor a cmd argument are taken off the queue
                // and dropped, so a later call cannot see them.
                if (e != null && (type.equals(e.getType()) || type.equals(e.getArguments().get("cmd")))) {
                    return e;
                }
            }
            throw new AssertionError("no " + type);
        }

        /** The plain content JSON of the next chat line this peer receives. */
        public JsonObject nextChat() throws Exception {
            SFSObject p = (SFSObject) next("chat").getArguments().get("params");
            // The content field is RC4-encrypted with the session key; the decrypted text is a
            // JSON object with the R, T, M and CID keys that say builds.
            return new JsonParser().parse(SecurityUtils.decryptRC4(sfsKey, p.getUtfString("content"))).getAsJsonObject();
        }

        /** Opens the 1-1 room with another user (the server tells the other user with groupAdded); returns its id. */
        public String open(Store.User other) throws Exception {
            SFSObject p = new SFSObject();
            // Opening a room sends no first message, so content is sent as a null value.
            p.put("content", new SFSDataWrapper(SFSDataType.NULL, null));
            p.put("userIds", new SFSDataWrapper(SFSDataType.UTF_STRING, other.id));
            p.put("name", new SFSDataWrapper(SFSDataType.UTF_STRING, ""));
            p.put("request_id", new SFSDataWrapper(SFSDataType.UTF_STRING, "r1"));
            sfs.send(new ExtensionRequest("createGroup", p));
            // Returns the groupId from the server's createGroup reply.
            return ((SFSObject) next("createGroup").getArguments().get("params")).getUtfString("groupId");
        }

        /**
         * Sends one line to a room in the encrypted chat format, with the text URL-encoded before
         * it is encrypted.
         */
        public void say(String room, String text) throws Exception {
            JsonObject c = new JsonObject();
            c.addProperty("R", room);
            c.addProperty("T", String.valueOf(System.currentTimeMillis()));
            // URLEncoder turns a space into "+", so "hi An" travels as "hi+An".
            c.addProperty("M", java.net.URLEncoder.encode(text, "UTF-8"));
            // The CID is made from the nanosecond clock so that many lines sent in a row each get
            // their own id.
            c.addProperty("CID", "p" + System.nanoTime());
            SFSObject p = new SFSObject();
            p.put("content", new SFSDataWrapper(SFSDataType.UTF_STRING, SecurityUtils.encryptRC4(sfsKey, c.toString())));
            p.put("from", new SFSDataWrapper(SFSDataType.UTF_STRING, user.id));
            sfs.send(new ExtensionRequest("chat", p));
        }
    }
}
