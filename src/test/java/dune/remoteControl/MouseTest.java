package dune.remoteControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

public class MouseTest extends AppTest {

    /**
     * Prefix of the logged line for a pointer move; the tests append the expected X offset and the
     * rest of the line.
     */
    private static final String MOVE = "mouse API_VERSION=5 MOUSE_X_OFFSET=";

    /**
     * Takes a fresh mark only after the connection is up and the no-connection image is gone, so
     * callers see only traffic caused by their own actions.
     */
    private int openMousePage() {
        launchWithPlayer();
        int from = mark();
        click(R.id.phone_tabs_mouse);
        awaitRequest(from, "mouse connected");
        waitUntil("the connection image to hide", () -> view(R.id.mouse_no_connection_image).getVisibility() == View.GONE);
        return mark();
    }

    /**
     * Builds one event with equal down and event times and no meta state, dispatches it straight
     * to the view, and idles before returning.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    @Test
    public void touchAreaButtonsAndScrollStripDriveThePointer() throws Exception {
        int from = openMousePage();
        View area = view(R.id.mouse_touch_area);
        touch(area, MotionEvent.ACTION_DOWN, 100, 100);
        touch(area, MotionEvent.ACTION_MOVE, 130, 100);
        // Finger travel is expected to be sent doubled: 30 px right from x 100 gives X 60, then
        // moving 10 px left and 5 px down gives -20 and 10.
        awaitRequest(from, MOVE + "60 MOUSE_Y_OFFSET=0 MOUSE_BUTTONS_STATE=0");
        touch(area, MotionEvent.ACTION_MOVE, 120, 105);
        awaitRequest(from, MOVE + "-20 MOUSE_Y_OFFSET=10 MOUSE_BUTTONS_STATE=0");
        touch(area, MotionEvent.ACTION_UP, 120, 105);

        from = mark();
        touch(area, MotionEvent.ACTION_DOWN, 50, 50);
        touch(area, MotionEvent.ACTION_UP, 50, 50);
        // A tap without movement is expected to send state 64. awaitIndex returns the position
        // after that line, so the zero-state line awaited next must come after the press.
        awaitRequest(awaitIndex(from, "MOUSE_BUTTONS_STATE=64"), MOVE + "0 MOUSE_Y_OFFSET=0 MOUSE_BUTTONS_STATE=0");

        from = mark();
        touch(area, MotionEvent.ACTION_DOWN, 50, 50);
        // A press held in place without lifting is expected to send state 16 before the finger
        // goes up, the same state the right button sends below.
        awaitRequest(awaitIndex(from, "MOUSE_BUTTONS_STATE=16"), MOVE + "0 MOUSE_Y_OFFSET=0 MOUSE_BUTTONS_STATE=0");
        touch(area, MotionEvent.ACTION_UP, 50, 50);

        from = mark();
        View right = view(R.id.phone_mouse_right_button);
        touch(right, MotionEvent.ACTION_DOWN, 5, 5);
        int pressed = awaitIndex(from, "MOUSE_BUTTONS_STATE=16");
        touch(right, MotionEvent.ACTION_UP, 5, 5);
        // The release is looked for only after the pressed line, so a zero-state line from before
        // the press cannot satisfy this wait.
        awaitRequest(pressed, MOVE + "0 MOUSE_Y_OFFSET=0 MOUSE_BUTTONS_STATE=0");

        from = mark();
        // Dragging down the scroll strip by 70 px is expected to send offset 1, and dragging back
        // up -1. Both waits start at the same mark, which works because the two lines differ.
        swipe(view(R.id.mouse_scroll_area), 20, 50, 20, 120);
        awaitRequest(from, "mouse API_VERSION=5 MOUSE_CIRCLE_OFFSET=1");
        swipe(view(R.id.mouse_scroll_area), 20, 120, 20, 50);
        awaitRequest(from, "mouse API_VERSION=5 MOUSE_CIRCLE_OFFSET=-1");

        // Leaving the tab is expected to end the mouse connection; the player logs mouse
        // disconnected when reading from the socket fails.
        click(R.id.phone_tabs_other);
        awaitRequest(from, "mouse disconnected");
    }

    /** The index just after the first matching mouse line since from. */
    private static int awaitIndex(int from, String part) {
        // Waits first for any mouse line, then scans the log from from for the first line ending
        // with part. The one-element array carries the index out of the lambda, which cannot
        // assign a local.
        awaitRequest(from, "mouse");
        int[] index = new int[1];
        waitUntil(part, () -> {
            for (int i = from; i < player.log().size(); i++)
                if (player.log().get(i).endsWith(part)) {
                    index[0] = i + 1;
                    return true;
                }
            return false;
        });
        return index[0];
    }

