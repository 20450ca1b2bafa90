/*
 * Checks that a player lacking the mobile-media plugin is reported with one notice, even after
 * another autodetect request.
 */
package dune.remoteControl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A class of its own: the app shows its announcement notice once per process. */
public class MissingPluginAnnouncementTest extends AppTest {

    @Test
    public void aPlayerWithoutTheMobileMediaPluginIsReportedOnce() {
        player.mobileMediaPlugin = false;
        launchWithPlayer();
        String message = activity.getString(R.string.no_mobile_media_plugin_installed_alert_message);
        waitUntil("the notice", () -> alertShown(message));
        int next = mark();
        // The later autodetect request shows detection ran again after the notice appeared.
        awaitRequest(next, "GET /cgi-bin/plugins/mobilemedia/do_php/functions/device-listener.php cmd=autodetect");
        assertEquals(1, alertsShown(message));
        // Sets the flag back to true once the test is done.
        player.mobileMediaPlugin = true;
    }
}
