/* Stand-in for SmartFoxServer 2X's ISFSObject: the members this project calls. */
package com.smartfoxserver.v2.entities.data;

public interface ISFSObject {
    void put(String key, SFSDataWrapper wrapper);

    Integer getInt(String key);

    Long getLong(String key);

    String getUtfString(String key);

    String getDump();
}
