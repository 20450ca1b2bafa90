package dune.remoteControl;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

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
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof android.app.AlertDialog && message.equals(String.valueOf(org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage())))
                shown++;
        assertEquals(1, shown);
        player.mobileMediaVersion = 2;
    }
}
