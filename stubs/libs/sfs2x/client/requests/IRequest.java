/* Stand-in for SmartFox 2X's client IRequest: a request that the stand-in SmartFox sends as one JSON line. */
package sfs2x.client.requests;

import com.google.gson.JsonObject;

public interface IRequest {
    JsonObject toJson();
}
