/*
 * Steps the player's plugin status replies through the mouse tab and checks the message each one
 * brings up. In the first-time setup case the test also accepts the reboot prompt and checks that
 * the reboot request reaches the player. Each player field is reset right after its case, because
 * later cases and tests share the player.
 */
package dune.remoteControl;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * One activity for all cases: the app's mouse client keeps the first activity of the process for
 * its dialogs.
 */
public class PluginStatusTest extends AppTest {

    /**
     * Leaving and returning to the mouse tab makes the app check the plugin again; the method then
     * waits until the given message is showing.
     */
    private void reopenMousePageAndExpect(int message) {
        click(R.id.phone_tabs_other);
        click(R.id.phone_tabs_mouse);
        waitUntil(activity.getString(message), () -> alertShown(activity.getString(message)));
    }

    @Test
    public void eachPluginStatusShowsItsMessageAndRebootReachesThePlayer() {
        launchWithPlayer();
        player.pluginSetup = "FAILED";
        reopenMousePageAndExpect(R.string.remote_control_plugin_setup_failed_alert_message);
        player.pluginSetup = "SUCCESS";
        player.pluginRun = "STOPPED";
        reopenMousePageAndExpect(R.string.remote_control_plugin_need_to_relaunch_alert_message);
        player.pluginRun = "SUCCESS";

        player.pluginSetup = "FIRST_TIME_SUCCESS";
        click(R.id.phone_tabs_other);
        click(R.id.phone_tabs_mouse);
        String prompt = activity.getString(R.string.dune_device_will_be_rebooted_to_apply_changes);
        waitUntil("the reboot prompt", () -> lastAlert().equals(prompt));
        int from = mark();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        awaitRequest(from, "GET /cgi-bin/plugins/remote-control/reboot.bash");
        player.pluginSetup = "SUCCESS";

        // A failed command status, with setup and run both fine, is expected to show its own
        // message.
        player.pluginCommandStatus = "failed";
        reopenMousePageAndExpect(R.string.rc_plugin_elder_then_application);
        player.pluginCommandStatus = "ok";
    }
}