    private static final String PLUGIN_STATUS = "GET /cgi-bin/plugins/remote-control/do cmd=rc_extension";

    /**
     * Counts the lines logged between from and the current mark that start with prefix, for
     * example each rc_extension request the player has answered.
     */
    private static long count(int from, String prefix) {
        return player.log().subList(from, mark()).stream().filter(l -> l.startsWith(prefix)).count();
    }

    @Test
    public void theMouseConnectsWhenThePlayersChannelComesUpLater() throws Exception {
        launchWithPlayer();
        // With the port closed, the app's connect attempts fail until the port is reopened.
        player.mouseChannel(false);
        try {
            int from = mark();
            click(R.id.phone_tabs_mouse);
            // The connect fails and the plugin check that follows finds the plugin running, so
            // the app keeps trying while the page is open.
            waitUntil("two plugin checks", () -> count(from, PLUGIN_STATUS) >= 2);
            // The port is reopened only after the app has already retried, so the connect awaited
            // below comes from a later attempt, not the first one.
            Thread.sleep(500);
            player.mouseChannel(true);
            awaitRequest(from, "mouse connected");
            waitUntil("the connection image to hide", () -> view(R.id.mouse_no_connection_image).getVisibility() == View.GONE);
        } finally {
            player.mouseChannel(true);
        }
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void onATabletAFailedConnectionClosesItsProgressDialog() throws Exception {
        launchWithPlayer();
        player.mouseChannel(false);
        try {
            int from = mark();
            click(R.id.tab_tabs_mouse);
            // The xlarge qualifier gives the tablet layout, whose mouse tab shows a progress
            // dialog while connecting; this same dialog object is watched until it closes after
            // the failed attempts.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog);
            waitUntil("two plugin checks", () -> count(from, PLUGIN_STATUS) >= 2);
            waitUntil("the progress dialog to close", () -> !progress.isShowing());
        } finally {
            player.mouseChannel(true);
        }
    }

    @Test
    public void gyroscopeTurnsMoveThePointer() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The gyroscope is added before the page opens so the app can find one; the next test adds
        // none and gets the no-gyro alert instead.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        int from = openMousePage();
        click(R.id.button_gyro);
        // Turning left and tilting the top away: the pointer goes left and up.
        SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE), new float[] {1f, 0f, 1f})
                .setTimestamp(1).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
        // Waits for a move line with a negative X, then checks the whole line so that Y is
        // negative too and no button is held.
        String line = awaitRequest(from, MOVE + "-");
        assertTrue(line, line.matches(".*MOUSE_X_OFFSET=-\\d+ MOUSE_Y_OFFSET=-\\d+ MOUSE_BUTTONS_STATE=0"));
    }

    @Test
    public void withoutAGyroscopeThePageStaysInMouseMode() {
        openMousePage();
        click(R.id.button_gyro);
        waitUntil("the alert", () -> lastAlert().equals(activity.getString(R.string.no_gyro)));
        // Refusing gyro mode leaves the selection on the mouse button.
        assertTrue(((RadioButton) view(R.id.button_mouse)).isChecked());
        assertEquals(false, ((RadioButton) view(R.id.button_gyro)).isChecked());
    }
}
