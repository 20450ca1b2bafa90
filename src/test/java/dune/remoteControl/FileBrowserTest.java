/*
 * Walks the file browser on a fake player: opening folders, starting files, playlists and plugins,
 * paging a large folder, the list's tile mode, pull to reload, favorites, adding to playlists, and
 * the now playing page. Most steps check the HTTP request the app sends by taking mark() as a
 * position in player.log() and waiting for a matching line after it. Rows are found by their shown
 * name, and taps wait for any loading dialog to close first.
 */
package dune.remoteControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import dune.remoteControl.fileBrowserTab.FileBrowserListViewMode;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FileBrowserTest extends AppTest {

    /** The list ignores taps and long presses while its loading dialog shows. */
    private static void awaitLoaded() {
        // Passes when the latest dialog is not a ProgressDialog, null included, or is one that has
        // closed.
        waitUntil("the loading dialog to close", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    private void tap(int pageId, String name) {
        awaitLoaded();
        // Clicks the row layout that holds the named file, then idles so the app's response runs
        // before the next step.
        row(pageId, R.id.file_name_text_view, R.id.file_browser_details_row_layout, name).performClick();
        idle();
    }

    private void longPress(int pageId, String name) {
        awaitLoaded();
        row(pageId, R.id.file_name_text_view, R.id.file_browser_details_row_layout, name).performLongClick();
        idle();
    }

    private void openUsb() {
        launchWithPlayer();
        click(R.id.phone_tabs_file_browser);
        tap(R.id.phone_main_uc_file_browser, "USB1");
        // Opening USB1 is done once Film.mkv has a row in the list.
        row(R.id.phone_main_uc_file_browser, R.id.file_name_text_view, R.id.file_browser_details_row_layout, "Film.mkv");
    }

    @Test
    public void browsingOpensFoldersAndPlaysFilesAndPlaylists() {
        openUsb();
        tap(R.id.phone_main_uc_file_browser, "Movies");
        row(R.id.phone_main_uc_file_browser, R.id.file_name_text_view, R.id.file_browser_details_row_layout, "Clip.avi");
        click(R.id.phone_uc_file_browser_back);
        // A single mark serves the whole test, since each awaited request is matched from this
        // point on.
        int from = mark();
        tap(R.id.phone_main_uc_file_browser, "Film.mkv");
        awaitRequest(from, "GET /cgi-bin/do cmd=start_file_playback media_url=storage_name://USB1/Film.mkv");
        waitUntil("the now playing page", () -> view(R.id.phone_main_uc_now_playing).getVisibility() == View.VISIBLE);

        click(R.id.phone_tabs_file_browser);
        tap(R.id.phone_main_uc_file_browser, "Mix.m3u");
        awaitRequest(from, "GET /cgi-bin/do cmd=start_playlist_playback media_url=storage_name://USB1/Mix.m3u");
        waitUntil("the now playing page", () -> view(R.id.phone_main_uc_now_playing).getVisibility() == View.VISIBLE);
        click(R.id.phone_tabs_file_browser);
        tap(R.id.phone_main_uc_file_browser, "Radio.plugin");
        // Taken straight after the tap, the latest dialog is the one shown while the plugin
        // launches.
        Dialog progress = ShadowDialog.getLatestDialog();
        awaitRequest(from, "GET /cgi-bin/do cmd=launch_media_url media_url=storage_name://USB1/Radio.plugin");
        waitUntil("the launch to end", () -> !progress.isShowing());
        // A launch that ends without this alert is taken as a success.
        assertFalse(alertShown(activity.getString(R.string.plugin_launch_failed)));
        click(R.id.phone_uc_file_browser_home);
        row(R.id.phone_main_uc_file_browser, R.id.file_name_text_view, R.id.file_browser_details_row_layout, "USB1");
    }

    @Test
    public void anotherFolderOpensWhileALargeOneIsStillPaging() throws Exception {
        File big = new File(media, "USB1/Big");
        big.mkdirs();
        // 501 files is one more than the first block of 500 asked for with head=0 tail=500, so the
        // folder needs a second block.
        for (int i = 0; i < 501; i++)
            new File(big, "f" + i + ".mp3").createNewFile();
        String ls = "GET /cgi-bin/plugins/remote-control/do cmd=ls folder_url=";
        try {
            openUsb();
            int from = mark();
            tap(R.id.phone_main_uc_file_browser, "Big");
            awaitRequest(from, ls + "USB1/Big head=0 tail=500");
            awaitLoaded();
            // The next block of Big waits 2.5 s; the way back doesn't wait for it.
            click(R.id.phone_uc_file_browser_back);
            awaitRequest(from, ls + "USB1 head=0");
            // No request asking for the second block, head=500, was logged between the tap on Big
            // and now.
            assertTrue(player.log().subList(from, mark()).stream().noneMatch(l -> l.contains("head=500")));
        } finally {
            // Removes the extra files and the folder whether or not the test passed, since they
            // were written under media.
            for (File f : big.listFiles())
                f.delete();
            big.delete();
        }
    }

    @Test
    public void tileModeIsKeptAcrossARestart() {
        launchWithPlayer();
        click(R.id.phone_tabs_file_browser);
        click(R.id.phone_uc_file_browser_mode);
        // Destroying the activity and building a new one shows the mode comes back from
        // preferences, not from the old instance.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(DuneHD_RC.class).setup();
        activity = controller.get();
        assertEquals(FileBrowserListViewMode.TILE, activity.getFileBrowserModeFromPreference());
    }

    @Test
    public void pullingTheListDownReloadsTheFolder() {
        openUsb();
        awaitLoaded();
        // A pull starts at the top of the list, where row() may have scrolled away from.
        ListView list = view(R.id.phone_uc_file_browser_list_view);
        // Scrolls back to the first row, so the swipe is read as a pull at the top.
        list.setSelection(0);
        idle();
        int from = mark();
        // Drags from y=5 down to y=700 at x=100, a pull of 695 pixels.
        swipe(list, 100, 5, 100, 700);
        awaitRequest(from, "GET /cgi-bin/plugins/remote-control/do cmd=ls folder_url=USB1 head=0");
    }

    @Test
    public void favoritesAreAddedOpenedAndRemoved() {
        openUsb();
        longPress(R.id.phone_main_uc_file_browser, "Movies");
        // The popup button is chosen by its shown title, so the string resources decide which
        // action runs.
        clickPopupButton(activity.getString(R.string.file_browser_popup_button_title_add_to_favorites));
        int from = mark();
        click(R.id.phone_tabs_favorites);
        awaitRequest(from, "GET /cgi-bin/plugins/remote-control/do cmd=favorites");
        tap(R.id.phone_main_uc_favorites, "Movies");
        row(R.id.phone_main_uc_favorites, R.id.file_name_text_view, R.id.file_browser_details_row_layout, "Clip.avi");
        // The home button inside the favorites page, not the file browser's, returns to the
        // favorites list.
        view(R.id.phone_main_uc_favorites).findViewById(R.id.phone_uc_file_browser_home).performClick();
        longPress(R.id.phone_main_uc_favorites, "Movies");
        clickPopupButton(activity.getString(R.string.file_browser_popup_button_title_remove_from_favorites));
        awaitRequest(from, "GET /cgi-bin/plugins/remote-control/do cmd=favorites menu=remove name=Movies");
        waitUntil("the favorite to go", () -> findText(view(R.id.phone_main_uc_favorites), R.id.file_name_text_view, "Movies") == null);
    }

    @Test
    public void selectedFilesAreAddedToANewPlaylist() {
        openUsb();
        // Both files are marked selected before the add, so the add carries the selection and not
        // just the long-pressed file.
        for (String name : new String[] {"Film.mkv", "Song.mp3"}) {
            longPress(R.id.phone_main_uc_file_browser, name);
            clickPopupButton(activity.getString(R.string.file_browser_popup_button_title_select));
        }
        longPress(R.id.phone_main_uc_file_browser, "Song.mp3");
        clickPopupButton(activity.getString(R.string.file_browser_popup_button_title_add_to_playlist));
        waitUntil("the chooser", () -> dialogView(R.id.phone_uc_playlist_right_button) != null);
        // clickInDialog returns the dialog it clicked in, so this is the playlist list inside the
        // chooser that opened the new-playlist editor.
        View chooser = clickInDialog(R.id.phone_uc_playlist_right_button).findViewById(R.id.phone_uc_playlists_list_view);
        ((EditText) dialogView(R.id.playlist_edit_dialog_name)).setText("Party");
        clickInDialog(R.id.playlist_edit_dialog_save);
        waitUntil("the new playlist", () -> findText(chooser, R.id.playlist_name_text_view, "Party") != null);
        View row = findText(chooser, R.id.playlist_name_text_view, "Party");
        // Climbs from the name text up to its row layout, the view the click is performed on.
        while (row.getId() != R.id.playlist_row_layout)
            row = (View) row.getParent();
        row.performClick();
        waitUntil("the append", () -> player.playlist("Party.m3u") != null && player.playlist("Party.m3u").size() == 2);
        // Compared as sets, so the order in which the two URLs were appended does not matter.
        assertEquals(new HashSet<>(Arrays.asList("storage_name://USB1/Film.mkv", "storage_name://USB1/Song.mp3")), new HashSet<>(player.playlist("Party.m3u")));
    }

    @Test
    public void nowPlayingShowsTheFileFollowsAndSeeks() {
        launchWithPlayer();
        click(R.id.phone_tabs_now_playing);
        TextView name = view(R.id.phone_uc_now_playing_file_name);
        waitUntil("the idle text", () -> name.getText().toString().equals(activity.getString(R.string.now_playing_playback_idle)));
        click(R.id.phone_tabs_file_browser);
        tap(R.id.phone_main_uc_file_browser, "USB1");
        tap(R.id.phone_main_uc_file_browser, "Film.mkv");
        TextView time = view(R.id.phone_uc_now_playing_status_time);
        // Both name and time must match, and "/03:20" is the file's length as the player reports
        // it.
        waitUntil("the playing file", () -> name.getText().toString().equals("USB1/Film.mkv") && time.getText().toString().endsWith("/03:20"));
        SeekBar seek = view(R.id.phone_uc_now_playing_seek_bar);
        // The bar's range is the length in seconds: 03:20 is 3 × 60 + 20 = 200.
        assertEquals(200, seek.getMax());
        int from = mark();
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        // Start, set and stop call the listener as a finger drag would; the seek is sent on the
        // stop.
        listener.onStartTrackingTouch(seek);
        seek.setProgress(150);
        listener.onStopTrackingTouch(seek);
        awaitRequest(from, "GET /cgi-bin/do cmd=set_playback_state position=150");
        // Position 150 s shows as 02:30, and the "02:3" prefix allows up to nine more seconds of
        // playback before the check runs.
        waitUntil("the new position", () -> time.getText().toString().startsWith("02:3"));
        assertTrue(seek.getProgress() >= 150);
    }
}
