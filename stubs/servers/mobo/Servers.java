/*
 * Starts the stand-in servers together on loopback, as the device launcher and the tests need them: the Mobo
 * HTTP API with all its commands, the chat server sharing its Store, and the event server.
 */
package mobo;

import chat.ChatServer;
import event.EventServer;

public class Servers {
    public final MoboApiServer api = new MoboApiServer();
    public final ChatServer chat = new ChatServer(api.store);
    public final EventServer event = new EventServer();

    public static Servers start() throws Exception {
        Servers s = new Servers();
        LoginCommands.register(s.api);
        GameListCommands.register(s.api);
        ChatCommands.register(s.api, s.chat);
        s.api.start();
        s.chat.start();
        s.event.start();
        return s;
    }

    public void stop() throws Exception {
        api.stop();
        chat.stop();
        event.stop();
    }
}
