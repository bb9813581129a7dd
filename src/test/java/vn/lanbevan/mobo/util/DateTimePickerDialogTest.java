/*
 * Checks that DateTimePickerDialog passes the date set in its DatePicker to the ResultListener as
 * a day/month/year string with two-digit day and month, and that the dialog closes on button1. One
 * listener collects results from two dialogs in turn, so the final list also shows the order of
 * the results.
 */
package vn.lanbevan.mobo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import vn.lanbevan.sdk.lib.ResultListener;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerDialogTest {
    @Test
    public void pickedDateReachesListenerAsDayMonthYear() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Device device = new Device(activity);
        final List<String> picked = new ArrayList<>();
        ResultListener<String> listener = new ResultListener<String>() {
            @Override
            public void onSuccess(String date) {
                picked.add(date);
            }

            @Override
            public void onFail(String error) {
                picked.add("fail " + error);
            }
        };
        DateTimePickerDialog dialog = new DateTimePickerDialog(activity, listener);
        dialog.show();
        ((DatePicker) device.find("datePicker1")).updateDate(2001, 2, 5);
        assertTrue(device.tap("button1"));
        assertFalse(dialog.isShowing());

        dialog = new DateTimePickerDialog(activity, listener);
        dialog.show();
        ((DatePicker) device.find("datePicker1")).updateDate(1999, 11, 25);
        assertTrue(device.tap("button1"));
        // onFail would add a "fail ..." entry, so this exact two-item list also proves that
        // neither dialog reported a failure.
        assertEquals("[05/03/2001, 25/12/1999]", picked.toString());
    }
}
