/*
 * Supplies list rows for a list of Playlist objects. Each row is inflated from a tablet or phone
 * layout and shows the playlist name without its last four characters. An optional play button
 * appears on each row. The caller's click, long-click and play listeners are attached to every
 * row, and each row and play button is tagged with its position so a shared listener can look up
 * the playlist. The list is held by reference, so setItems must be called before the list view
 * asks for the count.
 */
package dune.remoteControl.playlistTab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import dune.remoteControl.R;
import dune.remoteControl.dataClasses.playlist.Playlist;
import dune.remoteControl.utils.Utils;

import java.util.ArrayList;

/**
 * An adapter class that has a list of Playlist objects in mItems
 * and inflates a row view for each of them.
 */
public class PlaylistAdapter extends BaseAdapter
{
   /**
    * This is the caller's own list, not a copy, so changes the caller makes to it appear on the
    * next redraw.
    */
   private ArrayList<Playlist> mItems;
   private LayoutInflater mInflater;
   private View.OnClickListener mOnPlaylistClickListener;
   private View.OnLongClickListener mOnPlaylistLongClickListener;
   private View.OnClickListener mOnPlayButtonClickListener;
   private Boolean mIsPlayButtonsVisible;
   
   public PlaylistAdapter(Context aContext, Boolean aIsPlayButtonVisible)
   {
      mInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mIsPlayButtonsVisible = aIsPlayButtonVisible;
   }
   
   public void setItems(ArrayList<Playlist> aItems)
   {
      mItems = aItems;
   }
   
   public void setOnPlaylistClickListener(View.OnClickListener aListener)
   {
      mOnPlaylistClickListener = aListener;
   }
   
   public void setOnPlaylistLongClickListener(View.OnLongClickListener aListener)
   {
      mOnPlaylistLongClickListener = aListener;
   }
   
   public void setOnPlayButtonClickListener(View.OnClickListener aListener)
   {
      mOnPlayButtonClickListener = aListener;
   }
   
   /**
    * A recycled aConvertView keeps the layout chosen when it was first inflated. Only the tags and
    * listeners are rewritten for the new position.
    */
   public View getView(final int aPosition, View aConvertView, ViewGroup aParent)
   {
      if (aConvertView == null)
      {
         if (Utils.isTablet())
            aConvertView = mInflater.inflate(R.layout.playlist_row_tab, null);
         else
            aConvertView = mInflater.inflate(R.layout.playlist_row_phone, null);
      }
      
      TextView playlistNameTextView = (TextView) aConvertView.findViewById(R.id.playlist_name_text_view);
      ImageButton playButton = (ImageButton) aConvertView.findViewById(R.id.playlist_play_button);
      if (mIsPlayButtonsVisible)
      {
         playButton.setVisibility(View.VISIBLE);
         playButton.setOnClickListener(mOnPlayButtonClickListener);
         // The position tag lets one shared play listener tell which playlist's button was
         // pressed.
         playButton.setTag(aPosition);
      }
      else
      {
         playButton.setVisibility(View.GONE);
      }
      LinearLayout rowLayout = (LinearLayout) aConvertView.findViewById(R.id.playlist_row_layout);
      
      // Strip the four-character file extension from the playlist name
      String playlistName = mItems.get(aPosition).getName().substring(0, mItems.get(aPosition).getName().length() - 4);
      // For example, "Music.m3u" (9 characters) is shown as "Music". A name shorter than four
      // characters makes substring throw.
      playlistNameTextView.setText(playlistName);
      // The tag is rewritten on every call because a recycled row may have held another position
      // before.
      rowLayout.setTag(aPosition);
      
      rowLayout.setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v)
         {
            // The row redraws its background before the caller's listener runs, so the tap
            // feedback is refreshed.
            v.invalidateDrawable(v.getBackground());
            mOnPlaylistClickListener.onClick(v);
            
         }
      });
      rowLayout.setOnLongClickListener(mOnPlaylistLongClickListener);
      
      return aConvertView;
   }

   /**
    * This throws until setItems has supplied a list.
    */
   public int getCount()
   {
      return mItems.size();
   }

   public Playlist getItem(int aPosition)
   {
      return mItems.get(aPosition);
   }

   public long getItemId(int aPosition)
   {
      // The id is simply the position, so it changes when playlists are inserted or removed.
      return aPosition;
   }

}
