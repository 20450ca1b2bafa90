/*
 * Supplies rows for the items of one playlist and also acts as the drop and remove listener of
 * ReorderableListView, so drag-and-drop edits the same list that is displayed. Each row shows the
 * last path segment of the item's name. The row's text view carries the position tag and the
 * caller's click and long-click listeners. A touch listener highlights the parent row during a
 * press. A ViewHolder caches the text view of each inflated row.
 */
package dune.remoteControl.playlistTab;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dune.remoteControl.R;
import dune.remoteControl.dataClasses.playlist.PlaylistItem;
import dune.remoteControl.utils.Utils;

import java.util.ArrayList;

/**
 * An adapter that has a list of PlaylistItem objects
 * and uses a ViewHolder pattern to inflate row elements
 */
public class PlaylistItemsAdapter extends BaseAdapter implements ReorderableListView.DropListener, ReorderableListView.RemoveListener
{
   /**
    * Held by reference, so onRemove and onDrop change the caller's list directly.
    */
   private ArrayList<PlaylistItem> mItems;
   
   private LayoutInflater mInflater;
   
   private View.OnLongClickListener mOnLongClickListener;
   private View.OnClickListener mOnClickListener;
   
   public PlaylistItemsAdapter(Context context, View.OnLongClickListener aLongListener, View.OnClickListener aListener)
   {
      mInflater = LayoutInflater.from(context);
      mOnLongClickListener = aLongListener;
      mOnClickListener = aListener;
   }
   
   /**
    * Must be called before getCount or getView.
    */
   public void setData(ArrayList<PlaylistItem> aItems)
   {
      mItems = aItems;
   }
   
   public int getCount()
   {
      return mItems.size();
   }
   
   public PlaylistItem getItem(int aPosition)
   {
      return mItems.get(aPosition);
   }
   
   public long getItemId(int aPosition)
   {
      return aPosition;
   }
   
   public View getView(int aPosition, View aConvertView, ViewGroup aParent)
   {
      ViewHolder holder;
      
      if (aConvertView == null)
      {
         if (Utils.isTablet())
            aConvertView = mInflater.inflate(R.layout.playlist_item_row_tab, null);
         else
            aConvertView = mInflater.inflate(R.layout.playlist_item_row_phone, null);

         // A holder is created only when a row is first inflated. Recycled rows reuse the holder
         // stored in their tag.
         holder = new ViewHolder();
         holder.text = (TextView) aConvertView.findViewById(R.id.playlist_item_name_text_view);
         aConvertView.setTag(holder);
      }
      else
         holder = (ViewHolder) aConvertView.getTag();
      
      // This is the same view as holder.text. It is used here to attach the listeners and the tag.
      TextView itemName = (TextView) aConvertView.findViewById(R.id.playlist_item_name_text_view);
      // For "/media/music/song.mp3" the last segment "song.mp3" is shown. Trailing empty pieces
      // are dropped by split, so "dir/sub/" shows "sub".
      String[] urlsplit = mItems.get(aPosition).getName().split("/");
      holder.text.setText(urlsplit[urlsplit.length - 1]);
      
      itemName.setOnLongClickListener(mOnLongClickListener);
      // The view's own touch handling reports a tap on release, unless a long press came first
      itemName.setOnClickListener(mOnClickListener);
      // Highlights the parent row while pressed
      itemName.setOnTouchListener(new View.OnTouchListener()
      {
         @Override
         public boolean onTouch(View view, MotionEvent motionEvent)
         {
            // A press starts on ACTION_DOWN, and ACTION_UP or ACTION_CANCEL below clears it, so
            // the highlight never sticks after the finger leaves.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
               ((View)view.getParent()).setPressed(true);
               Log.v(null, "pressed: " + view.getParent().toString());
            }
            
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
            {
               ((View)view.getParent()).setPressed(false);
               Log.v(null, "normal: " + view.getParent().toString());
            }
            
            // Passing the event on to the view keeps its own handling, including long-press
            // detection for mOnLongClickListener and the tap. Returning true consumes the event
            // either way.
            view.onTouchEvent(motionEvent);
            
            return true;
         }
      });
      // The position tag lets the caller's listeners find the tapped item with getItem.
      itemName.setTag(aPosition);
      
      return aConvertView;
   }
   
   /**
    * The ViewHolder class for efficient row inflation
    */
   static class ViewHolder
   {
      TextView text;
   }
   
   @Override
   public void onRemove(int which)
   {
      // Indexes out of range are ignored, so the list is left unchanged.
      if (which >= 0 && which < mItems.size())
         mItems.remove(which);
   }
   
   @Override
   public void onDrop(int from, int to)
   {
      // Remove-then-insert makes "to" the item's final index. With [A,B,C,D], onDrop(0, 2) gives
      // [B,C,D] and then [B,C,A,D]. An index out of range throws IndexOutOfBoundsException.
      PlaylistItem temp = mItems.get(from);
      mItems.remove(from);
      mItems.add(to, temp);
   }
   
}
