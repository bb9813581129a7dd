/*
 * Covers the Android shell around the native game. This includes the back key's exit dialog and
 * the switch that replaces it with the SDK's exit, and the loading overlay. It also covers
 * BaseGame's static helpers for opening URLs, installing an APK and ending the game, and the
 * launcher shortcut. Views are looked up by id name through device. Device.advance(10) follows
 * each BaseGame call so queued work runs before the check.
 */
package com.ellatia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ellatia.syssetting.GameSystemSetting;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.BaseCursor;

import device.Device;
import vn.lanbevan.mobo.view.OverlayTestBase;

public class ShellTest extends OverlayTestBase {
    /**
     * The exit-dialog switch is static, so resetting it after each test keeps one test's true
     * setting from reaching the next.
     */
    @After
    public void defaultExitDialog() {
        GameSystemSetting.setUseSdkExitDialog(false);
    }

    @Test
    public void backShowsExitDialogThatCancelsClosesOrEndsTheGame() {
        launch();
        device.back();
        assertNotNull(device.find("exitGameConfirm"));
        // The cancel button closes the dialog.
        assertTrue(device.tap("exitGameCancel"));
        assertNull(device.find("exitGameConfirm"));
        device.back();
        // A tap on exitGameDialog leaves the dialog open, while a tap on unseeView closes it
        // without finishing the game. Only exitGameConfirm finishes the game.
        assertTrue(device.tap("exitGameDialog"));
        assertNotNull(device.find("exitGameConfirm"));
        assertTrue(device.tap("unseeView"));
        assertNull(device.find("exitGameConfirm"));
        assertFalse(game.isFinishing());
        device.back();
        assertTrue(device.tap("exitGameConfirm"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void backUnderTheMeButtonAfterALoginShowsExitDialog() throws Exception {
        // After a login the floating me button is shown, and back still reaches the exit dialog.
        loginAsGuest();
        assertNotNull(device.find("my_popup_me_button"));
        device.back();
        assertNotNull(device.find("exitGameConfirm"));
    }

    @Test
    public void backWithSdkExitDialogEndsTheGameAtOnce() {
        launch();
        // The switch is turned on after launch. Back then finishes the game at once and shows no
        // shell dialog.
        GameSystemSetting.setUseSdkExitDialog(true);
        device.back();
        assertNull(device.find("exitGameConfirm"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void loadingScreenShowsPercentAndHidesEachTime() {
        launch();
        // Two rounds check that showing the overlay again after a hide starts at "0%" rather than
        // the earlier "42%".
        for (int round = 0; round < 2; round++) {
            BaseGame.showLoadingScreen();
            Device.advance(10);
            assertEquals("0%", ((TextView) device.find("zl_progress_text")).getText().toString());
            BaseGame.setLoadingPercent(42);
            Device.advance(10);
            assertEquals("42%", ((TextView) device.find("zl_progress_text")).getText().toString());
            BaseGame.hideLoadingScreen();
            Device.advance(10);
            assertNull(device.find("zl_progress_text"));
        }
    }

    @Test
    public void nativeHelpersOpenUrlsInstallApkAndEndTheGame() throws Exception {
        launch();
        BaseGame.openUrl("example.com/news");
        Device.advance(10);
        assertEquals("http://example.com/news", shadowOf(game).getNextStartedActivity().getDataString());
        BaseGame.openUrl("https://example.com/a");
        Device.advance(10);
        assertEquals("https://example.com/a", shadowOf(game).getNextStartedActivity().getDataString());
        File apk = new File(game.getCacheDir(), "update.apk");
        BaseGame.startInstallAPK(apk.getPath());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(apk.createNewFile());
        BaseGame.startInstallAPK(apk.getPath());
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("file://" + apk.getPath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        BaseGame.terminateProcess();
        Device.advance(10);
        assertTrue(game.isFinishing());
    }

    /**
     * A cursor that reports n rows and has a no-op close. The content resolver returns it, and
     * tryAddShortCut reads the row count.
     */
    private static BaseCursor launcherRows(final int n) {
        return new BaseCursor() {
            @Override
            public int getCount() {
                return n;
            }

            @Override
            public void close() {
            }
        };
    }

    @Test
    public void shortcutIsAddedOnlyWhenTheLauncherHasNone() {
        launch();
        // One row counts as an existing shortcut, so no broadcast is sent.
        shadowOf(game.getContentResolver()).setCursor(launcherRows(1));
        game.tryAddShortCut();
        assertTrue(shadowOf(game.getApplication()).getBroadcastIntents().isEmpty());
        shadowOf(game.getContentResolver()).setCursor(launcherRows(0));
        game.tryAddShortCut();
        List<Intent> sent = shadowOf(game.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent shortcut = sent.get(0);
        // The single broadcast installs a shortcut named "BTH" whose intent launches SimpleGame in
        // the launcher category.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("BTH", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent start = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SimpleGame.class.getName(), start.getComponent().getClassName());
        assertTrue(start.hasCategory(Intent.CATEGORY_LAUNCHER));
    }
}
