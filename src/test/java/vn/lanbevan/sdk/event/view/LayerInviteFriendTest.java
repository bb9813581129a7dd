package vn.lanbevan.sdk.event.view;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import com.facebook.internal.StandInAccount;
import com.facebook.model.GraphObject;

import device.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import vn.lanbevan.sdk.event.EventTestBase;
import vn.lanbevan.sdk.event.controller.facebook.FacebookService;
import vn.lanbevan.sdk.event.model.ModelFriendFacebook;
import vn.lanbevan.sdk.event.uis.GuiManager;
import vn.lanbevan.sdk.lib.ResultListener;

public class LayerInviteFriendTest extends EventTestBase {

    /** The invite screen over the friends the Facebook stand-in answers for me/friends. */
    private void openInviteScreen(int friends) throws Exception {
        launchLoggedIn("tok-7");
        for (int i = 0; i < friends; i++) {
            StandInAccount.friends.put(new JSONObject().put("id", "f" + i).put("name", "Friend " + i));
        }
        // A one-element array lets the anonymous listener hand its value out.
        final String[] reply = new String[1];
        FacebookService.getInstance().doGraphApi("me/friends?fields=id,name,picture", null, new ResultListener<GraphObject>() {
            public void onSuccess(GraphObject result) {
                reply[0] = result.getInnerJSONObject().toString();
            }

            // A failure is ignored here, so the waitFor below times out and the assert fails.
            public void onFail(String error) {
            }
        });
        assertTrue(Device.waitFor(() -> reply[0] != null, 2000));
        GuiManager.getInstance().gotoLayer(new LayerInviteFriend(game, reply[0]));
        Device.pump(50);
    }

    /** Ids of the rows shown, those chosen marked with '*'. */
    private String rows() {
        ListView list = (ListView) device.find("lv_friend_list");
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ModelFriendFacebook f = (ModelFriendFacebook) list.getAdapter().getItem(i);
            ids.add(f.getId() + (f.getIsChoiseThisPersion() ? "*" : ""));
        }
        // An empty list would throw at get(0); every test opens with friends.
        return ids.size() + " " + ids.get(0) + ".." + ids.get(ids.size() - 1);
    }

    private String page() {
        return ((TextView) device.find("tv_current_page")).getText().toString();
    }

    @Test
    public void pagesOfFiftyAndInviteChosen() throws Exception {
        openInviteScreen(120);
        // Right after opening, the adapter holds all 120 friends and none is chosen.
        assertEquals("120 f0..f119", rows());
        assertTrue(device.tap("btn_event_next"));
        assertEquals("2", page());
        // Page 2 shows 50 rows, f50 to f99, all chosen.
        assertEquals("50 f50*..f99*", rows());
        assertTrue(device.tap("btn_event_back"));
        assertEquals("1", page());
        // Going back leaves page 1 with 50 rows, now all chosen.
        assertEquals("50 f0*..f49*", rows());
        assertTrue(device.tap("btn_invite"));
        Device.pump(50);
        // The invite dialog lists only the 50 ids of the current page, joined by commas and ending
        // at f49.
        assertTrue(device.screenText().contains("to: f0,f1,f2,"));
        assertTrue(device.screenText().contains(",f49\n"));
        assertTrue(device.tap("Send"));
    }

    @Test
    public void selectAllOnLastPartialPage() throws Exception {
        openInviteScreen(120);
        device.tap("btn_event_next");
        device.tap("btn_event_next");
        assertEquals("3", page());
        // Page 3 holds what is left of 120 after two pages of 50: 20 rows, f100 to f119.
        assertEquals("20 f100*..f119*", rows());
        device.tap("cb_selectall");
        // The first tap on select-all leaves the already chosen rows unchanged.
        assertEquals("20 f100*..f119*", rows());
        device.tap("cb_selectall");
        // A second tap brings back the full list of 120 with nothing chosen.
        assertEquals("120 f0..f119", rows());
        device.tap("btn_event_back");
        assertEquals("50 f50*..f99*", rows());
    }
}
