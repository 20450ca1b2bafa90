package dune.remoteControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Keys with no device chosen; no test here saves one, which the process would keep. */
public class NoDeviceTest extends AppTest {

    @Test
    public void keyWithNoDeviceSelectedSendsTheUserToSettings() {
        launch();
        int from = mark();
        click(R.id.phone_uc_main_button_play);
        waitUntil("the alert", () -> lastAlert().equals(activity.getString(R.string.no_device_selected_alert_message)));
        assertEquals(View.VISIBLE, view(R.id.phone_main_uc_settings).getVisibility());
        assertTrue(player.log().subList(from, mark()).stream().noneMatch(l -> l.contains("B748BF00")));
        pressOk();
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletWithNoDeviceSelectedOpensSettings() {
        launch();
        click(R.id.tab_tabs_file_browser);
        waitUntil("the settings page", () -> view(R.id.tab_setting).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.tab_file_browser).getVisibility());
        pressOk();
    }

    /** The user closes the alert; the app keeps it for the process until then. */
    private static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
