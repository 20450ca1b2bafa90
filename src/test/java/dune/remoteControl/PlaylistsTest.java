package dune.remoteControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.stream.Collectors;

import dune.remoteControl.client.commandSender.commandResult.PlaylistsCommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.dataClasses.playlist.Playlist;
import dune.remoteControl.parsers.PlaylistsParser;

import org.junit.Test;

public class PlaylistsTest extends AppTest {

    private View playlistRow(String name) {
        return row(R.id.phone_main_uc_playlist, R.id.playlist_name_text_view, R.id.playlist_row_layout, name);
    }

    /**
     * Item rows pass the name text view itself as the row id, and the test later treats that
     * view's parent as the whole row.
     */
    private View itemRow(String name) {
        return row(R.id.playlist_items_view, R.id.playlist_item_name_text_view, R.id.playlist_item_name_text_view, name);
    }

    /**
     * Fills the name field of the open edit dialog and presses save, returning the dialog so a
     * caller can cancel it when the save is refused.
     */
    private Dialog enterName(String name) {
        ((EditText) dialogView(R.id.playlist_edit_dialog_name)).setText(name);
        return clickInDialog(R.id.playlist_edit_dialog_save);
    }

    /** A playlist on the player with three songs, as the app's append makes it. */
    private static void playlistOnPlayer(String name) throws Exception {
        // make registers an empty list under the name; the player refuses it if that name already
        // exists.
        player("GET", "cmd=pls&ctr=make&name=" + name, null);
        // The url path must equal the key the player builds from its media folder's name, or
        // append finds no list and reports failure.
        player("POST", "cmd=pls&ctr=append&url=/" + media.getName() + "/remote-control/playlists/" + name,
                "<command_result><items><item><param name=\"url\" value=\"storage_name://USB1/a.mp3\"/></item>"
                        + "<item><param name=\"url\" value=\"storage_name://USB1/b.mp3\"/></item>"
                        + "<item><param name=\"url\" value=\"storage_name://USB1/c.mp3\"/></item></items></command_result>");
    }

