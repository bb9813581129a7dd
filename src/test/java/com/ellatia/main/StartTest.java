package com.ellatia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;

import cn.vn.gamesdk.jni.VNGameSdk;
import testsupport.GameTestBase;
import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;

public class StartTest extends GameTestBase {
    @Test
    public void startRunsLogosToGameViewAndStartsSdk() {
        launch();
        assertTrue(VNGameSdk._isInit);
        assertEquals(game, MoboSDK.getInstance().getActivity());
        assertNotNull(Cocos2dxActivity.mFramelayout.getParent());
        assertTrue(Cocos2dxActivity.mFramelayout.isShown());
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
