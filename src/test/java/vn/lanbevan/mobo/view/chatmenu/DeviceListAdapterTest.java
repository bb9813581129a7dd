/*
 * Tests DeviceListAdapter rows and ViewPullDownGridView in a plain Activity without logging in.
 * Two devices parsed from JSON fill a ListView and are read back by text and by the visibility of
 * the active and inactive marks. The grid then gets hand-built touch drags, and its listener is
 * expected to count only downward pulls.
 */
package vn.lanbevan.mobo.view.chatmenu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import vn.lanbevan.mobo.model.AuthorizeDevice;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.view.uis.ViewPullDownGridView;
import vn.lanbevan.sdk.lib.Message;

@RunWith(RobolectricTestRunner.class)
public class DeviceListAdapterTest {
    @Test
    public void deviceRowsShowInListAndPullDownGridReportsPull() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The second device has no is_active field, so its row shows as not active.
        List<AuthorizeDevice> devices = Message.GSON.fromJson("[{\"phone\":\"0912345678\",\"mobo_id\":\"100001\",\"is_active\":true},"
                + "{\"phone\":\"0987654321\",\"mobo_id\":\"100002\"}]", new TypeToken<List<AuthorizeDevice>>() { }.getType());
        ListView list = new ListView(activity);
        list.setAdapter(new DeviceListAdapter(activity, devices));
        final List<Object> clicked = new ArrayList<>();
        list.setOnItemClickListener((parent, view, position, id) -> clicked.add(parent.getItemAtPosition(position)));
        activity.setContentView(list);
        Device.advance(100);
        assertEquals(2, list.getChildCount());
        // Each row reads as phone, MoboID text and true only when the active mark shows and the
        // inactive one is gone.
        assertEquals("0912345678 MoboID: 100001 true", row(list.getChildAt(0)));
        assertEquals("0987654321 MoboID: 100002 false", row(list.getChildAt(1)));
        // A click at position 1 hands the listener the second device object.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Arrays.asList(devices.get(1)), clicked);

        ViewPullDownGridView grid = new ViewPullDownGridView(activity);
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        final int[] pulls = {0};
        grid.setListViewTouchListener(() -> pulls[0]++);
        activity.setContentView(grid);
        Device.advance(100);
        assertEquals(3, grid.getChildCount());
        // A drag from y 100 down to 200 counts as one pull.
        drag(grid, 100, 200);
        Device.advance(500);
        assertEquals(1, pulls[0]);
        // A drag from y 200 up to 100 adds no pull, so the count stays 1.
        drag(grid, 200, 100);
        Device.advance(500);
        assertEquals(1, pulls[0]);
    }

    private static String row(View row) {
        return ((TextView) row.findViewById(R.id.well_come_text_header)).getText() + " "
                + ((TextView) row.findViewById(R.id.wellcome_message_name)).getText() + " "
                + (row.findViewById(R.id.layout_active).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.layout_unactive).getVisibility() == View.GONE);
    }

    /**
     * Sends one press, one move and one release at x 50 over 100 ms, enough to make a vertical
     * drag.
     */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