    /**
     * Sends one request straight to the player, bypassing the app. Opening the input stream makes
     * the request go out, and an HTTP error status would throw there. A refused command still
     * comes back as status 200 with command_status failed, so it does not throw.
     */
    private static void player(String method, String query, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + PLAYER_IP + "/cgi-bin/plugins/remote-control/do?" + query).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        c.getInputStream().close();
    }

    @Test
    public void playlistsAreCreatedCheckedRenamedAndDeleted() {
        launchWithPlayer();
        click(R.id.phone_tabs_playlist);
        click(R.id.phone_uc_playlist_right_button);
        // An empty name is refused with an alert and the dialog stays open, so the test cancels it
        // by hand.
        Dialog edit = enterName("");
        waitUntil("the empty name alert", () -> lastAlert().equals(activity.getString(R.string.empty_name_alert_title)));
        edit.findViewById(R.id.playlist_edit_dialog_cancel).performClick();
        click(R.id.phone_uc_playlist_right_button);
        enterName("Rock");
        // playlistRow is called here only to find the new row.
        playlistRow("Rock");
        click(R.id.phone_uc_playlist_right_button);
        // Saving the same name a second time is refused with the exists alert.
        enterName("Rock");
        waitUntil("the exists alert", () -> lastAlert().equals(activity.getString(R.string.playlist_exists_alert_title)));

        playlistRow("Rock").performLongClick();
        clickPopupButton(activity.getString(R.string.menu_edit_button_title));
        enterName("Pop");
        playlistRow("Pop");
        // The user typed Pop, but the player holds Pop.m3u, so the app adds the extension; the
        // renamed list is still empty.
        assertEquals(Arrays.asList(), player.playlist("Pop.m3u"));
        playlistRow("Pop").performLongClick();
        clickPopupButton(activity.getString(R.string.menu_delete_button_title));
        // Deletion must remove both the player's list and the row on screen.
        waitUntil("the deletion", () -> player.playlist("Pop.m3u") == null
                && findText(view(R.id.phone_main_uc_playlist), R.id.playlist_name_text_view, "Pop") == null);
    }

    @Test
    public void itemsAreReorderedRemovedAndThePlaylistPlayed() throws Exception {
        // Seeded before launch so the app lists Mix2 on its first load; the row shows the name
        // without .m3u.
        playlistOnPlayer("Mix2.m3u");
        launchWithPlayer();
        click(R.id.phone_tabs_playlist);
        int from = mark();
        playlistRow("Mix2").findViewById(R.id.playlist_play_button).performClick();
        awaitRequest(from, "GET /cgi-bin/do cmd=start_playlist_playback media_url=http://127.0.0.2/cgi-bin/plugins/remote-control/playlists/Mix2.m3u start_index=0");

        playlistRow("Mix2").performClick();
        View first = itemRow("a.mp3");
        View second = itemRow("b.mp3");
        ListView list = view(R.id.playlist_items_list_view);
        View firstRow = (View) first.getParent();
        View handle = firstRow.findViewById(R.id.drag_image_view);
        // Centre of the handle in list coordinates: the row's offset, plus the handle's offset
        // inside the row, plus half the handle's size.
        float x = firstRow.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = firstRow.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // The drop point is three quarters of the way down the second row, past its middle; for
        // example, a row at top 100 with height 80 gives 160.
        float to = ((View) second.getParent()).getTop() + ((View) second.getParent()).getHeight() * 0.75f;
        long t = SystemClock.uptimeMillis();
        // A down, two moves (halfway, then the drop point) and an up, spaced 50 ms apart, make up
        // the drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y + to) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, to, 0));
        idle();
        // The new order reaches the player only when the right button saves the list; the player
        // then holds b, a, c.
        click(R.id.playlist_item_right_button);
        waitUntil("the new order", () -> player.playlist("Mix2.m3u").equals(Arrays.asList(
                "storage_name://USB1/b.mp3", "storage_name://USB1/a.mp3", "storage_name://USB1/c.mp3")));

        playlistRow("Mix2").performClick();
        itemRow("c.mp3").performLongClick();
        idle();
        // The popup title shows the item name without its extension.
        assertEquals("c", ((android.widget.TextView) shadowPopup().findViewById(R.id.popup_title)).getText().toString());
        shadowPopup().findViewById(R.id.playlist_item_popup_delete_button).performClick();
        click(R.id.playlist_item_right_button);
        waitUntil("the removal", () -> player.playlist("Mix2.m3u").equals(Arrays.asList("storage_name://USB1/b.mp3", "storage_name://USB1/a.mp3")));
        assertNull(findText(view(R.id.playlist_items_view), R.id.playlist_item_name_text_view, "c.mp3"));

        // A save the player refuses (the playlist went meanwhile) keeps the edits on screen.
        playlistRow("Mix2").performClick();
        itemRow("a.mp3").performLongClick();
        idle();
        shadowPopup().findViewById(R.id.playlist_item_popup_delete_button).performClick();
        // The playlist is removed on the player without the app knowing, so the save refers to a
        // list that no longer exists and the player answers failed.
        player("GET", "cmd=pls&ctr=remove&url=/" + media.getName() + "/remote-control/playlists/Mix2.m3u", null);
        click(R.id.playlist_item_right_button);
        String failed = activity.getString(R.string.playlist_items_change_failed_alert_message);
        waitUntil("the failure message", () -> alertShown(failed));
        // Leaves time for any late handling before checking that the items page and the save
        // button are still showing.
        Thread.sleep(300);
        idle();
        assertEquals(View.VISIBLE, view(R.id.playlist_items_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.playlist_item_right_button).getVisibility());
    }

    private static String item(String name, String type, String icon) {
        // Builds one item. A null name, type or icon leaves that param out, while the playlist url
        // param is always written.
        return "<item>" + (name == null ? "" : "<param name=\"ls_name\" value=\"" + name + "\"/>")
                + (type == null ? "" : "<param name=\"ls_type\" value=\"" + type + "\"/>")
                + "<param name=\"ls_pls_url\" value=\"/var/remote-control/playlists/" + name + "\"/>"
                + (icon == null ? "" : "<param name=\"ls_icon_url\" value=\"" + icon + "\"/>") + "</item>";
    }

    @Test
    public void aPlaylistWithoutAnIconIsListedAndOneWithoutATypeOrNameRejected() {
        // Of the four items, the ones with no name and no type are expected to be dropped and
        // counted as rejected. Rock, which lacks only an icon, is kept, and the order is
        // preserved.
        PlaylistsCommandResult result = PlaylistsParser.getPlaylistsForDune("<?xml version=\"1.0\"?><command_result>"
                + "<param name=\"command_status\" value=\"ok\"/><items>" + item("Rock.m3u", "playlist", null)
                + item(null, "playlist", "") + item("Jazz.m3u", null, "") + item("Pop.m3u", "playlist", "")
                + "</items></command_result>");
        assertEquals(CommandResultType.correctXmlResponse, result.resultType);
        assertEquals(Arrays.asList("Rock.m3u", "Pop.m3u"), result.items.stream().map(Playlist::getName).collect(Collectors.toList()));
        assertEquals(2, (int) result.rejectedItems);
    }

    /**
     * Content view of the most recent popup window, used for the item popup that a long click
     * opens.
     */
    private static View shadowPopup() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
