/*
 * Presents a remote player's media library as a browsable list and turns taps into remote commands
 * for browsing, playing, running plugins, favorites and playlists. mPath is the breadcrumb stack,
 * with the root at index 0 and the current folder last, and mItems holds the rows shown by
 * mAdapter. Each network call runs on a worker thread or an AsyncTask and applies its result to
 * the lists and adapter through runOnUiThread. A folder's first block of up to 500 items comes
 * from getItemsForNode, and downloadNextBlock then fetches further blocks on the same thread.
 * mPath must already hold a root item before initialize or show runs, as initializeForSources and
 * initializeForFavorites arrange.
 */
package dune.remoteControl.fileBrowserTab;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.Dune_HD_RC_Application;
import dune.remoteControl.R;
import dune.remoteControl.client.commandSender.CommandSender;
import dune.remoteControl.client.commandSender.commandResult.CommandResult;
import dune.remoteControl.client.commandSender.commandResult.FolderItemsCommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItem;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItemType;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItemTypeComparator;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserNetworkItem;
import dune.remoteControl.dataClasses.playlist.Playlist;
import dune.remoteControl.playlistTab.ChoosePlaylistView;
import dune.remoteControl.tcp.MouseTcpClient;
import dune.remoteControl.ui.IPhoneUserControlView;
import dune.remoteControl.ui.UCView;
import dune.remoteControl.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class PhoneUCFileBrowserView extends UCView implements IPhoneUserControlView, FileBrowserPopupDelegate {
	/**
	 * Breadcrumb stack shared with mPathRow. Index 0 is the root, and the last element is the node
	 * whose items are shown and whose URL child URLs are built from.
	 */
	ArrayList<FileBrowserItem> mPath = new ArrayList<FileBrowserItem>();
	/**
	 * Rows currently shown. A new node replaces this list and paging appends to it. Each item's
	 * tag equals its index here, which is how click listeners map a row view back to its item.
	 */
	ArrayList<FileBrowserItem> mItems = new ArrayList<FileBrowserItem>();
	FileBrowserItemAdapter mAdapter;
	PullToRefresh mFileBrowserTable;
	FileBrowserPathRow mPathRow;
	
	/**
	 * Size of one requested range. Paging continues while a block is full, with rejected items
	 * counted as part of it: with 3 rejected, 497 returned items still count as full.
	 */
	static final int FOLDER_ITEMS_BLOCK_SIZE = 500;
	static final Integer STRING_CACHE_MEMORY_SIZE = 1024;
	/**
	 * mIsDownloadingNeeded records whether the current folder has more blocks. mIsDownloadingReset
	 * is set when a new node load starts, so that a paging chain still running drops its next
	 * block.
	 */
	boolean mIsDownloadingNeeded, mIsDownloadingReset;
	/**
	 * Pause before the next block: 2500 ms normally and 5000 ms after a failed block. Requests
	 * time out after 2000 ms, or 4000 ms once a request has failed. Four failures in a row end
	 * paging, and first blocks get 2 connection attempts.
	 */
	static final int USUAL_TIMER_INTERVAL = 2500;
	static final int EXTENDED_TIMER_INTERVAL = 5000;
	static final int USUAL_REQUEST_TIMEOUT = 2000;
	static final int EXTENDED_REQUEST_TIMEOUT = 4000;
	static final int EXTENDED_REQUEST_ATTEMPTS = 4;
	static final int FIRST_BLOCK_CONNECTION_ATTEMPTS = 2;
	
	/**
	 * mDownloadedItemsCounter is the start offset of the last requested block.
	 * mFailedRequestsCounter counts consecutive failed block requests.
	 */
	int mDownloadedItemsCounter = 0, mFailedRequestsCounter = 0; 
	
	protected ProgressBar mTopProgressBar;
	ProgressDialog mProgressDialog;
	protected DuneHD_RC mActivity;
	/**
	 * Set by every tap and long press. Popup actions, popup placement and getAllselectedItems act
	 * on it.
	 */
	FileBrowserItem mLastTappedItem;
	
	private ImageButton fileBrowserBack;
	private ImageButton fileBrowserHome;
	
	/**
	 * True while the progress dialog is up. The row click and long-click listeners ignore input in
	 * that state.
	 */
	Boolean mIsBusy = false;
	
	Thread mDownloadingThread;

	public PhoneUCFileBrowserView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The path row is built first because the adapter takes it. The adapter is built before the
	 * table and toolbar because both read its mode.
	 */
	@Override
	public void initialize(DuneHD_RC aActivity) {
		mActivity = aActivity;
		
		mPathRow = initializePathRow(mPath);
		mAdapter = initializeAdapter(mItems, mActivity.getFileBrowserModeFromPreference(), mPathRow);
		mFileBrowserTable = initializeTable(mAdapter);
		initializeToolbarButtons();
		mTopProgressBar = (ProgressBar) this.findViewById(R.id.top_bar_activity_indicator);
	}
	
	/**
	 * Seeds the path with a single SOURCES root that has a null URL, so setCommonUrlToItem uses
	 * the sources prefix for that root's children.
	 */
	public void initializeForSources(DuneHD_RC aActivity) {
		FileBrowserItem sourcesItem = new FileBrowserItem(aActivity.getResources().getString(R.string.file_browser_path_label_sources_item), null, FileBrowserItemType.SOURCES);
		mPath.clear();		
		mPath.add(sourcesItem);
				
		initialize(aActivity);
	}
	
	public void initializeForFavorites(DuneHD_RC aActivity) {		
		FileBrowserItem favoritesItem = new FileBrowserItem(aActivity.getResources().getString(R.string.file_browser_path_label_favorites_item), null, FileBrowserItemType.FAVORITES);
		mPath.clear();		
		mPath.add(favoritesItem);
		
		initialize(aActivity);
	}
	
	private enum ActionType {
		SELECT, DESELECT, SELECT_ALL, DESELECT_ALL, ADD_TO_PLAYLIST, ADD_TO_FAVORITES, REMOVE_FROM_FAVORITES
	}
	
	/**
	 * Collects, in list order, every selected item plus the last tapped item even if it is not
	 * selected. It builds each one's URL on the way because the playlist command sends URLs.
	 */
	private ArrayList<FileBrowserItem> getAllselectedItems()
	{
		ArrayList<FileBrowserItem> itemsForPlaylist = new ArrayList<FileBrowserItem>();
		
		for (FileBrowserItem item : mItems)
		{					
			if (item.getSelected() || item == mLastTappedItem)
			{				
				setUrlToItem(item);
				itemsForPlaylist.add(item);				
			}					
		}
		return itemsForPlaylist;
	}
	
	/**
	 * The item argument is not read, because the chosen playlist receives getAllselectedItems().
	 * The dialog appears only once the chooser reports that its playlists have loaded.
	 */
	private void addItemToPlaylist(FileBrowserItem aItem)
	{
		final Dialog dialog = new Dialog(mActivity);
		final ChoosePlaylistView chooser = ChoosePlaylistView.create(mActivity, new ChoosePlaylistView.OnPlaylistDidChooseListener() {
			
			@Override
			public void onPlaylistDidChoose(Playlist aPlaylist) {				
				ArrayList<FileBrowserItem> itemsForPlaylist = getAllselectedItems();				
				startItemsAddingToPlaylist(aPlaylist, itemsForPlaylist);
				dialog.dismiss();
			}

			@Override
			public void closePlaylistChooseView() {
				dialog.dismiss();
			}

			@Override
			public void onPlaylistsDidLoad() {
				dialog.show();
			}
		});
		
		chooser.initialize(mActivity);
		
		// In Android, requestWindowFeature has to come before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(chooser);		
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.add_playlist_view_background);
		
		chooser.show();
	}
	
	/**
	 * Changes one item's flag and redraws the list.
	 */
	private void setSelectedToItem(FileBrowserItem aItem, Boolean aSelected)
	{
		if (shouldBeAddedToPlaylist(aItem))
		{
			aItem.setSelected(aSelected);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void setSelectionToAllItems(Boolean aSelected)
	{
		for (int i = 0; i < mItems.size(); ++i)
		{
			if (shouldBeAddedToPlaylist(mItems.get(i)))
				mItems.get(i).setSelected(aSelected);
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Must be called on the UI thread; every caller here calls it before starting its worker.
	 * Setting mIsBusy blocks row taps until the dialog is hidden.
	 */
	private void showProgressDialog()
	{
		mProgressDialog = ProgressDialog.show(mActivity, "", mActivity.getResources().getString(R.string.downloading_progress_dialog_title));
		mIsBusy = true;
	}
	
	/**
	 * Posts to the UI thread, so workers can call it from their finally blocks.
	 */
	private void hideProgressDialog()
	{
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mProgressDialog.dismiss();
				mIsBusy = false;
			}
		});
	}
	
	/**
	 * The URL is built on the UI thread before the worker starts, because building it reads mPath.
	 * Alerts are off in checkForErrors, so a message appears only when the call throws.
	 */
	private void addItemToFavorites(final FileBrowserItem aItem)
	{
		setUrlToItem(aItem);
		showProgressDialog();
		
		Thread addingTask = new Thread() {
			@Override
			public void run() {
				try {
					CommandResult serverResponse = CommandSender.sharedCommandSender().addToFavorites(aItem.getName(), aItem.getUrl(), aItem.getType());
								
					checkForErrors(serverResponse, mActivity.getResources().getString(R.string.favorites_add_failed), false);
				} catch (Exception e) {
					mActivity.showQuickMessage(mActivity.getResources().getString(R.string.favorites_add_failed));
				} finally {
					hideProgressDialog();
				}
			}
		};
		addingTask.start();		
	}
	
	/**
	 * After a successful removal, the list of the path root is fetched again and replaces mItems.
	 * The posted runnable then sorts, retags and redraws it.
	 */
	private void removeItemFromFavorites(final FileBrowserItem aItem)
	{
		final Runnable showLoadedItems = new Runnable() {
			@Override
			public void run() {
				Collections.sort(mItems, new FileBrowserItemTypeComparator());
				setUniqueTagsToItems();
								
				mAdapter.setDataAndMode(mItems, mAdapter.getMode());
				mAdapter.notifyDataSetChanged();				
			}
		};
		
		showProgressDialog();
		Thread addingTask = new Thread() {
			@Override
			public void run() {
				try {
					CommandResult serverResponse = CommandSender.sharedCommandSender().removeFromFavorites(aItem.getName());
					Boolean isRequestFailed = checkForErrors(serverResponse, mActivity.getResources().getString(R.string.favorites_remove_failed), false);
					
					if (!isRequestFailed) {
						FolderItemsCommandResult parsedResult = null;
						
						// The path root is reloaded regardless of how deep the current path is.
						serverResponse = getItemsForNode(mPath.get(0));
						isRequestFailed = serverResponse == null || checkForErrors(serverResponse, mActivity.getResources().getString(R.string.playlists_data_downloading_failed), false);
							
						if(!isRequestFailed)
							parsedResult = (FolderItemsCommandResult) serverResponse;
							
						if (parsedResult != null) {
							mItems = ((FolderItemsCommandResult)parsedResult).items;
							mActivity.runOnUiThread(showLoadedItems);
						}
					}
						
				} catch (Exception e) {
					mActivity.showQuickMessage(mActivity.getResources().getString(R.string.favorites_remove_failed));
				} finally {
					hideProgressDialog();
				}
			}
		};
		addingTask.start();
	}
	
	/**
	 * Returns true for every item, so the popup always offers selection and playlist entries.
	 */
	private Boolean shouldBeAddedToPlaylist(FileBrowserItem aItem)
	{
		return true;
	}
	
	/**
	 * Builds two parallel lists, titles and ActionType ordinals at the same index, with up to five
	 * entries. The popup reports the chosen ordinal back through onPopupButtonClick.
	 */
	private CustomPopup createPopupForItem(FileBrowserItem aItem)
	{
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<Integer> actions = new ArrayList<Integer>();
		
		if (shouldBeAddedToPlaylist(aItem)) {
			items.add(aItem.getSelected() ? mActivity.getResources().getString(R.string.file_browser_popup_button_title_deselect) : mActivity.getResources().getString(R.string.file_browser_popup_button_title_select));
			actions.add(aItem.getSelected() ? ActionType.SELECT.ordinal() : ActionType.DESELECT.ordinal());
		}
		
		items.add(aItem.getFavorite() ? mActivity.getResources().getString(R.string.file_browser_popup_button_title_remove_from_favorites) : mActivity.getResources().getString(R.string.file_browser_popup_button_title_add_to_favorites));
		actions.add(aItem.getFavorite() ? ActionType.REMOVE_FROM_FAVORITES.ordinal() : ActionType.ADD_TO_FAVORITES.ordinal());

		if (shouldBeAddedToPlaylist(aItem)) {
			items.add(mActivity.getResources().getString(R.string.file_browser_popup_button_title_add_to_playlist));
			actions.add(ActionType.ADD_TO_PLAYLIST.ordinal());
		
			items.add(mActivity.getResources().getString(R.string.file_browser_popup_button_title_select_all));
			actions.add(ActionType.SELECT_ALL.ordinal());
			items.add(mActivity.getResources().getString(R.string.file_browser_popup_button_title_deselect_all));
			actions.add(ActionType.DESELECT_ALL.ordinal());	
		}
		
		LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout popupContentView = (LinearLayout)layoutInflater.inflate(R.layout.file_browser_item_popup, null, false);
		
		int popupContentWidth = (int) mActivity.getResources().getDimension(R.dimen.popup_menu_width);
		int popupContentHeight = (int) mActivity.getResources().getDimension(R.dimen.popup_menu_height);
		CustomPopup popup = new CustomPopup(popupContentView, popupContentWidth, popupContentHeight, true);
		
		popup.initialize(mActivity, this, aItem.getName(), items, actions);
		
		return popup;
	}
	
	/**
	 * In TILE mode an item with an odd tag is offset left by half the popup width. Otherwise the
	 * popup is centred on the display: a 1080 px display with a 600 px popup gives x = 240. It
	 * relies on mLastTappedItem having just been set by the long-click listener.
	 */
	private void showPopup(CustomPopup aPopup, View aAnchor)
	{		
		int popupContentWidth = (int) mActivity.getResources().getDimension(R.dimen.popup_menu_width);	
		Integer x = (this.mAdapter.getMode() == FileBrowserListViewMode.TILE && mLastTappedItem.getTag() % 2 != 0) ? -popupContentWidth/2 : (Utils.getDisplaySize().x - popupContentWidth)/2;    
		
		aPopup.showAsDropDown(aAnchor, x, 1);
	}
	
	/**
	 * Compares the tag against ordinals. SELECT and DESELECT both toggle the last tapped item's
	 * selection.
	 */
	@Override
	public void onPopupButtonClick(Integer aActionTag) {
		if (aActionTag == ActionType.SELECT.ordinal() || aActionTag == ActionType.DESELECT.ordinal())
		setSelectedToItem(mLastTappedItem, !mLastTappedItem.getSelected());
			
		if (aActionTag == ActionType.SELECT_ALL.ordinal())
			setSelectionToAllItems(true);
			
		if (aActionTag == ActionType.DESELECT_ALL.ordinal())
			setSelectionToAllItems(false);

		if (aActionTag == ActionType.ADD_TO_FAVORITES.ordinal())
			addItemToFavorites(mLastTappedItem);
		
		if (aActionTag == ActionType.REMOVE_FROM_FAVORITES.ordinal())
			removeItemFromFavorites(mLastTappedItem);
		
		if (aActionTag == ActionType.ADD_TO_PLAYLIST.ordinal())
			addItemToPlaylist(mLastTappedItem);
	}
	
	/**
	 * Both listeners look up the item by the view's tag, which setUniqueTagsToItems keeps equal to
	 * the item's index in mItems.
	 */
	private FileBrowserItemAdapter initializeAdapter(ArrayList<FileBrowserItem> aList, FileBrowserListViewMode aMode, FileBrowserPathRow aPathRow) {		
		FileBrowserItemAdapter fileBrowserItemAdapter = new FileBrowserItemAdapter(mActivity, aPathRow);
		
		fileBrowserItemAdapter.setDataAndMode(aList, aMode);
		fileBrowserItemAdapter.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				if (!mIsBusy) {
					FileBrowserItem item = mItems.get((Integer)v.getTag());
					onItemClick(item);
				}
			}
		});
		
		fileBrowserItemAdapter.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (!mIsBusy) {
					mLastTappedItem = mItems.get((Integer)v.getTag());
					CustomPopup popup = createPopupForItem(mLastTappedItem);
					showPopup(popup, v);	
				}
				
				return false;
			}
		});
		
		return fileBrowserItemAdapter;
	}
	
	/**
	 * Network items either play media or a playlist, or show a notice for folders. Local folders
	 * and USB drives load their items, while media, playlists and plugins get a URL from the
	 * current path and are sent to the player.
	 */
	private void onItemClick(FileBrowserItem aItem) {
		mLastTappedItem = aItem;
		
		if (mLastTappedItem instanceof FileBrowserNetworkItem) {
			FileBrowserNetworkItem networkItem = (FileBrowserNetworkItem)aItem;
			Log.e("Phondfsdsfdsf", "FileBrowserNetworkItem = " + networkItem);
			
			switch (networkItem.getNetworkType()) {
				case BROWSER:
				case PROTOCOL:
				case DOMAIN:
				case SERVER:
				case SOURCE: {
					
					switch (networkItem.getType()) {
						case FOLDER:
							mActivity.showQuickMessage("Network folder browsing is not supported yet");
							break;
							
						case AUDIO:
							
						case VIDEO:
							startFilePlaying(networkItem.getUrl());
							break;
							
						case PLAYLIST:
							startPlaylistPlaying(networkItem.getUrl());
							break;

						default:
							break;
					}					
					break;
				}

				default:
					break;
			}
		} else {
			switch (mLastTappedItem.getType()) {
				case USB_DRIVE:
				case FOLDER:
						
						// Folders keep a URL they already have, such as one from a favorites
						// listing, and get one built only when it is missing.
						if (mLastTappedItem.getUrl() == null) {
							setUrlToItem(aItem);
						}
							
						startItemsDownloadingInBackgroundForNode(mLastTappedItem);						
					break;
					
				case VIDEO:
						
				case AUDIO:
					setUrlToItem(aItem);
					
					startFilePlaying(mLastTappedItem.getUrl());						
					break;
					
				case PLAYLIST:
					setUrlToItem(aItem);
					
					startPlaylistPlaying(mLastTappedItem.getUrl());	
					break;
					
				case PLUGIN:
					// Plugin items get their URL built from the current path, as files do.
					setUrlToItem(aItem);
					startPluginRun(mLastTappedItem.getUrl());	
					break;

				case FAVORITES:
				case SOURCES:
				default:
					break;
			}	
		}
	}
	
	/**
	 * Favorite items keep the URL they came with; all others get one built from the current path.
	 */
	private void setUrlToItem(FileBrowserItem aItem) {
		if (!aItem.getFavorite()) {
			setCommonUrlToItem(aItem);
		}
	}
	
	/**
	 * Appends the item name to the current node's URL, adding "/" unless that node is the root.
	 * For example, a current URL "A/B" and name "c" give "A/B/c". When the current node has no
	 * URL, as with the sources root, the sources prefix is used instead.
	 */
	private void setCommonUrlToItem(FileBrowserItem aItem) {		
		// 1024 is only the initial capacity; the builder grows for longer paths.
		StringBuilder pathBuilder = new StringBuilder(STRING_CACHE_MEMORY_SIZE);
		
		FileBrowserItem lastItem = mPath.get(mPath.size()-1);
		
		if (lastItem.getUrl() != null) {
			String directive =  mPath.get(0) == lastItem ? "" : "/";
			 pathBuilder.append(lastItem.getUrl() + directive + aItem.getName());
		} else {
			pathBuilder.append(Utils.getSourcesFileBrowserPrefix() + aItem.getName());
		}
		
		aItem.setUrl(pathBuilder.toString());
	}
	
	/**
	 * Pulling to refresh reloads the current node from its first block, which also restarts
	 * paging.
	 */
	private PullToRefresh initializeTable(FileBrowserItemAdapter aAdapter) {
		PullToRefresh refresh = (PullToRefresh) findViewById(R.id.phone_uc_file_browser_list_view);
		refresh.setAdapter(aAdapter);
		refresh.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
			
			@Override
			public void onRefresh() {				
				FileBrowserItem lastItem = mPath.get(mPath.size() - 1);				
				startItemsDownloadingInBackgroundForNode(lastItem);
			}
		});
		
		return refresh;
	}
	
	/**
	 * Swaps between two drawables according to the current mode.
	 */
	private void setModeButtonIcon(FileBrowserListViewMode aMode) {
		ImageButton mode = (ImageButton)findViewById(R.id.phone_uc_file_browser_mode);
		
		if (aMode == FileBrowserListViewMode.DETAILS) {
			mode.setImageResource(R.drawable.mode_icons);
		} else {
			mode.setImageResource(R.drawable.mode_details);
		}
	}
	
	/**
	 * The mode toggle flips the adapter mode, redraws it and saves the mode to preferences. Back
	 * loads the parent node and Home loads the root. Both start disabled and are enabled by a
	 * load's onPostExecute once the path is deeper than the root.
	 */
	private void initializeToolbarButtons() {
		setModeButtonIcon(mAdapter.getMode());
		
		findViewById(R.id.phone_uc_file_browser_mode).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAdapter.invertMode();
				mAdapter.notifyDataSetChanged();
				mActivity.saveFileBrowserModeToPreference(mAdapter.getMode());
				setModeButtonIcon(mAdapter.getMode());
			}
		});
		
		fileBrowserBack = ((ImageButton) findViewById(R.id.phone_uc_file_browser_back));
		fileBrowserBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mPath is not popped here. correctPathWithNode trims it only after the parent's
				// items load, so a failed load leaves the path unchanged.
				if (mPath.size() > 1) {
					startItemsDownloadingInBackgroundForNode(mPath.get(mPath.size() - 2));
				}
			}
		});
		
		fileBrowserHome = ((ImageButton) findViewById(R.id.phone_uc_file_browser_home));
		fileBrowserHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPath.size() > 1) {
					startItemsDownloadingInBackgroundForNode(mPath.get(0));
				}
			}
		});
		fileBrowserHome.setEnabled(false);
		fileBrowserBack.setEnabled(false);
	}

	/**
	 * Tapping a crumb loads that node unless it is already the current one.
	 */
	private FileBrowserPathRow initializePathRow(ArrayList<FileBrowserItem> aList) {
		FileBrowserPathRow pathRow = new FileBrowserPathRow(mActivity, aList);
		pathRow.setOnPathClickListener(new FileBrowserPathRow.OnPathClickListener() {			
			@Override
			public void onPathClick(FileBrowserItem aItem) {
				if (aItem != mPath.get(mPath.size() - 1)) {
					startItemsDownloadingInBackgroundForNode(aItem);
				}
			}
		});
		
		return pathRow;
	}
	
	/**
	 * The visibility is checked on the calling thread and set on the UI thread, so the background
	 * paging chain can call this and stopTopProgressBar.
	 */
	private void startTopProgressBar()
	{
		if (mTopProgressBar.getVisibility() != View.VISIBLE)
		{
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mTopProgressBar.setVisibility(View.VISIBLE);					
				}
			});
		}
	}
	
	private void stopTopProgressBar()
	{
		if (mTopProgressBar.getVisibility() != View.GONE)
		{
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mTopProgressBar.setVisibility(View.GONE);					
				}
			});
		}
	}
	
	/**
	 * Runs on the loader's background thread and calls itself for each further block. It sleeps,
	 * advances the offset by 500 and requests the range starting there for the current folder with
	 * one attempt. On failure it rolls the offset back and retries after 5000 ms. On success it
	 * appends the block on the UI thread and recurses if the block was full. For example, a full
	 * first block leads to a request from 500 to 1000, and if 320 items come back they are
	 * appended and paging stops.
	 */
	private void downloadNextBlock(Integer aTimerInterval) throws InterruptedException {
		startTopProgressBar();
		
		Thread.sleep(aTimerInterval);
		
		final FolderItemsCommandResult parsedResult;
		
		mDownloadedItemsCounter += FOLDER_ITEMS_BLOCK_SIZE;
		int requestTimeout = (mFailedRequestsCounter > 0) ? EXTENDED_REQUEST_TIMEOUT :  USUAL_REQUEST_TIMEOUT;
		// Reads the current last path item at request time, so the URL follows whatever node is
		// current.
		CommandResult response = CommandSender.sharedCommandSender().getItemsInFolder(mPath.get(mPath.size() - 1).getUrl(), mDownloadedItemsCounter, mDownloadedItemsCounter + FOLDER_ITEMS_BLOCK_SIZE, requestTimeout, 1);
		
		Boolean isRequestFailed = checkForErrors(response, null, false);

		if (!isRequestFailed) {
			parsedResult = (FolderItemsCommandResult) response;
		} else {
			parsedResult = null;
		}
		
		Log.v("debug", "loading from " + mDownloadedItemsCounter + " to " + (mDownloadedItemsCounter + FOLDER_ITEMS_BLOCK_SIZE) + "...  " );
		
		if (parsedResult == null)
		{
			Log.v("debug", "loading failed");
			
			mFailedRequestsCounter++;
			
			// Failures one to three retry; the fourth in a row shows a message and ends the chain.
			if (mFailedRequestsCounter >= EXTENDED_REQUEST_ATTEMPTS)
			{
				mActivity.showQuickMessage(mActivity.getResources().getString(R.string.file_browser_data_loading_failed));
				stopTopProgressBar();
				
				return;
			}
			
			// Rolls the offset back so the retry asks for the same range. For example, 1000
			// returns to 500, and the retry's increment asks for 1000 again.
			mDownloadedItemsCounter -= FOLDER_ITEMS_BLOCK_SIZE;
			
			// The retry handles the rest of the block chain itself
			downloadNextBlock(EXTENDED_TIMER_INTERVAL);
			return;
		}
		else
		{
			mFailedRequestsCounter = 0;
			
			Log.v("debug", "loading finished");
		}
				
		// If no new node load has started since this chain began, the block is appended. Otherwise
		// it is discarded, because mItems already belongs to the newer node.
		if (!mIsDownloadingReset) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {			
					mItems.addAll(((FolderItemsCommandResult)parsedResult).items);
					Collections.sort(mItems, new FileBrowserItemTypeComparator());
					setUniqueTagsToItems();
					
					mAdapter.setDataAndMode(mItems, mAdapter.getMode());
					mAdapter.notifyDataSetChanged();	
					
					Log.v("debug", "ui updated");
				} 
			});
			
			// Full-block test: returned items plus rejected items equal 500.
			if (((FolderItemsCommandResult)parsedResult).items.size() == FOLDER_ITEMS_BLOCK_SIZE - ((FolderItemsCommandResult)parsedResult).rejectedItems) {	
				downloadNextBlock(USUAL_TIMER_INTERVAL);
			}
		} else {
			// Clears the reset mark and keeps paging only if mIsDownloadingNeeded is set.
			mIsDownloadingReset = false;
			if (mIsDownloadingNeeded)
				downloadNextBlock(USUAL_TIMER_INTERVAL);
		}
		
		// Every recursion level reaches this call as the chain unwinds, so the bar is hidden once
		// the deepest block finishes.
		stopTopProgressBar();
	}
	
	// This method have to be run in background and cannot update UI		
	private FolderItemsCommandResult getItemsForNode(FileBrowserItem aItem) {		
		// SOURCES, FAVORITES, FOLDER and USB_DRIVE nodes each send one request, with folders
		// asking for the range 0 to 500 with two connection attempts. checkForErrors shows alerts
		// for failures. It returns the parsed result, or null when the request failed or the node
		// type sends no request.
		CommandResult response = null;
		FolderItemsCommandResult items = null;
		Boolean isRequestFailed = true;
		
		if (aItem instanceof FileBrowserNetworkItem) {
			FileBrowserNetworkItem networkItem = (FileBrowserNetworkItem)aItem;
			
			switch (networkItem.getNetworkType()) {
				case BROWSER:
					isRequestFailed = checkForErrors(response, null, true);
					
					if (!isRequestFailed) {
						items = (FolderItemsCommandResult) response;
					}
					
					return items;
					
				case PROTOCOL:
				case DOMAIN:
				case SERVER:
				case SOURCE:					
					switch (networkItem.getProtocol()) {
					case SMB:
						isRequestFailed = checkForErrors(response, null, true);
						
						if (!isRequestFailed) {
							items = (FolderItemsCommandResult) response;
						}
						
						return items;

					default:
						break;
					}					
					break;

				default:
					break;
			}
		} else {
			switch (aItem.getType()) {
				case SOURCES:
					
					response = CommandSender.sharedCommandSender().getItemsInSources(USUAL_REQUEST_TIMEOUT, FIRST_BLOCK_CONNECTION_ATTEMPTS);
					isRequestFailed = checkForErrors(response, null, true);
					
					if (!isRequestFailed) {
						items = (FolderItemsCommandResult) response;
					}
					
					return items;
					
				case FAVORITES:
					
					response = CommandSender.sharedCommandSender().getItemsInFavorites(USUAL_REQUEST_TIMEOUT, FIRST_BLOCK_CONNECTION_ATTEMPTS);
					isRequestFailed = checkForErrors(response, null, true);
					
					if (!isRequestFailed) {
						items = (FolderItemsCommandResult) response;
					}
					
					return items;
					
				case USB_DRIVE:
				case FOLDER:
					
					response = CommandSender.sharedCommandSender().getItemsInFolder(aItem.getUrl(), 0, FOLDER_ITEMS_BLOCK_SIZE, USUAL_REQUEST_TIMEOUT, FIRST_BLOCK_CONNECTION_ATTEMPTS);
					isRequestFailed = checkForErrors(response, null, true);
					
					if (!isRequestFailed) {
						items = (FolderItemsCommandResult) response;
					}
					return items;

				default:
					break;
			}
		}
		
		return null;
	}
	
	/**
	 * If the node is already in the path, as with Back, Home or a crumb, everything after it is
	 * removed; otherwise it is appended as the deepest node. For example, loading A from [Sources,
	 * A, B, C] leaves [Sources, A]. The loop index stays fixed because each removal shifts the
	 * next element into position.
	 */
	private void correctPathWithNode(FileBrowserItem aItem)
	{		
		Integer index = mPath.indexOf(aItem);
		
		if (index > -1)
		{
			for (int i = index + 1; i < mPath.size();)
			{
				mPath.remove(mPath.get(i));
			}			
		}
		else
			mPath.add(aItem);
	}
	
	/**
	 * Shows the progress dialog, then fetches the node's first block in an AsyncTask. On the UI
	 * thread it replaces mItems, or shows a single placeholder row if the node is empty, redraws
	 * the list and then updates the path and path row. Paging then continues on the same
	 * background thread for full FOLDER blocks.
	 */
	private void startItemsDownloadingInBackgroundForNode(final FileBrowserItem aItem) {
		stopTopProgressBar();
		
		showProgressDialog();		
		
		new Thread() {	
			@Override
			public void run() {
			}
		};
			
		
		AsyncTask<Void, Void, Void> downloadingTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPostExecute(Void result) {
				Log.e("PhoneFileBrowser", "mPath.size(); = " + mPath.size() + "mPath = " + mPath.toString());
				
				super.onPostExecute(result);
				
				if (mPath.size() <= 1) {
					fileBrowserHome.setEnabled(false);
					fileBrowserBack.setEnabled(false);
				} else {
					fileBrowserHome.setEnabled(true);
					fileBrowserBack.setEnabled(true);
				}
			}

			@Override
			protected Void doInBackground(Void... arg0) {
		        // Marking a reset makes a chain still running from an earlier node drop its
		        // pending block. Both counters restart for the new node.
		        try {
					mIsDownloadingReset = true;
					mDownloadedItemsCounter = 0;
					mFailedRequestsCounter = 0;

					CommandResult response = getItemsForNode(aItem);
					Boolean isRequestFailed = checkForErrors(response, null, true);

					final FolderItemsCommandResult parsedResult;

					if(!isRequestFailed) {
						parsedResult = (FolderItemsCommandResult) response;
					} else {
						parsedResult = null;
					}

					Log.e("FileBrowser", "parsedResult = " + parsedResult);
					if (parsedResult != null) {						
						mActivity.runOnUiThread(new Runnable() {			
							@Override
							public void run() {		
								// An empty listing is shown as one SPECIAL_INFO row with tag -1.
								if (parsedResult.items.size() > 0) {
									mItems = ((FolderItemsCommandResult)parsedResult).items;
									Collections.sort(mItems, new FileBrowserItemTypeComparator());
									setUniqueTagsToItems();
								} else {
									mItems.clear();
									FileBrowserItem noItemsItem = new FileBrowserItem(null, null, mActivity.getResources().getString(R.string.file_browser_no_items_row_title),
											FileBrowserItemType.SPECIAL_INFO, false, -1);									
									mItems.add(noItemsItem);									
								}

								mAdapter.setDataAndMode(mItems, mAdapter.getMode());
								mAdapter.notifyDataSetChanged();

								// The path is corrected here, after the new items are in place, so
								// a failed load leaves the breadcrumbs as they were.
								correctPathWithNode(aItem);
								mPathRow.setPath(mPath);
							}
						});

						// Paging is needed only for FOLDER nodes whose first block came back full.
						// For example, 500 items with 0 rejected qualifies, while a USB_DRIVE node
						// never pages.
						mIsDownloadingNeeded = parsedResult.items.size() == FOLDER_ITEMS_BLOCK_SIZE - ((FolderItemsCommandResult)parsedResult).rejectedItems && aItem.getType() == FileBrowserItemType.FOLDER;
						// The dialog is hidden before paging so the user can browse while further
						// blocks arrive in the background.
						hideProgressDialog();
						if (mIsDownloadingNeeded) {
							// This chain belongs to the current node, so its blocks must not be
							// discarded.
							mIsDownloadingReset = false;
							downloadNextBlock(USUAL_TIMER_INTERVAL);
						}						
					}					
				} catch (Exception e) {
					return null;
				} finally {
					hideProgressDialog();
				}

				return null;
			}			
		};
		// On the pool, so a new node loads at once while an older node's chain is still paging.
		downloadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Asks the player to play the file from position 0 and switches the activity to its
	 * now-playing view on success. Alerts are off in checkForErrors, so only an exception shows a
	 * message here.
	 */
	private void startFilePlaying(final String aPathString)
	{
		showProgressDialog();
		
		Thread playingTask = new Thread() {
			@Override
			public void run() {
				try {
					CommandResult serverResponse = CommandSender.sharedCommandSender().playFile(aPathString, 0);
					
					Boolean isRequestFailed = checkForErrors(serverResponse, mActivity.getResources().getString(R.string.media_playing_failed), false);
						
					if(!isRequestFailed) {
						mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {								
									mActivity.switchToNowPlaying();
							}
						});
					}
				} catch (Exception e) {
					mActivity.showQuickMessage(mActivity.getResources().getString(R.string.media_playing_failed));
				} finally {
					hideProgressDialog();
				}				
			}
		};
		playingTask.start();		
	}
	
	/**
	 * Same flow as startFilePlaying, using the playlist command with position 0 and false as its
	 * third argument.
	 */
	private void startPlaylistPlaying(final String aPathString)
	{
		showProgressDialog();
		
		Thread playingTask = new Thread() {
			@Override
			public void run() {
				try {
					CommandResult serverResponse = CommandSender.sharedCommandSender().playPlaylist(aPathString, 0, false);
					
					Boolean isRequestFailed = checkForErrors(serverResponse, mActivity.getResources().getString(R.string.playlist_playing_failed), false);
						
					if(!isRequestFailed) {
						mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {								
									mActivity.switchToNowPlaying();
							}
						});
					}
				} catch (Exception e) {
					mActivity.showQuickMessage(mActivity.getResources().getString(R.string.media_playing_failed));
				} finally {
					hideProgressDialog();
				}				
			}
		};
		playingTask.start();	
	}
	
	/**
	 * Sends the plugin URL. Server failures are silent because alerts are off, and exceptions show
	 * the launch-failed message.
	 */
	private void startPluginRun(final String aPathString) {
		showProgressDialog();
		
		Thread runPluginTask = new Thread() {
			@Override
			public void run() {
				try {
					CommandResult serverResponse = CommandSender.sharedCommandSender().runPlugin(aPathString);
 
					checkForErrors(serverResponse, mActivity.getResources().getString(R.string.plugin_launch_failed), false);						
				} catch (Exception e) {
					mActivity.showQuickMessage(mActivity.getResources().getString(R.string.plugin_launch_failed));
				} finally {
					hideProgressDialog();
				}				
			}
		};
		runPluginTask.start();
	}
	
	/**
	 * Sends the playlist URL and the items' URLs in one command, with alerts on so failures are
	 * reported.
	 */
	private void startItemsAddingToPlaylist(final Playlist aPlaylist, final ArrayList<FileBrowserItem> aItems)
	{
		showProgressDialog();
		
		Thread addingTask = new Thread() {
			@Override
			public void run() {
				try {
					CommandResult serverResponse = CommandSender.sharedCommandSender().addElementsToPlaylist(aPlaylist.getUrl(), aItems);
					
					checkForErrors(serverResponse, mActivity.getResources().getString(R.string.playlist_items_adding_failed), true);
				} catch (Exception e) {
					mActivity.showQuickMessage(mActivity.getResources().getString(R.string.playlist_items_adding_failed));
				} finally {
					hideProgressDialog();
				}				
			}
		};
		addingTask.start();
	}
	
	/**
	 * Must run after every sort or replacement of mItems, because row listeners index mItems by
	 * these tags.
	 */
	private void setUniqueTagsToItems() {
		for (int i = 0; i < mItems.size(); ++i) {
			mItems.get(i).setTag(i);
		}
	}

	/**
	 * Hides the view without stopping a download that is already running.
	 */
	@Override
	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * On tablets, the first show after launch clears the first-launch flag and skips the network
	 * and plugin check. Later shows post that check to this thread's handler. Every show then
	 * reloads the current node.
	 */
	@Override
	public void show() {
		if(Utils.isTablet()) { // on the first launch the network and plugin check is skipped
			if (Dune_HD_RC_Application.isFirstLounch()) {
				Dune_HD_RC_Application.avoidFirstLounch();
			} else {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						MouseTcpClient.sharedMouseTcpClient().checkNetworkAndPluginStatus(false);
					}
				});
			}
		}
		
		show(true);
	}
	
	/**
	 * Passing false only makes the view visible, keeping the items already loaded.
	 */
	public void show(boolean isNeedToStartReloading) {
		setVisibility(View.VISIBLE);
		
		if (isNeedToStartReloading)
			startItemsDownloadingInBackgroundForNode(mPath.get(mPath.size() - 1));
	}
	
	/**
	 * Shows an alert for the result type only when alerts are requested. A missing device always
	 * notifies the activity on the UI thread, whatever the flag. A well-formed response with
	 * failed status shows aFailedMessage only when it is non-null and alerts are on. The return
	 * value comes from isCommandSuccessful alone, with true meaning failure.
	 */
	protected boolean checkForErrors(CommandResult aCommandResult, String aFailedMessage, boolean isNeedToShowFailAlerts) {	
		switch (aCommandResult.resultType) {
			case noNetwork:
			{
				if (isNeedToShowFailAlerts) {
					mActivity.showQuickMessage(mActivity.getResources().getString(R.string.no_network_alert_message));
				}
				break;
			}
			case noSelectedDevice:
			{
				if (isNeedToShowFailAlerts) {
					mActivity.showQuickMessage(mActivity.getResources().getString(R.string.no_device_selected_alert_message));
				}

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mActivity.noDeviceIP();
					}
				});
				break;
			}
			
			case noResponse:
			{
				if(isNeedToShowFailAlerts) {
					mActivity.showQuickMessage(mActivity.getResources().getString(R.string.no_response_alert_message));
				}
				break;
			}
			
			case notXmlResponse:
			{
				if(isNeedToShowFailAlerts) {
					mActivity.showQuickMessage(mActivity.getResources().getString(R.string.no_plugin_installed_alert_message));
				}
				break;
			}
			
			case incorrectXmlResponse:
			{
				Log.v("debug", "incorrect XML response");
				break;
			}
			
			case correctXmlResponse:
			{					
				if(aCommandResult.commandStatus == CommandStatusType.commandStatusFailed && aFailedMessage != null && isNeedToShowFailAlerts) {
					mActivity.showQuickMessage(aFailedMessage);
				}
				break;
			}

			default:
				break;
		}
	    
		return !aCommandResult.isCommandSuccessful();
	}
}
