package vn.lanbevan.mobo.view;

import android.content.Context;

/**
 * Where the password reset's back leads: out of the reset flow, back to the login screen of the
 * same MoboID (phone and password).
 */
public class LogoutScreen extends LoginLayer {

    public LogoutScreen(Context context) {
        super(context);
    }
}
