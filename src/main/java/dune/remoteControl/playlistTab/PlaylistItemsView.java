/*
 * Shows one playlist's items in a reorderable list and lets the user edit them. Items can be
 * dragged to a new order, removed by the list's remove gesture, or removed from a long-press
 * popup, and the edits can then be saved or discarded. initialize must run once before
 * showWithPlaylist, because it looks up child views by id and builds the adapter. showWithPlaylist
 * clones the playlist's items into mBackupItems and gives that list to the adapter, so edits act
 * on the copies. The first edit switches the toolbar to Discard and Save, and Save sends
 * mBackupItems to the playlist's URL through CommandSender on a worker thread behind a progress
 * dialog, returning to the playlist list via the delegate on success.
 */
package dune.remoteControl.playlistTab;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.R;
import dune.remoteControl.client.commandSender.CommandSender;
import dune.remoteControl.client.commandSender.commandResult.CommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;
import dune.remoteControl.dataClasses.playlist.Playlist;
import dune.remoteControl.dataClasses.playlist.PlaylistItem;
import dune.remoteControl.utils.Utils;

import java.util.ArrayList;

public class PlaylistItemsView extends LinearLayout {
    DuneHD_RC mActivity;
    PhoneUCPlaylistView mPlaylistView;

    PlaylistItemsAdapter mAdapter;

    PlaylistItem mLastTappedPlaylistItem;

    ReorderableListView mPlaylistItemsTable;
    PopupWindow mPlaylistItemPopupMenu;

    Button mLeftToolbarButton;
    TextView mToolbarTitleTextView;
    Button mRightToolbarButton;

    /**
     * After showWithPlaylist this references the playlist's own item list; it is no longer given
     * to the adapter from then on.
     */
    ArrayList <PlaylistItem> mItems = new ArrayList<PlaylistItem>();
    /**
     * Clones of mItems that the adapter shows and the edits act on. Despite the name, this is the
     * working copy that Save sends.
     */
    ArrayList <PlaylistItem> mBackupItems = new ArrayList<PlaylistItem>();
    String mPlaylistUrl;

    ProgressDialog mProgressDialog;
    /**
     * Set by the first edit and cleared by showWithPlaylist. It keeps setToolbarButtonsState(true)
     * from running again on later edits.
     */
    Boolean mIsItemsEdited;

    public PlaylistItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter is built first because the table's listeners, setAdapter and the popup's delete
     * button all use mAdapter.
     */
    public void initialize(DuneHD_RC activity, PhoneUCPlaylistView aDelegate) {
        mActivity = activity;
        mPlaylistView = aDelegate;
        mIsItemsEdited = false;

        mAdapter = initializeAdapter();
        mPlaylistItemsTable = initializeTable(mAdapter);
        mPlaylistItemPopupMenu = initializePopupMenu();
        initializeToolbarButtons();
    }

