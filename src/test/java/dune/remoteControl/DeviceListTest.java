package dune.remoteControl;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeviceListTest extends AppTest {

    private ListView list() {
        return view(R.id.phone_uc_settings_list);
    }

    /** A host on 127.0.0.3 whose port 80 takes connections and never answers. */
    private static ServerSocket silentHost() throws Exception {
        // Binding port 80 with a backlog of 50 lets the system complete connections that are never
        // accepted or answered; callers must close it, here through try-with-resources.
        return new ServerSocket(80, 50, InetAddress.getByName(SILENT_IP));
    }

    private static final String SILENT_IP = "127.0.0.3";

    @Test
    public void searchFindsThePlayerAndARestartRestoresIt() throws Exception {
        launch();
        click(R.id.phone_tabs_settings);
        click(R.id.phone_uc_settings_button_add);
        try (ServerSocket silent = silentHost()) {
            dialogView(R.id.phone_ip_add_dialog_search).performClick();
            // The silent host stays open until the search has finished, so the search meets it
            // during its whole run.
            waitUntil("the search to end", () -> lastAlert().endsWith(activity.getString(R.string.new_devices_added_to_list_2)));
        }
        // The leading "1 " means exactly one device was added: the player, and not the silent
        // host.
        assertEquals("1 " + activity.getString(R.string.new_devices_added_to_list_2), lastAlert());
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(PLAYER_IP, ((IpContainter) list().getAdapter().getItem(0)).getIp());
        // Tears the activity down fully so the next one has to restore the list and the chosen
        // address rather than reuse them.
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(DuneHD_RC.class).setup();
        activity = controller.get();
        idle();
        assertEquals(PLAYER_IP, activity.getIp());
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void addByHandChecksTheNameAndTheAddress() throws Exception {
        launch();
        click(R.id.phone_tabs_settings);
        // Each row holds a name, an address and the alert expected on save: "P" is one letter
        // long, and 300 is over 255 for the first octet.
        String[][] cases = {{"P", PLAYER_IP, activity.getString(R.string.phone_ip_dialog_ip_too_short)},
                {"Player", "300.1.1.1", activity.getString(R.string.phone_ip_dialog_ip_incorrect)}};
        for (String[] c : cases) {
            click(R.id.phone_uc_settings_button_add);
            clickInDialog(R.id.phone_ip_add_dialog_add);
            ((EditText) dialogView(R.id.phone_ip_edit_dialog_name)).setText(c[0]);
            ((EditText) dialogView(R.id.phone_ip_edit_dialog_ip)).setText(c[1]);
            Dialog edit = clickInDialog(R.id.phone_ip_edit_dialog_save);
            waitUntil(c[2], () -> lastAlert().equals(c[2]));
            // Before any device exists the list may have no adapter, which counts here as an empty
            // list.
            assertEquals(0, list().getAdapter() == null ? 0 : list().getAdapter().getCount());
            // Cancels the edit dialog left open by the refused save, so the next round starts from
            // the add button.
            edit.findViewById(R.id.phone_ip_edit_dialog_cancel).performClick();
            idle();
        }
        click(R.id.phone_uc_settings_button_add);
        clickInDialog(R.id.phone_ip_add_dialog_add);
        ((EditText) dialogView(R.id.phone_ip_edit_dialog_name)).setText("Living room");
        EditText ip = dialogView(R.id.phone_ip_edit_dialog_ip);
        View save = dialogView(R.id.phone_ip_edit_dialog_save);
        // A host that never answers is no player: the app asks, and Back on that question
        // leaves the entry to be mended and saved.
        try (ServerSocket silent = silentHost()) {
            ip.setText(SILENT_IP);
            save.performClick();
            idle();
        }
        // The check ends at the alert rather than by waiting, since the socket closes once this
        // block is left.
        assertEquals("There is no such device detected. Would you like to save it?", lastAlert());
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle();
        ip.setText(PLAYER_IP);
        save.performClick();
        waitUntil("the device", () -> list().getAdapter() != null && list().getAdapter().getCount() == 1);
        assertEquals("Living room", ((IpContainter) list().getAdapter().getItem(0)).getName());

        // A tap on the row makes that device the current one, as getIp() then shows.
        list().performItemClick(list().getChildAt(0), 0, 0);
        assertEquals(PLAYER_IP, activity.getIp());
        // The long-press listener is called directly for the first row, which opens the edit and
        // delete choices.
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(0), 0, 0);
        clickInDialog(R.id.phone_ip_list_edit_dialog_edit);
        ((EditText) dialogView(R.id.phone_ip_edit_dialog_name)).setText("Den");
        clickInDialog(R.id.phone_ip_edit_dialog_save);
        waitUntil("the new name", () -> ((IpContainter) list().getAdapter().getItem(0)).getName().equals("Den"));
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(0), 0, 0);
        clickInDialog(R.id.phone_ip_list_edit_dialog_delete);
        // The entry is removed from the adapter by the time the delete click returns, without any
        // waiting.
        assertEquals(0, list().getAdapter().getCount());
    }
}
