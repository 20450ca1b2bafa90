/*
 * Launches the app on a phone and on a tablet screen and checks each tab shows its page. On the
 * phone it also checks the app's server on port 8088 and the announcement it sends to the player
 * with its own address. topmostAt hit-tests the window by hand, so the main page's keys are
 * checked to be reachable at their centres at two densities, with the menu's size and the arrows'
 * bounds.
 */
package dune.remoteControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import dune.remoteControl.ui.PhoneMainView;
import dune.remoteControl.ui.TabMainView;
import dune.remoteControl.ui.TabTabsView;
import dune.remoteControl.ui.TabUCView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class LaunchTest extends AppTest {

    @Test
    public void phoneOpensThePhoneLayoutEveryTabAndItsServer() throws Exception {
        // Marked before launch, since the announcement is sent during start-up.
        int from = mark();
        launchWithPlayer();
        assertTrue(view(R.id.phone_main) instanceof PhoneMainView);
        assertEquals(View.VISIBLE, view(R.id.phone_main_uc_main).getVisibility());
        int[] tabs = {R.id.phone_tabs_digits, R.id.phone_tabs_other, R.id.phone_tabs_mouse, R.id.phone_tabs_favorites,
                R.id.phone_tabs_file_browser, R.id.phone_tabs_now_playing, R.id.phone_tabs_playlist, R.id.phone_tabs_settings, R.id.phone_tabs_main};
        int[] pages = {R.id.phone_main_uc_digits, R.id.phone_main_uc_other, R.id.phone_main_uc_mouse, R.id.phone_main_uc_favorites,
                R.id.phone_main_uc_file_browser, R.id.phone_main_uc_now_playing, R.id.phone_main_uc_playlist, R.id.phone_main_uc_settings, R.id.phone_main_uc_main};
        for (int i = 0; i < tabs.length; i++) {
            click(tabs[i]);
            assertEquals(View.VISIBLE, view(pages[i]).getVisibility());
        }
        // Connecting to port 8088 throws if nothing listens there, which fails the test.
        new Socket("127.0.0.1", 8088).close();
        String announcement = awaitRequest(from, "GET /cgi-bin/plugins/mobilemedia/do_php/functions/device-listener.php");
        assertTrue(announcement, announcement.contains("port=8088"));
        // The phone's own IPv4 address, in dotted form.
        InetAddress address = InetAddress.getByName(announcement.replaceAll(".* ip=(\\S+) .*", "$1"));
        // The address must be IPv4 and belong to one of this machine's network interfaces.
        assertTrue(announcement, address instanceof Inet4Address && NetworkInterface.getByInetAddress(address) != null);
    }

    @Test
    public void eachKeyOfThePhoneMainPageIsWhatATouchOnItsMiddleReaches() {
        int[] keys = {R.id.uc_control_button_info, R.id.uc_control_button_popup_menu, R.id.uc_control_button_top_menu,
                R.id.uc_control_button_return, R.id.uc_control_button_arrow_u, R.id.uc_control_button_arrow_d,
                R.id.uc_control_button_arrow_l, R.id.uc_control_button_arrow_r, R.id.uc_control_button_enter,
                R.id.uc_control_button_vol_up, R.id.uc_control_button_vol_down, R.id.uc_control_button_channel_up,
                R.id.uc_control_button_channel_down};
        for (String density : new String[] {"mdpi", "xhdpi"}) {
            // Qualifiers are set before the launch, so each pass lays out the page at 360 by 640
            // dp at that density.
            RuntimeEnvironment.setQualifiers("w360dp-h640dp-" + density);
            launchWithPlayer();
            for (int key : keys) {
                View v = view(key);
                int[] at = new int[2];
                v.getLocationInWindow(at);
                // The centre is the window position plus half the size: a key at (40, 100) that is
                // 80 by 60 is probed at (80, 130).
                View hit = topmostAt(activity.getWindow().getDecorView(), at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
                // The message names the density, the key and whatever was hit instead, or null if
                // nothing was.
                assertEquals(density + " " + activity.getResources().getResourceEntryName(key) + " gives "
                        + (hit == null ? null : activity.getResources().getResourceEntryName(hit.getId())), v, hit);
            }
            // The menu is as high as its width less the info key and the overlap, and the
            // arrows stay inside their circle.
            View info = view(R.id.uc_control_button_info);
            View menu = (View) info.getParent();
            int overlap = activity.getResources().getDimensionPixelSize(R.dimen.button_circle_overlapping);
            // For instance, a menu 300 pixels wide with a 60-pixel info key and a 10-pixel overlap
            // must be 230 high.
            assertEquals(density, menu.getWidth() - info.getWidth() - overlap, menu.getHeight());
            View circle = view(R.id.phone_uc_control_menu_cirle);
            for (int arrow : new int[] {R.id.uc_control_button_arrow_u, R.id.uc_control_button_arrow_d,
                    R.id.uc_control_button_arrow_l, R.id.uc_control_button_arrow_r}) {
                View a = view(arrow);
                assertTrue(density + " " + activity.getResources().getResourceEntryName(arrow),
                        a.getLeft() >= 0 && a.getTop() >= 0 && a.getRight() <= circle.getWidth() && a.getBottom() <= circle.getHeight());
            }
            // Destroyed before the next density launches a fresh activity.
            controller.pause().stop().destroy();
        }
    }

    /** The topmost shown view under a point of the window, layouts aside, so a mark over a key counts. */
    static View topmostAt(View v, int x, int y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // A view that is not VISIBLE, or whose bounds do not contain the point, yields null; the
        // right and bottom edges are excluded.
        if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight())
            return null;
        if (!(v instanceof ViewGroup))
            return v;
        // Children are searched from last to first, since later children draw over earlier ones.
        for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
            View hit = topmostAt(((ViewGroup) v).getChildAt(i), x, y);
            if (hit != null)
                return hit;
        }
        // A group with no child under the point gives null, so a layout is never returned as the
        // hit.
        return null;
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletOpensTheTabletLayoutAndEveryTab() {
        launchWithPlayer();
        assertTrue(view(R.id.tab_main) instanceof TabMainView);
        assertTrue(view(R.id.tab_tabs) instanceof TabTabsView);
        assertTrue(view(R.id.tab_uc_main) instanceof TabUCView);
        // The now-playing panel holds no colour keys, which its code leaves without a listener.
        assertNull(activity.findViewById(R.id.phone_uc_now_playing_button_red));
        int[] tabs = {R.id.tab_tabs_gesture, R.id.tab_tabs_mouse, R.id.tab_tabs_file_browser, R.id.tab_tabs_favorites,
                R.id.tab_tabs_playlists, R.id.tab_tabs_setting, R.id.tab_tabs_main};
        // tab_uc_main appears twice, for the gesture and main tabs, and the check below skips
        // every entry equal to the shown page.
        int[] pages = {R.id.tab_uc_main, R.id.tab_mouse, R.id.tab_file_browser, R.id.tab_favorites, R.id.tab_playlists, R.id.tab_setting, R.id.tab_uc_main};
        for (int i = 0; i < tabs.length; i++) {
            click(tabs[i]);
            assertEquals(View.VISIBLE, view(pages[i]).getVisibility());
            for (int page : pages)
                if (page != pages[i])
                    assertEquals(View.GONE, view(page).getVisibility());
        }
    }
}
