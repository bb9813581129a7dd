/* Stand-in for SmartFox 2X's client ExtensionRequest: {"t":"ext","cmd","params"}. */
package sfs2x.client.requests;

import com.google.gson.JsonObject;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class ExtensionRequest implements IRequest {
    private final String extCmd;
    private final ISFSObject params;

    public ExtensionRequest(String extCmd, ISFSObject params) {
        this.extCmd = extCmd;
        this.params = params;
    }

    @Override
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("t", "ext");
        o.addProperty("cmd", extCmd);
        // Only this stub's SFSObject can be sent; any other ISFSObject makes this cast throw
        // ClassCastException.
        o.add("params", params == null ? new JsonObject() : ((SFSObject) params).toJson());
        return o;
    }
}
