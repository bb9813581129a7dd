/*
 * Wraps a single SmartFox client and turns its events into calls on an IMessageListener. The
 * constructor builds the client and registers this object for a fixed set of events, and connect
 * opens a connection to a given host and port. Connection results reach the listener as
 * onConnectOK or onDisconnected, and every other registered event is passed on through onMessage.
 * Outgoing requests go through sendMessage, which sends only while connected.
 */
package vn.lanbevan.mobo.sdk.chat.service;

import android.util.Log;

import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.IRequest;
import sfs2x.client.util.ConfigData;

/**
 * This class provides to create Smartfox Client
 *
 */
public class SmartfoxClient implements IEventListener {

    private static final String TAG = "SmartfoxClient";

    /**
     * Created once in the constructor and kept for the lifetime of this wrapper; connect and
     * disconnect reuse it.
     */
    private SmartFox sfsClient;
    private IMessageListener messageListener;

    public SmartfoxClient(IMessageListener messageListener) {
        setMessageListener(messageListener);
        createSfsClient();
    }

    /**
     * Registers this object for twelve event types. Events of any other type never reach dispatch.
     */
    private void createSfsClient() {
        sfsClient = new SmartFox(true);
        sfsClient.addEventListener("connection", this);
        sfsClient.addEventListener("login", this);
        sfsClient.addEventListener("logout", this);
        sfsClient.addEventListener("loginError", this);
        sfsClient.addEventListener("connectionAttemptHttp", this);
        sfsClient.addEventListener("connectionLost", this);
        sfsClient.addEventListener("connectionResume", this);
        sfsClient.addEventListener("connectionRetry", this);
        sfsClient.addEventListener("handshake", this);
        sfsClient.addEventListener("configLoadSuccess", this);
        sfsClient.addEventListener("socketError", this);
        sfsClient.addEventListener("extensionResponse", this);
    }

    /**
     * Uses the same host and port for TCP and UDP, enables the BlueBox fallback over HTTP port 80,
     * and targets the ServerMobo zone. Errors are logged here, not thrown to the caller.
     */
    public void connect(String ip, int port) {
        try {
            ConfigData config = new ConfigData();
            config.setHost(ip);
            config.setPort(port);
            config.setUdpHost(ip);
            config.setUdpPort(port);
            config.setUseBBox(true);
            config.setHttpPort(80);
            config.setDebug(false);
            config.setZone("ServerMobo");
            // The SmartFox connect call is asynchronous, so the outcome is not known on return. It
            // arrives later as a connection event handled in dispatch.
            sfsClient.connect(config);

            Log.d(TAG, "Connected to " + ip + ":" + port);
        } catch (Exception e) {
            Log.e(TAG, "connect Error: " + e.getMessage());
        }
    }

    public void disconnect() {
        if (sfsClient.isConnected()) {
            sfsClient.disconnect();
        }
    }

    @Override
    public void dispatch(BaseEvent baseEvent) throws SFSException {
        // A connection event whose success argument is Boolean.TRUE counts as connected. Any other
        // value, including a missing argument, is reported as a disconnect.
        if ("connection".equalsIgnoreCase(baseEvent.getType()) && messageListener != null) {
            if (Boolean.TRUE.equals(baseEvent.getArguments().get("success"))) {
                messageListener.onConnectOK();
            } else {
                messageListener.onDisconnected();
            }
        } else if (("connectionLost".equalsIgnoreCase(baseEvent.getType())
                || "socketError".equalsIgnoreCase(baseEvent.getType())
                || "connectionAttemptHttp".equalsIgnoreCase(baseEvent.getType()))
                && messageListener != null) {
            messageListener.onDisconnected();
        } else {
            // All other registered events, such as login, logout, loginError and
            // extensionResponse, are forwarded unchanged for the handler to interpret.
            messageListener.onMessage(baseEvent);
        }
    }

    public String getZone() {
        return sfsClient.getConfig().getZone();
    }

    public boolean isConnected() {
        return sfsClient != null && sfsClient.isConnected();
    }

    public boolean isConnecting() {
        return sfsClient != null && sfsClient.isConnecting();
    }

    /**
     * A request made while disconnected is dropped with a log line. It is not queued for later.
     */
    public void sendMessage(IRequest request) {
        try {
            if (isConnected()) {
                sfsClient.send(request);
            } else {
                Log.e(TAG, "Smartfox disconnected");
            }
        } catch (Exception e) {
            Log.e(TAG, "sendMessage Error: " + e.getMessage());
        }
    }

    public void setMessageListener(IMessageListener messageListener) {
        this.messageListener = messageListener;
    }
}
