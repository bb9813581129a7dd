/*
 * Wraps the Facebook Session API for the SDK: login installs a new active session and opens it.
 * When the facebook_permissions string resource lists comma-separated permissions it asks for them
 * for publish, and otherwise for plain read access. Session events go through SessionCallback to
 * the caller's LoginCallback. The host Activity must pass its results to onActivityResult so the
 * opening session can complete.
 */
package vn.lanbevan.mobo.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.SessionState;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;

/**
 * FacebookLogin is used to login/logout as Facebook
 */
public class FacebookLogin {

    /**
     * Replaced on each login call; it carries the listener that openSession and the session events
     * report to.
     */
    private static SessionCallback sessionCallback;

    /**
     * Check if ActiveUser is logged in Facebook
     */
    public static boolean isLoggedIn() {
        return Session.getActiveSession() != null && Session.getActiveSession().isOpened();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Does nothing when no session is active.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public static void login(Activity activity, LoginCallback loginCallback) {
        sessionCallback = new SessionCallback(loginCallback);
        Session session = Session.getActiveSession();
        // Whatever session was active is replaced by a new one built from the application context,
        // whose token information is cleared before its state is checked.
        session = new Session(activity.getApplicationContext());
        Session.setActiveSession(session);
        session.closeAndClearTokenInformation();
        // An open session reports its token at once, a session neither open nor closed is opened
        // here, and a closed one is handed to openSession, which builds another.
        if (session.isOpened()) {
            if (loginCallback != null) {
                loginCallback.onSuccess(session.getAccessToken());
            }
        } else if (!session.isOpened() && !session.isClosed()) {

            String permissions = MoboSDK.getInstance().getActivity().getResources().getString(R.string.facebook_permissions);
            if(permissions != null && !permissions.isEmpty()) {
                // Split does no trimming; a resource of just "," gives an empty array and falls to
                // read access.
                String[] PERMISSIONS = permissions.split(",");
                if(PERMISSIONS != null && PERMISSIONS.length > 0) {
                    session.openForPublish(new Session.OpenRequest(activity)
                            .setCallback(sessionCallback)
                            .setPermissions(PERMISSIONS));
                } else {
                    session.openForRead(new Session.OpenRequest(activity)
                            .setCallback(sessionCallback));
                }
            } else {
                session.openForRead(new Session.OpenRequest(activity)
                        .setCallback(sessionCallback));
            }
        } else {
            openSession(activity, sessionCallback);
        }
    }


    /**
     * Exceptions are printed and reported to the callback's listener through onError.
     */
    private static void openSession(Activity activity, SessionCallback callback) {
        try {
            Session session = new Session.Builder(activity).build();
            if (!SessionState.CREATED_TOKEN_LOADED.equals(session.getState())) {
            }
            Session.setActiveSession(session);
            String permissions = MoboSDK.getInstance().getActivity().getResources().getString(R.string.facebook_permissions);
            if(permissions != null && !permissions.isEmpty()) {
                String[] PERMISSIONS = permissions.split(",");
                if(PERMISSIONS != null && PERMISSIONS.length > 0) {
                    session.openForPublish(new Session.OpenRequest(activity)
                            .setCallback(callback)
                            .setPermissions(PERMISSIONS));
                } else {
                    // true lets the Facebook login UI be shown when no cached token can be used.
                    Session.openActiveSession(activity, true, callback);
                }
            } else {
                Session.openActiveSession(activity, true, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null && callback.listener != null) {
                callback.listener.onError(e);
            }
        }
    }


    public static void logout(LoginCallback loginCallback) {
        // Either branch reports onSuccess(null) when a callback is given, whether or not a session
        // was closed.
        if (isLoggedIn()) {
            Session activeSession = Session.getActiveSession();
            if (activeSession != null && !activeSession.isClosed()) {
                activeSession.closeAndClearTokenInformation();
                if (loginCallback != null) {
                    loginCallback.onSuccess(null);
                }
            }
        } else {
            if (loginCallback != null) {
                loginCallback.onSuccess(null);
            }
        }
    }

    /**
     * The listener gets the active session's token only while the active session is open. An
     * exception or a closed state is reported through onError.
     */
    private static class SessionCallback implements Session.StatusCallback {
        public LoginCallback listener;

        public SessionCallback(LoginCallback listener) {
            this.listener = listener;
        }

        @Override
        public void call(Session session, SessionState state, Exception e) {
            if (session.isOpened()) {
            }
            // Checks the active session rather than the session passed in; states that are neither
            // open nor closed and carry no exception, such as opening, report nothing.
            if (Session.getActiveSession().isOpened() && listener != null) {
                listener.onSuccess(Session.getActiveSession().getAccessToken());
            } else if (listener != null && (e != null || state.isClosed())) {
                // With no exception, the state's name becomes the error message.
                listener.onError(e != null ? e : new Exception(state.toString()));
            }
        }
    }


    /**
     * Inteface for updating UI Login Progress
     */
    public interface LoginCallback {
        /**
         * result is the access token string from login, or null from logout.
         */
        public void onSuccess(Object result);

        public void onError(Exception ex);
    }

}
