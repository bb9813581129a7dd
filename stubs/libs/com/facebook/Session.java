/* Stand-in for the Facebook Android SDK 3.x (com.facebook.Session): sign-in is a sign-in service. Opening succeeds at once
 * with a stand-in token for the account StandInAccount holds; read requests that carry publish permissions throw. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.internal.StandInAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Opening succeeds synchronously with a generated token and shows no login UI, unlike the real
 * SDK, which opens through a login activity and finishes through onActivityResult. Status
 * callbacks therefore fire inside open and closeAndClearTokenInformation, on the calling thread.
 */
public class Session {
    private static Session active;
    private SessionState state = SessionState.CREATED;
    private String token;
    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public Session(Context context) {
        StandInAccount.load(context);
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.open(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest request) {
        for (String p : request.permissions) {
            if (p.startsWith("publish") || p.startsWith("manage")) {
                throw new FacebookException("Cannot pass a publish or manage permission (" + p + ") to a request for read authorization");
            }
        }
        open(request);
    }

    public void openForPublish(OpenRequest request) {
        open(request);
    }

    private void open(OpenRequest request) {
        if (state == SessionState.CLOSED) {
            throw new UnsupportedOperationException("Cannot open a closed session");
        }
        if (request.callback != null && !callbacks.contains(request.callback)) {
            callbacks.add(request.callback);
        }
        permissions.addAll(request.permissions);
        token = "standin." + StandInAccount.id + "." + UUID.randomUUID().toString().replace("-", "");
        setState(SessionState.OPENED);
    }

    public void closeAndClearTokenInformation() {
        token = null;
        permissions.clear();
        setState(SessionState.CLOSED);
    }

    private void setState(SessionState newState) {
        state = newState;
        for (StatusCallback c : new ArrayList<StatusCallback>(callbacks)) {
            c.call(this, state, null);
        }
    }

    /** The stand-in starts no sign-in activity, so there is no result to take. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return token;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        StatusCallback callback;
        List<String> permissions = new ArrayList<String>();

        /**
         * The activity is ignored, since this stub starts no login activity to need it.
         */
        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
            return this;
        }

        public OpenRequest setPermissions(String... permissions) {
            return setPermissions(Arrays.asList(permissions));
        }
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }
}
