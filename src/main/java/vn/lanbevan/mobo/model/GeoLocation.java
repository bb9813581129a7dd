/*
 * Gson-mapped network and location details, five strings read from the keys "locate", "ip",
 * "telco", "telco_id" and "location", plus a lazily created shared object from getInstance. No
 * method replaces the shared object. The field is package-private, so only code in
 * vn.lanbevan.mobo.model can assign it directly.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class GeoLocation {
    /**
     * "locate" and "location" are distinct JSON keys held in separate fields; nothing here links
     * them.
     */
    @SerializedName("locate")
    private String locate;

    @SerializedName("ip")
    private String ip;

    @SerializedName("telco")
    private String telco;

    @SerializedName("telco_id")
    private String telcoId;

    @SerializedName("location")
    private String location;

    /**
     * Null until the first getInstance call creates it; later calls return that same object.
     */
    static GeoLocation instance = null;

    /**
     * 
     * @return GeoLocation
     */
    public static GeoLocation getInstance() {
        if (instance == null) {
            instance = new GeoLocation();
        }

        return instance;
    }

    /**
     * @return the ip
     */
    public String getIp() {
        return ip;
    }

    /**
     * @return the telcoId
     */
    public String getTelcoId() {
        return telcoId;
    }

    /**
     * @return the locate
     */
    public String getLocate() {
        return locate;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * 
     * @return the telco
     */
    public String getTelco() {
        return telco;
    }

    /**
     * 
     * @param locate
     *            locate
     */
    public void setLocate(String locate) {
        this.locate = locate;
    }

    /**
     * 
     * @param ip
     *            ip
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * 
     * @param telco
     *            telco
     */
    public void setTelco(String telco) {
        this.telco = telco;
    }

    /**
     * 
     * @param telcoId
     *            telcoId
     */
    public void setTelcoId(String telcoId) {
        this.telcoId = telcoId;
    }

    /**
     * 
     * @param location
     *            location
     */
    public void setLocation(String location) {
        this.location = location;
    }

}
