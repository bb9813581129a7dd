/*
 * Stand-in for SmartFox 2X's client ConfigData. The stand-in SmartFox speaks plain TCP only, so the
 * UDP, BlueBox, HTTP and debug settings are taken and not used.
 */
package sfs2x.client.util;

public class ConfigData {
    private String host, zone;
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setUdpHost(String udpHost) {
    }

    public void setUdpPort(int udpPort) {
    }

    public void setUseBBox(boolean useBBox) {
    }

    public void setHttpPort(int httpPort) {
    }

    public void setDebug(boolean debug) {
    }
}
