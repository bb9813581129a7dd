package vn.lanbevan.sdk.event;

import android.net.Uri;

import com.facebook.Session;
import com.facebook.internal.StandInAccount;

import java.lang.reflect.Field;

import org.junit.Before;

import testsupport.GameTestBase;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.sdk.event.controller.facebook.FacebookService;
import vn.lanbevan.sdk.event.uis.GuiManager;
import vn.lanbevan.sdk.lib.TOTPUtils;

/** The event SDK's own singletons start empty too; a logged-in user whose data MoboSDK handed to MTSDK. */
public abstract class EventTestBase extends GameTestBase {
    public static final String SECRET = "standin-secret-key";

    @Before
    public void freshEventSdk() throws Exception {
        for (Class<?> c : new Class<?>[] {GuiManager.class, FacebookService.class}) {
            // The two classes keep their single instance in differently named static fields,
            // mManager and instance, so the name is chosen per class.
            Field f = c.getDeclaredField(c == GuiManager.class ? "mManager" : "instance");
            f.setAccessible(true);
            // A null receiver writes the static field itself.
            f.set(null, null);
        }
        Session.setActiveSession(null);
        // Entries are removed from the head until none are left, which empties the same shared
        // array object rather than replacing it.
        while (StandInAccount.friends.length() > 0) {
            StandInAccount.friends.remove(0);
        }
        while (StandInAccount.likes.length() > 0) {
            StandInAccount.likes.remove(0);
        }
    }

    /**
     * The same token and user id go both to the user model and to the payment-callback data;
     * MTSDKTest later reads that token back from MTSDK.moboSDKData.
     */
    protected void launchLoggedIn(String accessToken) {
        launch();
        ModelMoboUserInfo.getInstance().setUserId("4242");
        ModelMoboUserInfo.getInstance().setUserAccessToken(accessToken);
        MoboSDK.getInstance().setJsonForPaymentCallback(accessToken, "4242");
    }

    /** The server's check: HMAC of every decoded query value but the token, in query order, ending with the otp. */
    public static void assertSigned(String url) {
        Uri uri = Uri.parse(url);
        StringBuilder sb = new StringBuilder();
        // Query names come back once each in URL order, and getQueryParameter gives the decoded
        // first value, so a repeated name is signed only once.
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals("token")) {
                sb.append(uri.getQueryParameter(name));
            }
        }
        long now = System.currentTimeMillis() / 1000;
        String otp = uri.getQueryParameter("otp");
        // Either the current 30-second step or the previous one is accepted; a code made at second
        // 59 and checked at 61 fails getCode(61) but matches getCode(31), which falls in the same
        // step.
        org.junit.Assert.assertTrue(otp, otp.equals(TOTPUtils.getCode(SECRET, now)) || otp.equals(TOTPUtils.getCode(SECRET, now - 30)));
        org.junit.Assert.assertEquals(TOTPUtils.getToken(SECRET, sb.toString()), uri.getQueryParameter("token"));
    }
}
