/* Stand-in for the Facebook Android SDK 3.x (com.facebook.model.GraphUser): the user that /me answers. */
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();
}
