/*
 * Tests the games tab reached from the Me button's menu: games come from the server page by page
 * through the list footer. Each row shows install, open or update from the installed package's
 * version. A row tap opens the store page or launches the app. install registers packages with
 * Robolectric's package manager, and rows reads each row's mark into an ordered map.
 */
package vn.lanbevan.mobo.view.chatmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import device.Device;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.view.OverlayTestBase;

public class GameListViewTest extends OverlayTestBase {
    @Test
    public void gamesTabListsPagesAndRowTapOpensStoreOrLaunchesApp() throws Exception {
        loginAsGuest();
        install("vn.example.skyfarm", "1.2.0");
        openGamesTab();
        // Only the first page of two games is listed, and the installed Sky Farm shows open.
        assertEquals("{Sky Farm=open, Dragon Line=install}", rows().toString());

        // Tapping the footer loads the next page, so the list grows from 2 to 4 rows.
        device.tap("xlistview_footer_hint_textview");
        Device.waitFor(() -> rows().size() == 4, 3000);
        assertEquals("{Sky Farm=open, Dragon Line=install, Pocket Kart=install, Word Tiles=install}", rows().toString());

        // Dragon Line is not installed, so its row opens the market page for its package.
        row(1).performClick();
        Intent store = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=vn.example.dragonline", store.getDataString());
        // The installed Sky Farm row launches the app through its launcher activity.
        row(0).performClick();
        assertEquals("vn.example.skyfarm", shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void rowStateComparesInstalledAndCatalogueVersionsPartByPart() throws Exception {
        loginAsGuest();
        install("vn.example.skyfarm", "1.2.0");
        install("vn.example.dragonline", "2.0");
        install("vn.example.pocketkart", "1.0.10");
        install("vn.example.wordtiles", "3.1.0");
        openGamesTab();
        device.tap("xlistview_footer_hint_textview");
        Device.waitFor(() -> rows().size() == 4, 3000);
        device.tap("xlistview_footer_hint_textview");
        Device.waitFor(() -> rows().size() == 5, 3000);
        // Installed 2.0 shows update, while 1.0.10, 1.2.0 and 3.1.0 show open, so each version is
        // compared part by part.
        assertEquals("{Sky Farm=open, Dragon Line=update, Pocket Kart=open, Word Tiles=open, Star Chess=install}",
                rows().toString());

        ListView list = (ListView) device.find("rotate_header_grid_view_frame");
        list.scrollListBy(list.getHeight()); // a finger scrolls down to the footer
        device.tap("xlistview_footer_hint_textview"); // past the last page: the footer stops at once
        // No progress bar shows after a tap past the last page, and the footer hint stays.
        assertNull(device.find("xlistview_footer_progressbar"));
        assertNotNull(device.find("xlistview_footer_hint_textview"));
    }

    /**
     * Adds a package with a version name and a main launcher activity, so the SDK can read the
     * version and start the app.
     */
    private void install(String pkg, String version) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = version;
        ShadowPackageManager pm = shadowOf(game.getPackageManager());
        pm.installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, f);
    }

    /**
     * Waits for the first page of two rows that the server returns.
     */
    private void openGamesTab() {
        device.tap("my_popup_me_button");
        Device.advance(500);
        device.tap("popup_game_left");
        deliverServiceIntents();
        Device.waitFor(() -> rows().size() == 2, 3000);
    }

    /**
     * Builds a fresh view for row i and returns the layout that carries the row's click handler.
     */
    private View row(int i) {
        ListView list = (ListView) device.find("rotate_header_grid_view_frame");
        return list.getAdapter().getView(i, null, list).findViewById(R.id.game_list_layout);
    }

    /** Each game row's name and which of its marks shows: install, open or update. */
    private Map<String, String> rows() {
        // A LinkedHashMap keeps the list order, so the toString checks above also check the order.
        Map<String, String> rows = new LinkedHashMap<String, String>();
        ListView list = (ListView) device.find("rotate_header_grid_view_frame");
        ListAdapter a = list.getAdapter();
        // Footer views are left out of the count so only game rows are read.
        for (int i = 0; i < a.getCount() - list.getFooterViewsCount(); i++) {
            View r = a.getView(i, null, list);
            // The marks are checked in the order install, open, update, and the first visible one
            // wins; none showing gives "none".
            String state = r.findViewById(R.id.imageView1).getVisibility() == View.VISIBLE ? "install"
                    : r.findViewById(R.id.imageView2).getVisibility() == View.VISIBLE ? "open"
                    : r.findViewById(R.id.button1).getVisibility() == View.VISIBLE ? "update" : "none";
            rows.put(((TextView) r.findViewById(R.id.textView1)).getText().toString(), state);
        }
        return rows;
    }
}
