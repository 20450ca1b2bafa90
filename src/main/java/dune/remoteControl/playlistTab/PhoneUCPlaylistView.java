/*
 * Lists the device's playlists in a pull-to-refresh list and lets the user open, play, create,
 * rename and delete them. Each action sends a command through the shared CommandSender on a new
 * background thread and passes its result to checkForErrors. Each action shows a progress dialog
 * held in mProgressDialog and dismisses it on the UI thread. Add, rename and delete then refetch
 * the whole list, replace mPlaylists and hand the new list to the adapter on the UI thread. Taps
 * record the chosen playlist in mLastTappedPlaylist, which the popup menu and the edit dialog read
 * later.
 */
package dune.remoteControl.playlistTab;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.Dune_HD_RC_Application;
import dune.remoteControl.R;
import dune.remoteControl.client.commandSender.CommandSender;
import dune.remoteControl.client.commandSender.commandResult.CommandResult;
import dune.remoteControl.client.commandSender.commandResult.PlaylistItemsCommandResult;
import dune.remoteControl.client.commandSender.commandResult.PlaylistsCommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;
import dune.remoteControl.dataClasses.playlist.Playlist;
import dune.remoteControl.fileBrowserTab.CustomPopup;
import dune.remoteControl.fileBrowserTab.FileBrowserPopupDelegate;
import dune.remoteControl.fileBrowserTab.PullToRefresh;
import dune.remoteControl.tcp.MouseTcpClient;
import dune.remoteControl.ui.IPhoneUserControlView;
import dune.remoteControl.utils.Utils;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class PhoneUCPlaylistView extends FrameLayout implements IPhoneUserControlView, FileBrowserPopupDelegate
{
    /**
     * Current playlists, indexed by the Integer tags on the list's views. Background loads replace
     * this reference with a new list instead of filling it, so the adapter has to be given the new
     * list through setItems each time.
     */
    protected ArrayList<Playlist> mPlaylists;
    private LinearLayout mPlaylistView;
    protected PullToRefresh mPlaylistTable;
    protected PlaylistAdapter mPlaylistAdapter;
    protected DuneHD_RC mActivity;
    /**
     * Shared by every start* method: each one overwrites it with a new dialog, and the dismiss
     * runnables read the field only when they run on the UI thread.
     */
    protected ProgressDialog mProgressDialog;
    
    private PlaylistItemsView mPlaylistItemsView;
    protected PlaylistEditDialog mPlaylistEditDialog;
    
    /**
     * Set by a tap or long-press on a row. The edit and delete popup actions and the edit dialog's
     * rename path read it, so they act on the last row touched.
     */
    protected Playlist mLastTappedPlaylist;
    
    /**
     * The list is created here rather than in initialize so that initializePlaylistAdapter always
     * receives a non-null, initially empty list.
     */
    public PhoneUCPlaylistView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mPlaylists = new ArrayList<Playlist>();
    }

    /**
     * Must run after the layout is inflated, because every findViewById lookup here and in the
     * initialize* helpers needs the child views. mActivity is assigned first because the dialog,
     * the adapter and the items view all use it.
     */
    public void initialize(DuneHD_RC aActivity) 
    {
        mActivity = aActivity;
        
        // Container for the playlist list; showPlaylists and showPlaylistItems toggle it against
        // mPlaylistItemsView.
        mPlaylistView = (LinearLayout)findViewById(R.id.playlist_view);
        
        mPlaylistEditDialog = initializePlaylistEditDialog();
        mPlaylistAdapter = initializePlaylistAdapter(mPlaylists);
        mPlaylistTable = initializeTable(mPlaylistAdapter);
        mPlaylistItemsView = initializePlaylistItemsView();
        
        initializeToolbarButtons();
    }
    
    protected PlaylistItemsView initializePlaylistItemsView() 
    {
        PlaylistItemsView tPlaylistItemsView = (PlaylistItemsView) findViewById(R.id.playlist_items_view);
        // Passes this view in, so the items view has a reference back to this playlist view.
        tPlaylistItemsView.initialize(mActivity, this);
        return tPlaylistItemsView;
    }

    protected PlaylistEditDialog initializePlaylistEditDialog() 
    {
        // Delegate through which the dialog checks proposed names and reports the entered name
        // back to this view.
        PlaylistEditDialog.PlaylistEditDialogDelegate tPlaylistEditDialogDelegate = new PlaylistEditDialog.PlaylistEditDialogDelegate()
        {
            // Compares against each name without its extension using exact, case-sensitive equals
            // and stops at the first match; an empty list gives false.
            public Boolean checkPlaylistNameForExistance(String aName)
            {
                Boolean isPlaylistNameExists = false;
                
                for(int i = 0; i < mPlaylists.size(); i++)
                {
                    if(mPlaylists.get(i).getNameWithoutExtension().equals(aName))
                    {
                        isPlaylistNameExists = true;
                        break;
                    }
                }
                
                return isPlaylistNameExists;
            }
            
            public void onPlaylistNameDidEnter(String enteredName, PlaylistEditDialog.PlaylistEditDialogMode aMode)
            {
                // Edit mode renames mLastTappedPlaylist, which the long-press set before the popup
                // opened. Any other mode creates a new playlist.
                if(aMode == PlaylistEditDialog.PlaylistEditDialogMode.EDIT_PLAYLIST_MODE)
                {
                    onPlaylistNameDidEdit(mLastTappedPlaylist.getName(), enteredName);
                }
                else
                {
                    onPlaylistNameDidCreate(enteredName);
                }
            }
        };
        PlaylistEditDialog tPlaylistEditDialog = new PlaylistEditDialog(mActivity, tPlaylistEditDialogDelegate);
        return tPlaylistEditDialog;
    }
    
    /**
     * Ordinals double as the popup's action tags: EDIT is 0 and DELETE is 1, and
     * onPopupButtonClick matches them back.
     */
    private enum ActionType{
        EDIT, DELETE,
    }

    /**
     * Builds the long-press menu with two entries in a fixed order, Edit then Delete, each tagged
     * with its ActionType ordinal. This view is passed as the popup's delegate, so the user's
     * choice comes back through onPopupButtonClick.
     */
    private CustomPopup createPopup(String aTitle)
    {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<Integer> actionTags = new ArrayList<Integer>();
        items.add(mActivity.getResources().getString(R.string.menu_edit_button_title));
        actionTags.add(ActionType.EDIT.ordinal());
        items.add(mActivity.getResources().getString(R.string.menu_delete_button_title));
        actionTags.add(ActionType.DELETE.ordinal());
        
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     
        // Inflated with no parent, so the popup's size comes from the dimension resources below
        // rather than from the layout root.
        LinearLayout popupView = (LinearLayout) inflater.inflate(R.layout.file_browser_item_popup, null , false);
        
        int menuWidth = (int) mActivity.getResources().getDimension(R.dimen.popup_menu_width);
        int menuHeight = (int) mActivity.getResources().getDimension(R.dimen.popup_menu_height);
        CustomPopup tPopup = new CustomPopup(popupView, menuWidth, menuHeight, true);
        
        tPopup.initialize(mActivity, this, aTitle, items, actionTags);
        
        return tPopup;
    }
    
    /**
     * Wires the three row callbacks. Each one reads an Integer index from the clicked view's tag
     * and uses it to pick the playlist out of mPlaylists.
     */
    protected PlaylistAdapter initializePlaylistAdapter(ArrayList<Playlist> aItems)
    {
        PlaylistAdapter tAdapter = new PlaylistAdapter(mActivity, true);
        tAdapter.setItems(aItems);
        tAdapter.setOnPlaylistClickListener(new OnClickListener() {
            
            public void onClick(View v)
            {
                // Records the tapped playlist before loading, so it stays available if the user
                // later edits or deletes it.
                mLastTappedPlaylist = mPlaylists.get((Integer)v.getTag());
                startPlaylistItemsLoadingInBackground(mLastTappedPlaylist);
            }
        });
        tAdapter.setOnPlaylistLongClickListener(new OnLongClickListener() {
            
            public boolean onLongClick(View v)
            {
                // Set before the popup is created so that Edit or Delete, chosen later, acts on
                // this row.
                mLastTappedPlaylist = mPlaylists.get((Integer)v.getTag());
                
                CustomPopup tPopup = createPopup(mLastTappedPlaylist.getNameWithoutExtension());
                showPopup(tPopup, v);
                return false;
            }
        });
        tAdapter.setOnPlayButtonClickListener(new OnClickListener() {
            
            public void onClick(View v) 
            {
                // Plays the row's playlist by URL without touching mLastTappedPlaylist.
                Playlist tPlaylist = mPlaylists.get((Integer)v.getTag());
                startPlaylistPlaying(tPlaylist.getUrl());
            }
        });
        return tAdapter;
    }
    
    protected PullToRefresh initializeTable(PlaylistAdapter aAdapter)
    {
        PullToRefresh tList = (PullToRefresh) findViewById(R.id.phone_uc_playlists_list_view);
        tList.setAdapter(aAdapter);
        
        // Pulling the list down reloads all playlists from the device.
        tList.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {

            public void onRefresh() 
            {
                startPlaylistsLoadingInBackground();
            }
        });
        return tList;
    }
    
    protected void initializeToolbarButtons()
    {
        findViewById(R.id.phone_uc_playlist_right_button).setOnClickListener(new OnClickListener() {

           public void onClick(View arg0)
           {
               // Create mode is set with no initial data each time, so the dialog opens for a new
               // name even if it was last used for editing.
               mPlaylistEditDialog.setModeAndData(PlaylistEditDialog.PlaylistEditDialogMode.CREATE_PLAYLIST_MODE, null);
               mPlaylistEditDialog.show();
            }
        });
    }
    
    /**
     * Renames the playlist by its URL. The extension resource is appended to the entered name, so
     * entering Party sends Party followed by that extension.
     */
    private void onPlaylistNameDidEdit(String aLastName, String aNewName) 
    {
        startPlaylistRenaming(mLastTappedPlaylist.getUrl(), aNewName + mActivity.getResources().getString(R.string.playlist_file_extension));
    }
    
    protected void onPlaylistNameDidCreate(String aNewName)
    {
        // Appends the same extension resource as a rename before sending the create command.
        startPlaylistAdding(aNewName + mActivity.getResources().getString(R.string.playlist_file_extension));
    }

    /**
     * Centres the popup horizontally when the anchor row starts at the screen's left edge. For
     * example, a 1080-pixel screen and a 600-pixel menu give (1080 − 600) / 2 = 240 pixels of
     * offset below the row.
     */
    private void showPopup(CustomPopup aPopup, View aAnchorView)
    {
        int menuWidth = (int) mActivity.getResources().getDimension(R.dimen.popup_menu_width);
        
        Integer screenWidth = Utils.getDisplaySize().x;
        Integer xOffset = (screenWidth - menuWidth) / 2;
        
        aPopup.showAsDropDown(aAnchorView, xOffset, 0);
    }
    
    /**
     * Sends the play command on a background thread. Errors are checked with alerts off, so on a
     * bad result only the noSelectedDevice case has a visible effect, through noDeviceIP. Any
     * exception is swallowed, and the finally block always dismisses the dialog on the UI thread.
     */
    private void startPlaylistPlaying(final String aPathString)
    { 
        mProgressDialog = ProgressDialog.show(mActivity, "", mActivity.getResources().getString(R.string.downloading_progress_dialog_title));
        
        Thread thread = new Thread(){
            
            @Override
            public void run()
            {
                try 
                {
                    CommandResult commandResult;
                    commandResult = CommandSender.sharedCommandSender().playPlaylist(aPathString, 0, true);
                    
                    checkForErrors(commandResult, mActivity.getResources().getString(R.string.playlist_playing_failed), false);
                } 
                catch (Exception e) 
                {
                }
                finally
                {
                    final Runnable dismissPopupWindow = new Runnable()
                    {
                        public void run()
                        {
                            mProgressDialog.dismiss();
                        }
                    };
                    
                    mActivity.runOnUiThread(dismissPopupWindow);
                }
            }
        };
        
        thread.start();
    }
    
    /**
     * Creates a playlist with the given file name, then reloads the list. The reload's errors are
     * checked with alerts off, so the user sees only the creation message.
     */
    protected void startPlaylistAdding(final String aName)
    {
        mProgressDialog = ProgressDialog.show(mActivity, "", mActivity.getResources().getString(R.string.downloading_progress_dialog_title));

        final Runnable showLoadedPlaylists = new Runnable() {
            public void run()
            {
                // setItems is needed because the background thread replaced mPlaylists with a new
                // list that the adapter does not yet hold.
                mPlaylistAdapter.setItems(mPlaylists);
                mPlaylistAdapter.notifyDataSetChanged();
            }
        };
        
        final Runnable dismissPopupWindow = new Runnable()
        {
            public void run()
            {
                mProgressDialog.dismiss();
            }
        };

        Thread thread = new Thread(){
            
            @Override
            public void run()
            {
                try 
                {
                    CommandResult commandResult;
                    Boolean isSuccess = false;
                    
                    commandResult = CommandSender.sharedCommandSender().createNewPlaylist(aName);
                    // Per checkForErrors, any XML response counts as no error, even one whose
                    // command status is failed. In that case the code still reloads the list after
                    // showing the failure message.
                    Boolean isError = checkForErrors(commandResult, mActivity.getResources().getString(R.string.playlist_adding_failed), true);
                    
                    if(!isError)
                    {
                        isSuccess = true;
                    }
                    
                    if(isSuccess)
                    {
                        commandResult = CommandSender.sharedCommandSender().getPlaylists();
                        isError = checkForErrors(commandResult, mActivity.getResources().getString(R.string.playlists_data_downloading_failed), false);
                        
                        if(!isError)
                        {
                            // This cast throws ClassCastException if getPlaylists returned some
                            // other CommandResult type. The catch block below then shows the
                            // adding-failed message.
                            commandResult = (PlaylistsCommandResult)commandResult;
                        }
                        else
                        {
                            // A non-XML reload result leaves mPlaylists and the adapter unchanged.
                            commandResult = null;
                        }
                        
                        if(commandResult != null)
                        {
                            mPlaylists = ((PlaylistsCommandResult)commandResult).items;
                            
                            mActivity.runOnUiThread(showLoadedPlaylists);
                        }
                    }
                }
                catch(Exception e)
                {
                    mActivity.showQuickMessage(mActivity.getResources().getString(R.string.playlist_adding_failed));
                }
                finally
                {
                    // Runs on every path, including exceptions, so the progress dialog always gets
                    // a dismiss request.
                    mActivity.runOnUiThread(dismissPopupWindow);
                }
            }
        };
        thread.start();
    }
    
    /**
     * Follows the same sequence as startPlaylistAdding: rename by URL, check with alerts on,
     * refetch with alerts off, then swap the list on the UI thread.
     */
    private void startPlaylistRenaming(final String aPlaylistUrl, final String aNewName) 
    {
        mProgressDialog = ProgressDialog.show(mActivity, "", mActivity.getResources().getString(R.string.downloading_progress_dialog_title));

        final Runnable showLoadedPlaylists = new Runnable() {
            public void run()
            {
                mPlaylistAdapter.setItems(mPlaylists);
                mPlaylistAdapter.notifyDataSetChanged();
            }
        };
        
        final Runnable dismissPopupWindow = new Runnable()
        {
            public void run()
            {
                mProgressDialog.dismiss();
            }
        };
        
        Thread thread = new Thread(){
            
            @Override
            public void run()
            {
                try 
                {
                    CommandResult commandResult;
                    Boolean isSuccess = false;
                    
                    commandResult = CommandSender.sharedCommandSender().renamePlaylist(aPlaylistUrl, aNewName);
                    Boolean isError = checkForErrors(commandResult, mActivity.getResources().getString(R.string.playlist_renaming_failed), true);
                    
                    if(!isError)
                    {
                        isSuccess = true;
                    }
                    
                    if(isSuccess)
                    {
                        commandResult = CommandSender.sharedCommandSender().getPlaylists();
                        isError = checkForErrors(commandResult, mActivity.getResources().getString(R.string.playlists_data_downloading_failed), false);
                        
                        if(!isError)
                        {
                            commandResult = (PlaylistsCommandResult)commandResult;
                        }
                        else
                        {
                            commandResult = null;
                        }
                        
                        if(commandResult != null)
                        {
                            mPlaylists = ((PlaylistsCommandResult)commandResult).items;
                            
                            mActivity.runOnUiThread(showLoadedPlaylists);
                        }
                    }
                }
                catch(Exception e)
                {
                    mActivity.showQuickMessage(mActivity.getResources().getString(R.string.playlist_renaming_failed));
                }
                finally
                {
                    mActivity.runOnUiThread(dismissPopupWindow);
                }
            }
        };
        thread.start();
    }
    
    /**
     * Follows the same sequence as the add and rename methods. The value passed in is the
     * playlist's URL (see onDeleteClick), which is sent as the deletePlaylist argument.
     */
    private void startPlaylistDeleting(final String aName) 
    {
        mProgressDialog = ProgressDialog.show(mActivity, "", mActivity.getResources().getString(R.string.downloading_progress_dialog_title));

        final Runnable showLoadedPlaylists = new Runnable() {
            public void run()
            {
                mPlaylistAdapter.setItems(mPlaylists);
                mPlaylistAdapter.notifyDataSetChanged();
            }
        };
        
        final Runnable dismissPopupWindow = new Runnable()
        {
            public void run()
            {
                mProgressDialog.dismiss();
            }
        };
        
        Thread thread = new Thread(){
            
            @Override
            public void run()
            {
                try 
                {
                    CommandResult commandResult;
                    Boolean isSuccess = false;
                    
                    commandResult = CommandSender.sharedCommandSender().deletePlaylist(aName);
                    Boolean isError = checkForErrors(commandResult, mActivity.getResources().getString(R.string.playlist_removing_failed), true);
                    
                    if(!isError)
                    {
                        isSuccess = true;
                    }
                    
                    if(isSuccess)
                    {
                        commandResult = CommandSender.sharedCommandSender().getPlaylists();
                        isError = checkForErrors(commandResult, mActivity.getResources().getString(R.string.playlists_data_downloading_failed), false);
                        
                        if(!isError)
                        {
                            commandResult = (PlaylistsCommandResult)commandResult;
                        }
                        else
                        {
                            commandResult = null;
                        }
                        
                        if(commandResult != null)
                        {
                            mPlaylists = ((PlaylistsCommandResult)commandResult).items;
                            
                            mActivity.runOnUiThread(showLoadedPlaylists);
                        }
                    }
                }
                catch(Exception e)
                {
                    mActivity.showQuickMessage(mActivity.getResources().getString(R.string.playlist_removing_failed));
                }
                finally
                {
                    mActivity.runOnUiThread(dismissPopupWindow);
                }
            }
        };
        thread.start();
    }
    
    /**
     * Hook with an empty body, called only after a load started by
     * startPlaylistsLoadingInBackground has been shown. The reloads after add, rename and delete
     * do not call it.
     */
    protected void onPlaylistsDidLoad()
    {}
    
    /**
     * Fetches every playlist and, on an XML response, replaces mPlaylists and refreshes the
     * adapter on the UI thread. It is run by show, by a pull-to-refresh and by a row tap's absence
     * of items. Unlike the reloads after add, rename and delete, it checks errors with alerts on.
     */
    protected void startPlaylistsLoadingInBackground()
    {
        mProgressDialog = ProgressDialog.show(mActivity, "", mActivity.getResources().getString(R.string.downloading_progress_dialog_title));

        final Runnable dismissPopupWindow = new Runnable()
        {
            public void run()
            {
                mProgressDialog.dismiss();
            }
        };
        
        final Runnable showLoadedPlaylists = new Runnable() 
        {
            public void run()
            {
                mPlaylistAdapter.setItems(mPlaylists);
                mPlaylistAdapter.notifyDataSetChanged();
                
                // Runs after the adapter has the new list, so any override sees the loaded
                // playlists.
                onPlaylistsDidLoad();
            }
        };
        
        Thread thread = new Thread(){
            
            @Override
            public void run()
            {
                try 
                {
                    CommandResult commandResult;
                    commandResult = CommandSender.sharedCommandSender().getPlaylists();
                    Boolean isError = checkForErrors(commandResult, mActivity.getResources().getString(R.string.playlists_data_downloading_failed), true);
                    
                    if(!isError)
                    {
                        commandResult = (PlaylistsCommandResult)commandResult;
                    }
                    else
                    {
                        commandResult = null;
                    }
                    
                    if(commandResult != null)
                    {
                        mPlaylists = ((PlaylistsCommandResult)commandResult).items;
                        
                        mActivity.runOnUiThread(showLoadedPlaylists);
                    }
                }
                catch(Exception e)
                {
                    mActivity.showQuickMessage(mActivity.getResources().getString(R.string.playlists_data_downloading_failed));
                }
                finally
                {
                    mActivity.runOnUiThread(dismissPopupWindow);
                }
            }
        };
        thread.start();
    }
    
    /**
     * Fetches the items of one playlist by URL, stores them on that Playlist object with setItems
     * and then asks the items view to show it. Nothing is shown when the result is not XML.
     */
    private void startPlaylistItemsLoadingInBackground(final Playlist aPlaylist)
    {
        mProgressDialog = ProgressDialog.show(mActivity, "", mActivity.getResources().getString(R.string.downloading_progress_dialog_title));
        
        final Runnable dismissPopupWindow = new Runnable()
        {
            public void run()
            {
                mProgressDialog.dismiss();
            }
        };
        
        final Runnable showLoadedPlaylistItems = new Runnable() 
        {
            public void run()
            {
                mPlaylistItemsView.showWithPlaylist(aPlaylist);
            }
        };
        
        Thread thread = new Thread(){
            
            @Override
            public void run()
            {
                try 
                {
                    CommandResult commandResult;
                    commandResult = CommandSender.sharedCommandSender().getPlaylistItems(aPlaylist.getUrl());
                    Boolean isError = checkForErrors(commandResult, mActivity.getResources().getString(R.string.playlist_items_data_downloading_failed), true);
                    
                    if(!isError)
                    {
                        commandResult = (PlaylistItemsCommandResult)commandResult;
                    }
                    else
                    {
                        commandResult = null;
                    }
                    
                    if(commandResult != null)
                    {
                        // The items are stored on the background thread before the UI runnable is
                        // posted, so showWithPlaylist finds them already set.
                        aPlaylist.setItems(((PlaylistItemsCommandResult)commandResult).items);
                        
                        mActivity.runOnUiThread(showLoadedPlaylistItems);
                    }
                }
                catch(Exception e)
                {
                    mActivity.showQuickMessage(mActivity.getResources().getString(R.string.playlist_items_data_downloading_failed));
                }
                finally
                {
                    mActivity.runOnUiThread(dismissPopupWindow);
                }
            }
        };
        thread.start();
    }

    public void hide()
    {
        // Hides the whole view, not just one of the two inner panels.
        setVisibility(View.GONE);
    }
    
    /**
     * The playlist list and the items view are mutually exclusive: each of these two methods shows
     * one and removes the other from layout.
     */
    public void showPlaylists()
    {
        mPlaylistView.setVisibility(View.VISIBLE);
        mPlaylistItemsView.setVisibility(View.GONE);
    }
    
    public void showPlaylistItems()
    {
        mPlaylistView.setVisibility(View.GONE);
        mPlaylistItemsView.setVisibility(View.VISIBLE);
    }
    
    /**
     * On a tablet, the first show after launch only clears the first-launch flag. Later shows post
     * a network and plugin status check to the handler of the calling thread. The view then
     * becomes visible with the list panel in front and always reloads the playlists.
     */
    public void show()
    {    
        if(Utils.isTablet())
        {
            if(Dune_HD_RC_Application.isFirstLounch())
            {
                Dune_HD_RC_Application.avoidFirstLounch();
            }
            else
            {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        MouseTcpClient.sharedMouseTcpClient().checkNetworkAndPluginStatus(false); 
                    }
                });
            }

        }
        
        setVisibility(View.VISIBLE);
        
        showPlaylists();
        
        startPlaylistsLoadingInBackground();
    }
    
    // Shows alerts for the result if requested; returns true when the result is not an XML response.
    protected boolean checkForErrors(CommandResult aCommandResult, String aMessage, boolean isAlertsNeeded) 
    {  
        // The switch only produces side effects: messages when isAlertsNeeded is true, plus the
        // no-device callback. The return value depends solely on isXmlResponse, not on
        // commandStatus.
        switch(aCommandResult.resultType)
        {
            case noNetwork:
                if(isAlertsNeeded)
                {
                    mActivity.showQuickMessage(mActivity.getResources().getString(R.string.no_network_alert_message));
                }
                break;
            case noSelectedDevice:
                if(isAlertsNeeded)
                {
                    mActivity.showQuickMessage(mActivity.getResources().getString(R.string.no_device_selected_alert_message));
                }
                // Runs whatever the alerts flag, and is posted to the UI thread because callers
                // run this check on background threads.
                mActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        mActivity.noDeviceIP();
                    }
                });
                break;
            case noResponse:
                if(isAlertsNeeded)
                {
                    mActivity.showQuickMessage(mActivity.getResources().getString(R.string.no_response_alert_message));
                }
                break;   
            case notXmlResponse:
                if(isAlertsNeeded)
                {
                    mActivity.showQuickMessage(mActivity.getResources().getString(R.string.no_plugin_installed_alert_message));
                }
                break;
            case incorrectXmlResponse:
                // Only logged; no message is shown, even with alerts on.
                Log.v("debug", "incorrect XML response");
                break;
            case correctXmlResponse:
                // A parsed response can still report failure. The caller's message is shown only
                // if it is non-null and alerts are on.
                if(aCommandResult.commandStatus == CommandStatusType.commandStatusFailed)
                {
                    if(aMessage != null)
                    {
                        if(isAlertsNeeded)
                        {
                            mActivity.showQuickMessage(aMessage);
                        }
                    }
                }
                break;
            default:
                break;
        }

        return !aCommandResult.isXmlResponse();
    }

    /**
     * The Integer tag is unboxed for each comparison with the ordinals set in createPopup. Tags
     * other than 0 and 1 do nothing, and a null tag would throw a NullPointerException when
     * unboxed.
     */
    public void onPopupButtonClick(Integer tag)
    {
        if(tag == ActionType.EDIT.ordinal())
        {
            onEditClick();
        }
        if(tag == ActionType.DELETE.ordinal())
        {
            onDeleteClick();
        }
    }

    private void onEditClick() 
    {
        // Drops the last four characters of the stored name to get the text to edit; for example,
        // a 10-character name keeps its first 6 characters. A name shorter than four characters
        // makes substring throw.
        String tEditedName = mLastTappedPlaylist.getName().substring(0, mLastTappedPlaylist.getName().length()-4);

        mPlaylistEditDialog.setModeAndData(PlaylistEditDialog.PlaylistEditDialogMode.EDIT_PLAYLIST_MODE, tEditedName);
        mPlaylistEditDialog.show();
    }

    private void onDeleteClick() 
    {
        // Deletes the long-pressed playlist by passing its URL.
        startPlaylistDeleting(mLastTappedPlaylist.getUrl());
    }
}
