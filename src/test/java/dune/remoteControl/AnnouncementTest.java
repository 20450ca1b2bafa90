package dune.remoteControl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnnouncementTest extends AppTest {

    @Test
    public void aNewerMobileMediaPluginIsReportedOnce() {
        player.mobileMediaVersion = 3;
        launchWithPlayer();
        int from = mark();
        String message = activity.getString(R.string.application_elder_then_mobile_media_plugin);
        waitUntil("the notice", () -> alertShown(message));
        awaitRequest(from, "GET /cgi-bin/plugins/mobilemedia/do_php/functions/device-listener.php cmd=autodetect");
        int next = mark();
        awaitRequest(next, "GET /cgi-bin/plugins/mobilemedia/do_php/functions/device-listener.php cmd=autodetect");
        assertEquals(1, alertsShown(message));
        assertEquals(0, alertsShown(activity.getString(R.string.no_mobile_media_plugin_installed_alert_message)));
        player.mobileMediaVersion = 2;
    }
}
