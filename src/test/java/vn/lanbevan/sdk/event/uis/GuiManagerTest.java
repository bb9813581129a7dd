/*
 * Walks one GuiManager through each kind of dialog and through layer handling. It checks that text
 * appears and goes away, that taps reach the given listeners in order, and that the waiting dialog
 * adds exactly one window and removes it again. It then checks that a layer can be resized, hidden
 * and reshown, and that a layer's null message brings up the network-fail text.
 */
package vn.lanbevan.sdk.event.uis;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import device.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import vn.lanbevan.sdk.event.EventTestBase;
import vn.lanbevan.sdk.eventsdk.R;

public class GuiManagerTest extends EventTestBase {
    @Test
    public void dialogsShowAndClose() {
        launchLoggedIn("tok-8");
        GuiManager gui = GuiManager.getInstance();
        final List<String> taps = new ArrayList<String>();

        gui.showOKDialog("Saved", "Note", "Fine");
        Device.pump(50);
        assertTrue(device.screenText().contains("Saved"));
        assertTrue(device.tap("Fine"));
        assertFalse(device.screenText().contains("Saved"));

        // Tapping No leaves the dialog up, since Yes is still found afterwards, so it has to be
        // dismissed by hand.
        Dialog action = gui.ShowActionDiaLog("Ask", "Go on?", "Yes", "No", v -> taps.add("yes"), v -> taps.add("no"));
        assertTrue(device.tap("No"));
        assertTrue(device.tap("Yes"));
        assertEquals("[no, yes]", taps.toString());
        action.dismiss();

        Dialog force = gui.ShowForceActionDiaLog("Update", "New version", "Update now", v -> taps.add("update"));
        assertTrue(device.tap("Update now"));
        // Index 2 comes after the two entries recorded by the action dialog.
        assertEquals("update", taps.get(2));
        force.dismiss();

        // The window count before and after shows the waiting dialog as exactly one extra window.
        int windows = Device.windows().size();
        gui.showWaitingDialog();
        Device.pump(50);
        assertEquals(windows + 1, Device.windows().size());
        gui.hideWatingDialog();
        Device.pump(50);
        assertEquals(windows, Device.windows().size());

        gui.showGetHttpFail();
        Device.pump(50);
        assertTrue(device.screenText().contains(game.getString(R.string.error_dialog_network_fail)));
        // The back key goes to the top focusable window, which here is the network-fail dialog.
        device.back();

        LayerBase layer = new LayerBase(game);
        TextView text = new TextView(game);
        text.setText("Layer text");
        layer.addView(text);
        gui.gotoLayer(layer);
        Device.pump(50);
        assertSame(layer, gui.getCurrentLayer());
        assertTrue(device.screenText().contains("Layer text"));
        // The arguments map to the layer container's left margin, top margin, width and height.
        gui.resizeLayer(10, 20, 300, 200);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) gui.getMedialog().getLayerContainer().getLayoutParams();
        assertEquals("10 20 300 200", lp.leftMargin + " " + lp.topMargin + " " + lp.width + " " + lp.height);
        gui.hideDialog();
        Device.pump(50);
        assertFalse(gui.getMedialog().isShowing());
        gui.showCurrentDialog();
        assertTrue(gui.getMedialog().isShowing());
        // A null message to a plain LayerBase shows the network-fail dialog.
        layer.handleMessage(null);
        Device.pump(50);
        assertTrue(device.screenText().contains(game.getString(R.string.error_dialog_network_fail)));
        assertTrue(GuiManager.checkConn(game));
    }
}
