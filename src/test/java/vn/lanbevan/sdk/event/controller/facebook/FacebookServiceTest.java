package vn.lanbevan.sdk.event.controller.facebook;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.internal.StandInAccount;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import device.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

import vn.lanbevan.sdk.event.EventTestBase;
import vn.lanbevan.sdk.eventsdk.R;
import vn.lanbevan.sdk.lib.ResultListener;

public class FacebookServiceTest extends EventTestBase {
    private final List<Object> results = new ArrayList<Object>();

    /**
     * The type argument is picked at each call, as in this.<GraphUser>record(), so one list can
     * hold results of any type.
     */
    private <T> ResultListener<T> record() {
        return new ResultListener<T>() {
            public void onSuccess(T result) {
                results.add(result);
            }

            public void onFail(String error) {
                // A failure is recorded as a string starting with "fail ", so it fails the next
                // assert as a wrong value instead of stalling the test.
                results.add("fail " + error);
            }
        };
    }

    private Object last() {
        // The waitFor result is ignored; if nothing arrives within 2000 ms, remove on the empty
        // list throws and the test fails.
        Device.waitFor(() -> !results.isEmpty(), 2000);
        return results.remove(results.size() - 1);
    }

    @Test
    public void facebookActionsThroughStandIn() throws Exception {
        launchLoggedIn("tok-5");
        // One friend and one liked page, page7, give me/friends and checkLike something to answer
        // with.
        StandInAccount.friends.put(new JSONObject().put("id", "f1").put("name", "Friend One"));
        StandInAccount.likes.put(new JSONObject().put("id", "page7").put("name", "Game page"));
        FacebookService fb = FacebookService.getInstance();

        fb.getMeProfile(this.<GraphUser>record());
        assertEquals(StandInAccount.id, ((GraphUser) last()).getId());
        assertTrue(fb.isLoggedIn());
        fb.login(this.<String>record());
        // Calling login while already logged in hands back the session's current token.
        assertEquals(fb.getAccessToken(), last());

        fb.doGraphApi("me/friends", null, this.<GraphObject>record());
        assertEquals("f1", ((GraphObject) last()).getInnerJSONObject().getJSONArray("data").getJSONObject(0).getString("id"));
        fb.checkLike("page7", this.<String>record());
        assertNull(last());
        fb.postPhoto(new byte[] {1, 2}, "shot", this.<Object>record());
        // A post id is the account id, an underscore, then more.
        assertTrue(String.valueOf(last()).startsWith(StandInAccount.id + "_"));
        fb.PostToWall(new Bundle());

        fb.postToOtherWall("f1", "Title", "cap", "desc", "http://127.0.0.1/", "http://127.0.0.1/p.png", this.<String>record());
        // The pump lets the feed dialog come up, so its "to: f1" text and Post button can be
        // found.
        Device.pump(50);
        assertTrue(device.screenText().contains("to: f1"));
        assertTrue(device.tap("Post"));
        assertTrue(String.valueOf(last()).startsWith(StandInAccount.id + "_"));

        fb.sendRequest(new String[] {"f1", "f2"}, "Join", "Come play", null, null, this.<String>record());
        Device.pump(50);
        assertTrue(device.tap("Send"));
        // The request result is a JSON string that carries the recipient ids and the current
        // access token.
        JSONObject sent = new JSONObject((String) last());
        assertEquals("[\"f1\",\"f2\"]", sent.getJSONArray("ids").toString());
        assertEquals(fb.getAccessToken(), sent.getString("token"));

        fb.inviteFriend();
        Device.pump(50);
        assertTrue(device.tap("Send"));
        // inviteFriend takes no listener, so its success shows up only as the invite-success text
        // on screen.
        assertTrue(device.screenText().contains(game.getString(R.string.common_invite_success)));

        fb.likePage("page7");
        // getNextStartedActivity consumes the intent, so the check after likePage("page8") sees
        // only that newer one.
        Intent open = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals("fb://page/page7", open.getDataString());
        FacebookController.getInstance().likePage("page8");
        assertEquals("fb://page/page8", Shadows.shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals("http://graph.facebook.com/f1/picture?type=large", fb.getAvatarURL("f1"));

        fb.logout(this.<String>record());
        // logout reports success with null, and after it isLoggedIn is false.
        assertNull(last());
        assertFalse(fb.isLoggedIn());
    }

    @Test
    public void loginOpensCreatedSession() {
        launchLoggedIn("tok-6");
        Session.setActiveSession(new Session(game));
        FacebookService.getInstance().login(this.<String>record());
        assertEquals(Session.getActiveSession().getAccessToken(), last());
    }
}
