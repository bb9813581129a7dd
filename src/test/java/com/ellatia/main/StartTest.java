/*
 * Follows a cold start of SimpleGame. Logos in logoLayout fade in and out until VNGameSdk._isInit
 * is set. After that, the game view is shown, with MoboSDK bound to this activity. A second test
 * shows that a stored user id and token answer the game's login straight away.
 */
package com.ellatia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

import bth.vn.game.mobo.R;
import cn.vn.gamesdk.jni.VNGameSdk;
import device.Device;
import testsupport.GameTestBase;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;

public class StartTest extends GameTestBase {
    /**
     * Reads the private mFromAlpha of the logo's current AlphaAnimation by reflection. A start
     * alpha below 0.5 means a fade-in and anything else a fade-out, and the logo's first TextView
     * supplies the label, for example "BTH in".
     */
    private static String logoState(ViewGroup logo) throws Exception {
        Field fromAlpha = AlphaAnimation.class.getDeclaredField("mFromAlpha");
        fromAlpha.setAccessible(true);
        float from = (Float) fromAlpha.get(logo.getAnimation());
        return ((TextView) logo.getChildAt(0)).getText() + (from < 0.5f ? " in" : " out");
    }

    @Test
    public void startRunsLogosToGameViewAndStartsSdk() throws Exception {
        // The activity is built here rather than through launch() so every 100 ms step can be
        // watched, up to 100 steps or 10 s.
        controller = Robolectric.buildActivity(SimpleGame.class).setup();
        game = controller.get();
        assertEquals(game, MoboSDK.getInstance().getActivity());
        Map<ViewGroup, String> logos = new LinkedHashMap<ViewGroup, String>();
        List<String> states = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            ViewGroup logo = (ViewGroup) game.findViewById(R.id.logoLayout);
            // Each new logoLayout view gets an entry, and the LinkedHashMap keeps the entries in
            // order of appearance.
            if (logo != null && !logos.containsKey(logo)) {
                logos.put(logo, "");
            }
            for (Map.Entry<ViewGroup, String> l : logos.entrySet()) {
                // A logo with no animation keeps its last state. Because a state is recorded only
                // when it changes, each transition is listed once.
                String state = l.getKey().getAnimation() == null ? l.getValue() : logoState(l.getKey());
                if (!state.equals(l.getValue())) {
                    states.add(state);
                    l.setValue(state);
                }
            }
            if (VNGameSdk._isInit) {
                break;
            }
            Device.advance(100);
        }
        Device.pump(200);
        // Two logos are expected, labelled "BTH" then "bth", each fading in and then out.
        assertEquals(Arrays.asList("BTH in", "BTH out", "bth in", "bth out"), states);
        assertTrue(VNGameSdk._isInit);
        assertTrue(Cocos2dxActivity.mFramelayout.isShown());
        assertNotNull(new Device(game).find("game_login"));
    }

    @Test
    public void loginWithStoredSessionReachesGameAtOnce() {
        launch();
        // The session is stored before the tap, so the login answers with this id and token.
        ModelMoboUserInfo.getInstance().setUserId("4242");
        ModelMoboUserInfo.getInstance().setUserAccessToken("tok");
        assertTrue(device.tap("game_login"));
        assertTrue(waitForGame("game: login code=0 id=4242 token=tok", 3000));
    }
}
