/*
 * Exercises Log's helpers. The disconnect alert closes through its positive button, each toast
 * helper shows its text, and the debug overloads write to android.util.Log with tags and prefixes
 * that differ by overload.
 */
package com.me.utils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Test
    public void alertToastsAndLog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Log.showDisconnectAlert(activity);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the dismissal is processed before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(alert.isShowing());

        Log.makeToastShort(activity, "short");
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        // Only the text is checked; the int argument is not.
        Log.makeToast(activity, "long", 2);
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        Log.makeToastLong(activity, "longer");
        assertEquals("longer", ShadowToast.getTextOfLatestToast());

        ShadowLog.clear();
        Log.debug("one");
        Log.debug("Tag", "two");
        Log.debug("Tag", new IllegalStateException("three"));
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            sb.append(item.tag).append(' ').append(item.msg).append(item.throwable == null ? "" : " " + item.throwable.getMessage()).append('\n');
        }
        // debug(msg) logs under "PaymentSDK" with a "[PaymentSDK] " prefix. debug(tag, msg) logs
        // twice, once plainly and once prefixed. debug(tag, throwable) logs an empty message that
        // carries the throwable.
        assertEquals("PaymentSDK [PaymentSDK] one\nTag two\nTag [PaymentSDK] two\nTag  three\n", sb.toString());
    }
}
