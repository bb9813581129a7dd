package vn.lanbevan.mobo.sdk.chat.service;

import sfs2x.client.core.BaseEvent;

/**
 * Receives what the SmartFox client reports: connection made, connection failed or lost, and
 * every other event (login, extension responses) as it arrives.
 */
public interface IMessageListener {

    void onConnectOK();

    void onConnectionFail();

    void onDisconnected();

    void onMessage(BaseEvent event);
}
