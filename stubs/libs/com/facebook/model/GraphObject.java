/* Stand-in for the Facebook Android SDK 3.x (com.facebook.model.GraphObject): a graph answer over its JSON object. */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();

    Object getProperty(String name);

    /** The stand-in's one implementation, which also serves as a GraphUser. */
    final class Json implements GraphUser {
        private final JSONObject json;

        public Json(JSONObject json) {
            this.json = json;
        }

        public JSONObject getInnerJSONObject() {
            return json;
        }

        public Object getProperty(String name) {
            return json.opt(name);
        }

        public String getId() {
            return json.optString("id", null);
        }

        public String getName() {
            return json.optString("name", null);
        }
    }
}
