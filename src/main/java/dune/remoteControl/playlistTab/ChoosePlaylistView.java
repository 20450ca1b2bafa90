/*
 * Shows the saved playlists so the user can pick one, reusing the loading, table and edit dialog
 * of PhoneUCPlaylistView while replacing its toolbar and row-tap handling. create() inflates the
 * view and stores the listener, and initialize(activity) must run before show(). show() makes the
 * view visible and starts background loading, and the loaded-playlists hook is forwarded to the
 * listener. The left button asks the listener to close the view, the right button opens the edit
 * dialog in create mode, and tapping a row reports that playlist through onPlaylistDidChoose.
 */
package dune.remoteControl.playlistTab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.R;
import dune.remoteControl.dataClasses.playlist.Playlist;

import java.util.ArrayList;

public class ChoosePlaylistView extends PhoneUCPlaylistView
{

   /**
    * The (Context, AttributeSet) constructor is the one LayoutInflater calls when it builds this
    * view from XML, so inflation in create() depends on it.
    */
   public ChoosePlaylistView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }
   
   /**
    * Factory method for initialization because of loading view using layout resource. Constructors no longer can be used.
    * @param context context used to inflate the layout
    * @param aListener listener notified about playlist choosing
    * @return created ChoosePlaylistView
    */
   public static ChoosePlaylistView create(Context context, OnPlaylistDidChooseListener aListener)
   {
      // The cast holds only because the root element of choose_playlist_layout is this class.
      ChoosePlaylistView instance = (ChoosePlaylistView)((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            R.layout.choose_playlist_layout, null);
      // The click handlers below call the listener without a null check, so it is set before the
      // view is handed out.
      instance.setOnPlaylistDidChooseListener(aListener);
      return instance;
   }
   
   public void setOnPlaylistDidChooseListener(OnPlaylistDidChooseListener aListener)
   {
      mOnPlaylistDidChooseListener = aListener;
   }
   
   @Override
   public void initialize(DuneHD_RC activity)
   {
      // mActivity is assigned first because initializePlaylistAdapter uses it as the adapter's
      // context, and the adapter must exist before the table that takes it.
      mActivity = activity;
      mPlaylistEditDialog = initializePlaylistEditDialog();
      mPlaylistAdapter = initializePlaylistAdapter(mPlaylists);
      mPlaylistTable = initializeTable(mPlaylistAdapter);
      initializeToolbarButtons();
   }
   
   @Override
   protected void initializeToolbarButtons()
   {
      findViewById(R.id.phone_uc_playlist_left_button).setOnClickListener(new OnClickListener() {
         
         @Override
         public void onClick(View v)
         {
            mOnPlaylistDidChooseListener.closePlaylistChooseView();
         }
      });
      
      findViewById(R.id.phone_uc_playlist_right_button).setOnClickListener(new OnClickListener() {
         
         @Override
         public void onClick(View v)
         {
            // A null default string makes the dialog open with empty text.
            mPlaylistEditDialog.setModeAndData(PlaylistEditDialog.PlaylistEditDialogMode.CREATE_PLAYLIST_MODE, null);
            mPlaylistEditDialog.show();
         }
      });
   }
   
   @Override
   protected PlaylistAdapter initializePlaylistAdapter(ArrayList<Playlist> aItems)
   {
      // Passing false hides the per-row play buttons, so a row tap is the only action here.
      PlaylistAdapter playlistAdapter = new PlaylistAdapter(mActivity, false);
      playlistAdapter.setItems(aItems);
      playlistAdapter.setOnPlaylistClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // The row's tag is its position, set in PlaylistAdapter.getView. A tap on the third
            // row carries tag 2 and selects mPlaylists.get(2).
            mLastTappedPlaylist = mPlaylists.get((Integer)view.getTag());
            mOnPlaylistDidChooseListener.onPlaylistDidChoose(mLastTappedPlaylist);
         }
      });
      return playlistAdapter;
   }
   
   public interface OnPlaylistDidChooseListener
   {
      public void onPlaylistDidChoose(Playlist aPlaylist);
      public void closePlaylistChooseView();
      public void onPlaylistsDidLoad();
   }
   
   private OnPlaylistDidChooseListener mOnPlaylistDidChooseListener;

   @Override
   protected void onPlaylistsDidLoad()
   {
      mOnPlaylistDidChooseListener.onPlaylistsDidLoad();
   }

   /**
    * Loading starts on every show, so the list is refreshed each time the view appears.
    */
   @Override
   public void show()
   {
      setVisibility(View.VISIBLE);
      startPlaylistsLoadingInBackground();
   }
}
