/* Stand-in for SmartFox 2X's client LoginRequest: {"t":"login","user","pass","zone","params"}. */
package sfs2x.client.requests;

import com.google.gson.JsonObject;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class LoginRequest implements IRequest {
    private final String userName, password, zoneName;
    private final ISFSObject params;

    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
        this.userName = userName;
        this.password = password;
        this.zoneName = zoneName;
        this.params = params;
    }

    @Override
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("t", "login");
        o.addProperty("user", userName);
        o.addProperty("pass", password);
        o.addProperty("zone", zoneName);
        // Only this stub's SFSObject can be sent; any other ISFSObject makes this cast throw
        // ClassCastException.
        o.add("params", params == null ? new JsonObject() : ((SFSObject) params).toJson());
        return o;
    }
}
