package dune.remoteControl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import player.Player;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Runs DuneHD_RC under Robolectric with the host's Wi-Fi on 127.0.0.1/255.255.255.0 and the
 * player stand-in on 127.0.0.2, chosen through the app's saved device list.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String PLAYER_IP = "127.0.0.2";
    static Player player;
    static File media;

    protected ActivityController<DuneHD_RC> controller;
    protected DuneHD_RC activity;

    static Thread clock;

    @Before
    public void setUpNetworkAndPlayer() throws Exception {
        synchronized (AppTest.class) {
            if (clock == null) {
                // The paused looper's clock stands still; this lets it follow real time, so that
                // scrolls, animations and delayed posts end as they do on a device.
                clock = new Thread(() -> {
                    while (true) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            return;
                        }
                        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                    }
                }, "clock");
                clock.setDaemon(true);
                clock.start();
            }
            if (player == null) {
                media = Files.createTempDirectory("media").toFile();
                File movies = new File(media, "USB1/Movies");
                movies.mkdirs();
                new File(media, "USB1/Radio.plugin").mkdirs();
                Files.write(new File(media, "USB1/Film.mkv").toPath(), new byte[200 * 1024]);
                Files.write(new File(media, "USB1/Song.mp3").toPath(), new byte[1024]);
                Files.write(new File(media, "USB1/Mix.m3u").toPath(), "Song.mp3\n".getBytes());
                Files.write(new File(movies, "Clip.avi").toPath(), new byte[10]);
                player = new Player(PLAYER_IP, media);
            }
        }
        setWifi(true);
        // The app was made before Wi-Fi was set; it hears of the joined network as on a device.
        if (!Dune_HD_RC_Application.getNetworkInfo().isConnected()) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
        }
        // Each test starts with no saved device list, whatever the process kept from the last.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /** Wi-Fi on (127.0.0.1/24) or off, as the system services report it. */
    static void setWifi(boolean on) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(on ? "127.0.0.1" : "0.0.0.0"));
        shadowOf(info).setSSID("\"home\"");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.netmask = 0x00ffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
    }

    /** Saves the player in the app's device list, as the settings page does on stop. */
    static void savePlayerInDeviceList() {
        ArrayList<IpContainter> devices = new ArrayList<>();
        devices.add(new IpContainter("Player", PLAYER_IP));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("dune", IpContainter.saveToXML(devices)).putString("device_ip", PLAYER_IP).commit();
    }

    protected DuneHD_RC launch() {
        controller = Robolectric.buildActivity(DuneHD_RC.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected DuneHD_RC launchWithPlayer() {
        savePlayerInDeviceList();
        return launch();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what + "; last alert: " + lastAlert() + "; player log: " + player.log());
    }

    /** Waits for a player log line that starts with the prefix, after the given index. */
    static String awaitRequest(int from, String prefix) {
        String[] found = new String[1];
        waitUntil(prefix, () -> {
            List<String> log = player.log();
            for (int i = from; i < log.size(); i++)
                if (log.get(i).startsWith(prefix)) {
                    found[0] = log.get(i);
                    return true;
                }
            return false;
        });
        return found[0];
    }

    static int mark() {
        return player.log().size();
    }

    /** The message of the newest alert dialog, or "" when none was shown. */
    static String lastAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** How many alert dialogs with that message have been shown. */
    static int alertsShown(String message) {
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                shown++;
        return shown;
    }

    static boolean alertShown(String message) {
        return alertsShown(message) > 0;
    }

    /** A view of the newest dialog. */
    static <T extends View> T dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Clicks a view of the newest dialog and returns that dialog. */
    static Dialog clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
        return dialog;
    }

    /** A drag from one point to another of the view, in steps, as a finger makes it. */
    static void swipe(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /** The first TextView below root with that id and text, or null. */
    static TextView findText(View root, int id, String text) {
        if (root instanceof TextView && root.getId() == id && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Waits for a shown row of the page whose text view has that text, and returns the row. */
    protected View row(int pageId, int textId, int rowId, String text) {
        View[] row = new View[1];
        waitUntil("row " + text, () -> {
            View found = findText(view(pageId), textId, text);
            while (found != null && found.getId() != rowId)
                found = (View) found.getParent();
            row[0] = found;
            if (found == null)
                scrollToEnd(view(pageId));
            return found != null && found.isShown();
        });
        return row[0];
    }

    /** Scrolls the lists below root to their last rows, where a row not yet shown may be. */
    static void scrollToEnd(View root) {
        if (root instanceof ListView)
            ((ListView) root).setSelection(((ListView) root).getCount() - 1);
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                scrollToEnd(((ViewGroup) root).getChildAt(i));
    }

    /** Clicks the button of the newest popup window that has that text. */
    static void clickPopupButton(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView button = findText(popup.getContentView(), View.NO_ID, text);
        button.performClick();
        idle();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        View v = view(id);
        v.performClick();
        idle();
    }
}
