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
import java.util.List;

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
    private static String logoState(ViewGroup logo) throws Exception {
        Field fromAlpha = AlphaAnimation.class.getDeclaredField("mFromAlpha");
        fromAlpha.setAccessible(true);
        float from = (Float) fromAlpha.get(logo.getAnimation());
        return ((TextView) logo.getChildAt(0)).getText() + (from < 0.5f ? " in" : " out");
    }

    @Test
    public void startRunsLogosToGameViewAndStartsSdk() throws Exception {
        controller = Robolectric.buildActivity(SimpleGame.class).setup();
        game = controller.get();
        assertEquals(game, MoboSDK.getInstance().getActivity());
        List<ViewGroup> logos = new ArrayList<ViewGroup>();
        List<String> states = new ArrayList<String>();
        for (int i = 0; i < 100 && !VNGameSdk._isInit; i++) {
            ViewGroup logo = (ViewGroup) game.findViewById(R.id.logoLayout);
            if (logo != null && !logos.contains(logo)) {
                logos.add(logo);
                states.add(logoState(logo));
            }
            Device.advance(100);
        }
        Device.pump(200);
        for (ViewGroup logo : logos) {
            states.add(logoState(logo));
        }
        assertEquals(Arrays.asList("BTH in", "bth in", "BTH out", "bth out"), states);
        assertTrue(VNGameSdk._isInit);
        assertTrue(Cocos2dxActivity.mFramelayout.isShown());
        assertNotNull(new Device(game).find("game_login"));
    }

    @Test
    public void loginWithStoredSessionReachesGameAtOnce() {
        launch();
        ModelMoboUserInfo.getInstance().setUserId("4242");
        ModelMoboUserInfo.getInstance().setUserAccessToken("tok");
        assertTrue(device.tap("game_login"));
        assertTrue(waitForGame("game: login code=0 id=4242 token=tok", 3000));
    }
}
