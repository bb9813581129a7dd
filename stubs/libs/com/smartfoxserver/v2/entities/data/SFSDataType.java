/* Stand-in for SmartFoxServer 2X's SFSDataType: the value types this project puts and reads. */
package com.smartfoxserver.v2.entities.data;

public enum SFSDataType {
    NULL, INT, LONG, UTF_STRING
}
