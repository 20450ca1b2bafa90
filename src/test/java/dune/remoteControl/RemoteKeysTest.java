package dune.remoteControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class RemoteKeysTest extends AppTest {

    @Test
    public void phoneKeysAndGesturePadSendTheirCodes() throws Exception {
        launchWithPlayer();
        int from = mark();
        click(R.id.phone_uc_main_button_play);
        awaitRequest(from, "GET /cgi-bin/do cmd=ir_code ir_code=B748BF00");
        // A held volume key repeats before it is let go.
        View volume = view(R.id.uc_control_button_vol_up);
        long t = SystemClock.uptimeMillis();
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        long held = System.currentTimeMillis();
        waitUntil("two repeats", () -> player.log().subList(from, mark()).stream().filter(l -> l.endsWith("ir_code=AD52BF00")).count() >= 2);
        volume.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Pressed again as a finger does, after a gap with the looper running, 60 ms before the
        // repeat's next step (steps come 1000 ms after the press, then every 500 ms): that step
        // sees the key held, and one chain goes on repeating. Over the second second of the new
        // press, one chain sends two repeats, whether it ran on or started anew; two send four.
        long step = held + 1500;
        while (step <= System.currentTimeMillis())
            step += 500;
        long press = step - 60;
        waitUntil("a short gap", () -> System.currentTimeMillis() >= press);
        t = SystemClock.uptimeMillis();
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitUntil("1.25 s of holding", () -> System.currentTimeMillis() - press > 1250);
        int again = mark();
        waitUntil("2.25 s of holding", () -> System.currentTimeMillis() - press > 2250);
        assertEquals(2, player.log().subList(again, mark()).stream().filter(l -> l.endsWith("ir_code=AD52BF00")).count());
        volume.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        click(R.id.phone_tabs_digits);
        click(R.id.phone_uc_digits_button_seven);
        awaitRequest(from, "GET /cgi-bin/do cmd=ir_code ir_code=EE11BF00");
        // The main tab shows the gesture pad when pressed while selected.
        click(R.id.phone_tabs_main);
        click(R.id.phone_tabs_main);
        View pad = view(R.id.gesture_control);
        assertEquals(View.VISIBLE, view(R.id.phone_main_uc_gesture).getVisibility());
        // A quick swipe is no tap, even when lifted where its last step fired, after that step was sent.
        t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 100, 0));
        awaitRequest(from, "GET /cgi-bin/do cmd=ir_code ir_code=E718BF00");
        Thread.sleep(100);
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 300, 100, 0));
        // A tap that doesn't move sends Enter.
        Thread.sleep(100);
        swipe(pad, 100, 100, 100, 100);
        awaitRequest(from, "GET /cgi-bin/do cmd=ir_code ir_code=EB14BF00");
        Thread.sleep(200);
        assertEquals(1, player.log().subList(from, mark()).stream().filter(l -> l.endsWith("ir_code=EB14BF00")).count());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletKeySendsItsCode() {
        launchWithPlayer();
        int from = mark();
        click(R.id.tab_playback_play);
        awaitRequest(from, "GET /cgi-bin/do cmd=ir_code ir_code=B748BF00");
    }

    @Test
    public void losingWifiStopsKeysUntilItComesBack() throws Exception {
        launchWithPlayer();
        setWifi(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        int from = mark();
        click(R.id.phone_uc_main_button_play);
        waitUntil("the alert", () -> lastAlert().equals(activity.getString(R.string.no_network_alert_message)));
        setWifi(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(player.log().subList(from, mark()).stream().noneMatch(l -> l.contains("B748BF00")));
        click(R.id.phone_uc_main_button_play);
        awaitRequest(from, "GET /cgi-bin/do cmd=ir_code ir_code=B748BF00");
    }
}