    private PlaylistItemsAdapter initializeAdapter() {
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Row tags index into mBackupItems, the list the adapter shows after
                // showWithPlaylist. Returning true consumes the long press, so its release is no
                // tap.
                mLastTappedPlaylistItem = mBackupItems.get((Integer)v.getTag());
                showPopupMenu(v);
                return true;
            }
        };

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A short tap only records the item and opens nothing.
                mLastTappedPlaylistItem = mBackupItems.get((Integer)v.getTag());
            }
        };

        PlaylistItemsAdapter adapter = new PlaylistItemsAdapter(mActivity, longClickListener, clickListener);
        // Here mItems is still the empty list from its initializer; showWithPlaylist later
        // replaces the data with mBackupItems.
        adapter.setData(mItems);
        return adapter;
    }

    private PopupWindow initializePopupMenu() {
        LayoutInflater layoutInflater
                = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.playlist_item_popup, null, false);
        int menuWidth = (int) mActivity.getResources().getDimension(R.dimen.playlist_item_popup_menu_width);
        // The last argument makes the popup focusable, so it takes focus while shown.
        PopupWindow popupMenu = new PopupWindow(popupView, menuWidth, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupMenu.setBackgroundDrawable(getResources().getDrawable(R.color.shade_solid));
        popupMenu.getContentView().findViewById(R.id.playlist_item_popup_delete_button).setOnClickListener(
        new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar switches to Discard and Save before the row is removed. indexOf
                // finds the tapped item because it was taken from mBackupItems. The popup closes
                // only after the adapter is told to refresh.
                onPlaylistItemsDidEdit();
                mAdapter.onRemove(mBackupItems.indexOf(mLastTappedPlaylistItem));
                mAdapter.notifyDataSetChanged();
                mPlaylistItemPopupMenu.dismiss();
            }
        });

        return popupMenu;
    }

    private void onPlaylistItemsDidEdit() {
        if (!mIsItemsEdited) {
            mIsItemsEdited = true;
            setToolbarButtonsState(true);
        }
    }

    private void initializeToolbarButtons() {
        mToolbarTitleTextView = (TextView) findViewById(R.id.playlist_item_toolbar_title);
        mLeftToolbarButton = (Button) findViewById(R.id.playlist_item_left_button);
        mRightToolbarButton = (Button) findViewById(R.id.playlist_item_right_button);

        mLeftToolbarButton.setOnClickListener(
        new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as both Back and Discard. It only switches to the playlist list, so unsaved
                // edits stay in mBackupItems until the next showWithPlaylist replaces them with
                // fresh clones.
                mPlaylistView.showPlaylists();
            }
        });

        findViewById(R.id.playlist_item_right_button).setOnClickListener(
        new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends mBackupItems, the edited clones, as the new content of the playlist at
                // mPlaylistUrl.
                startPlaylistItemsReplacing(mPlaylistUrl, mBackupItems);
            }
        });
    }

    private void setToolbarButtonsState(Boolean aIsItemsDidEdit) {
        if (aIsItemsDidEdit) {
            mLeftToolbarButton.setText(mActivity.getResources().getString(R.string.playlist_items_top_bar_button_discard_title));
            mRightToolbarButton.setText(mActivity.getResources().getString(R.string.playlist_items_top_bar_button_save_title));
            mLeftToolbarButton.setVisibility(View.VISIBLE);
            mRightToolbarButton.setVisibility(View.VISIBLE);

        } else {
            mLeftToolbarButton.setText(mActivity.getResources().getString(R.string.playlist_items_top_bar_button_back_title));
            mLeftToolbarButton.setVisibility(View.VISIBLE);
            mRightToolbarButton.setVisibility(View.INVISIBLE);
        }
    }

    private ReorderableListView initializeTable(PlaylistItemsAdapter aAdapter) {
        ReorderableListView table = (ReorderableListView) findViewById(R.id.playlist_items_list_view);
        table.setDropListener(new ReorderableListView.DropListener() {
            @Override
            public void onDrop(int from, int to) {
                // Moves the entry in the adapter's data, redraws the visible rows, and then marks
                // the list as edited.
                mAdapter.onDrop(from, to);
                mPlaylistItemsTable.invalidateViews();
                onPlaylistItemsDidEdit();
            }
        });

        table.setRemoveListener(new ReorderableListView.RemoveListener() {
            @Override
            public void onRemove(int which) {
                mAdapter.onRemove(which);
                mPlaylistItemsTable.invalidateViews();
                onPlaylistItemsDidEdit();
            }
        });

        table.setDragListener(new ReorderableListView.DragListener() {
            // defaultBackgroundColor carries the row's background from onStartDrag to onStopDrag,
            // so each stop restores what the matching start saved.
            int backgroundColor = 0xe0103010;
            Drawable defaultBackgroundColor;

            @Override
            public void onDrag(int x, int y, ListView listView) {

            }

            @Override
            public void onStartDrag(View itemView) {
                // The row stays hidden, tinted and without its drag handle for the length of the
                // drag; onStopDrag undoes all three.
                itemView.setVisibility(View.INVISIBLE);
                defaultBackgroundColor = itemView.getBackground();
                itemView.setBackgroundColor(backgroundColor);
                ImageView iv = (ImageView)itemView.findViewById(R.id.drag_image_view);
                if (iv!=null) iv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStopDrag(View itemView) {
                itemView.setVisibility(View.VISIBLE);
                itemView.setBackgroundDrawable(defaultBackgroundColor);
                ImageView iv = (ImageView)itemView.findViewById(R.id.drag_image_view);
                if (iv!=null) iv.setVisibility(View.VISIBLE);
            }
        });

        table.setAdapter(aAdapter);
        return table;
    }

    private String getNameFromPlaylistItem(PlaylistItem aItem) {
        String [] elements = aItem.getName().split("/");
        // Drops the 4-character extension of the final path segment, so "media/song.mp3" becomes
        // "song". A segment shorter than 4 characters throws StringIndexOutOfBoundsException.
        String nameWithoutExtension = elements[elements.length - 1].substring(0, elements[elements.length - 1].length() - 4);
        return nameWithoutExtension;
    }

    private void startPlaylistItemsReplacing(final String aPlaylistUrl, final ArrayList<PlaylistItem> aNewItems) {
        // The dialog is shown here on the calling UI thread. It is dismissed from the worker's
        // finally block through runOnUiThread, so it closes on success, failure and exception
        // alike.
        mProgressDialog = ProgressDialog.show(mActivity, "", mActivity.getResources().getString(R.string.downloading_progress_dialog_title));

        final Runnable moveToPlaylists = new Runnable() {
            @Override
            public void run() {
                mPlaylistView.showPlaylists();
            }
        };

        final Runnable dismissPopupWindow = new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
            }
        };

        Thread thread = new Thread(){
            @Override
            public void run() {
                boolean isSuccess = true;
                try {
                    Log.v("playlists","edited playlists: " + aNewItems.size());
                    // A blocking network call, kept off the UI thread.
                    CommandResult result = CommandSender.sharedCommandSender().replacePlaylist(aPlaylistUrl, aNewItems);

                    // A reply that is not XML, or a failed commandStatus (its message is shown by
                    // checkForErrors), keeps the edits on screen.
                    if (checkForErrors(result, mActivity.getResources().getString(R.string.playlist_items_change_failed_alert_message), true)
                            || result.commandStatus == CommandStatusType.commandStatusFailed)
                        isSuccess = false;

                    if (isSuccess) {
                        // On failure the editor stays open with mIsItemsEdited still true, so Save
                        // can be pressed again.
                        mActivity.runOnUiThread(moveToPlaylists);
                    }
                } catch(Exception e) {
                    // An exception from the send or from the checks ends here with the generic
                    // failure message, and no screen change follows.
                    mActivity.showQuickMessage(mActivity.getResources().getString(R.string.playlist_items_change_failed_alert_message));
                }
                finally {
                    mActivity.runOnUiThread(dismissPopupWindow);
                }
            }
        };
        thread.start();
    }

    private void showPopupMenu(View v) {
        TextView titleTextView = (TextView) mPlaylistItemPopupMenu.getContentView().findViewById(R.id.popup_title);
        titleTextView.setText(getNameFromPlaylistItem(mLastTappedPlaylistItem));
        int menuWidth = (int) mActivity.getResources().getDimension(R.dimen.playlist_item_popup_menu_width);
        // Centres the menu's width against the display width. For example, a 1080-pixel display
        // and a 600-pixel menu give (1080 - 600) / 2 = 240, which is applied as a horizontal
        // offset from the anchor row.
        Integer xOffset = (Utils.getDisplaySize().x - menuWidth) / 2;
        mPlaylistItemPopupMenu.showAsDropDown(v, xOffset, 0);
    }

    public void showWithPlaylist (Playlist aPlaylist) {
        // Only the clones made below are shown and edited; mItems keeps the playlist's own list.
        mItems = aPlaylist.getItems();
        mPlaylistUrl = aPlaylist.getUrl();
        mBackupItems.clear();
        for (PlaylistItem item : mItems)
            mBackupItems.add(item.clone());
        mIsItemsEdited = false;

        mAdapter.setData(mBackupItems);
        mAdapter.notifyDataSetChanged();

        // Drops the last four characters of the playlist name, as with item names, so "Party.m3u"
        // becomes "Party". A name shorter than four characters throws.
        mToolbarTitleTextView.setText(aPlaylist.getName().substring(0, aPlaylist.getName().length() - 4));

        // Restores Back as the only button for each newly opened playlist, matching the cleared
        // flag.
        setToolbarButtonsState(false);
        // The delegate brings this view forward only after its data and toolbar are set.
        mPlaylistView.showPlaylistItems();
    }

    /**
     * Shows a message for each failure kind when isAlertsNeeded is true. It returns true when the
     * result is not an XML reply. The return value depends only on isXmlResponse(), so a correct
     * XML reply with a failed status returns false, and callers must test commandStatus
     * themselves, as startPlaylistItemsReplacing does.
     */
    protected boolean checkForErrors(CommandResult aCommandResult, String aMessage, boolean isAlertsNeeded) {
        switch (aCommandResult.resultType) {
            case noNetwork:
                if (isAlertsNeeded)
                    mActivity.showQuickMessage(mActivity.getResources().getString(R.string.no_network_alert_message));
                break;
            case noSelectedDevice:
                if (isAlertsNeeded)
                    mActivity.showQuickMessage(mActivity.getResources().getString(R.string.no_device_selected_alert_message));

                // Runs even when isAlertsNeeded is false. The device-IP handling is posted to the
                // UI thread because this method is called here from a worker thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.getActivity().noDeviceIP();
                    }
                });
                break;
            case noResponse:
                if (isAlertsNeeded)
                    mActivity.showQuickMessage(mActivity.getResources().getString(R.string.no_response_alert_message));
                break;
            case notXmlResponse:
                if (isAlertsNeeded)
                    mActivity.showQuickMessage(mActivity.getResources().getString(R.string.no_plugin_installed_alert_message));
                break;
            case incorrectXmlResponse:
                // This case is only logged; no message is shown, whatever isAlertsNeeded is.
                Log.v("debug", "incorrect XML response");
                break;
            case correctXmlResponse:
                // aMessage is the caller's failure text. A null message or a false isAlertsNeeded
                // suppresses it.
                if (aCommandResult.commandStatus == CommandStatusType.commandStatusFailed && aMessage != null && isAlertsNeeded)
                    mActivity.showQuickMessage(aMessage);
                break;

        }
        return !aCommandResult.isXmlResponse();
    }

}
