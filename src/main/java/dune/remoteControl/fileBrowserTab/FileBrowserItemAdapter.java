/*
 * Feeds the file browser list view. Row 0 is always the shared path row; each later row holds one
 * item in details mode, a group of tiles in tile mode, or a special-info row. setDataAndMode must
 * run before the list asks for counts or views, because getCount, getItemViewType and getView read
 * the item list and per-row count it sets. invertMode switches between the two modes and
 * recomputes the per-row count. Click and long-click listeners stored on the adapter are attached
 * to every item view, and each such view carries its item's tag for the listener to read.
 */
package dune.remoteControl.fileBrowserTab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dune.remoteControl.R;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItem;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItemType;
import dune.remoteControl.utils.Utils;

import java.util.ArrayList;

public class FileBrowserItemAdapter extends BaseAdapter {
    private static final int TYPE_DETAILS_ROW = 0;
    private static final int TYPE_TILE_ROW = 1;
    private static final int TYPE_PATH_ROW = 2;
    private static final int TYPE_INFO_ROW = 3;
    /**
     * Returned by getViewTypeCount; each value from getItemViewType must lie between zero and this
     * count minus one, so a new row type needs this raised.
     */
    private static final int TYPE_MAX_COUNT = 4;

    private static final int ITEMS_PER_ROW_IN_DETAILS_MODE = 1;
    /**
     * Tile columns per row: 2 on phones, 4 on tablets.
     */
    private static final int ITEMS_PER_ROW_IN_TILE_MODE_PHONE = 2;
    private static final int ITEMS_PER_ROW_IN_TILE_MODE_TAB = 4;

    private FileBrowserPathRow mPathRow;
    private ArrayList<FileBrowserItem> mItems;
    private FileBrowserListViewMode mMode;
    /**
     * Fixed once in the constructor; mItemsPerRow is the value for the current mode.
     */
    private int mItemsPerRowForTileMode;
    private int mItemsPerRow;
    private Context mContext;
    private LayoutInflater mInflater;
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;

    public FileBrowserItemAdapter(Context aContext, FileBrowserPathRow aPathRow) {
        mContext = aContext;
        mInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPathRow = aPathRow;
        mItemsPerRowForTileMode = Utils.isTablet() ? ITEMS_PER_ROW_IN_TILE_MODE_TAB : ITEMS_PER_ROW_IN_TILE_MODE_PHONE;
    }

    public void setDataAndMode(ArrayList<FileBrowserItem> aItems, FileBrowserListViewMode aMode) {
        mItems = aItems;
        mMode = aMode;
        // Details mode gives 1 item per row; tile mode gives 2 or 4, depending on the device.
        mItemsPerRow = mMode == FileBrowserListViewMode.DETAILS ? ITEMS_PER_ROW_IN_DETAILS_MODE : mItemsPerRowForTileMode;
    }

    @Override
    public int getCount() {
        // One path row plus the item rows rounded up. With 5 items and 4 per row, 5 % 4 = 1, so 5
        // / 4 + 2 = 3 rows. With 8 items, 8 / 4 + 1 = 3. With no items, only the path row remains.
        return mItems.size() % mItemsPerRow == 0 ? mItems.size() / mItemsPerRow + 1 : mItems.size() / mItemsPerRow + 2;
    }

    @Override
    public FileBrowserItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds an empty horizontal row with sectionCount columns, using the tablet or phone section
     * layout; setDataToTileView fills the columns later.
     */
    private View createTileRowView(int sectionCount) {
        LinearLayout rowLayout = new LinearLayout(mContext);//create linear layout for row
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);//set HORIZONTAL orientation for row layout

        LinearLayout layout;
        for (int i = 0; i < sectionCount; i++) {//add sections (columns) to row layout

            if (Utils.isTablet()) {
                layout = (LinearLayout) mInflater.inflate(R.layout.file_browser_tile_row_section_tab, null);
            } else {
                layout = (LinearLayout) mInflater.inflate(R.layout.file_browser_tile_row_section_phone, null);
            }
            // Zero width with weight 1 splits the row into equal-width columns.
            layout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            rowLayout.addView(layout);//add section to row layout
        }
        return rowLayout;
    }

    /**
     * Fills a details row from one item and highlights it when the item is selected.
     */
    private void setDataToDetailView(View aView, FileBrowserItem aItem) {
        //set row type
        aView.setTag(TYPE_DETAILS_ROW);

        //create variables and reference views
        TextView fileNameDetailsTextView = (TextView) aView.findViewById(R.id.file_name_text_view);
        TextView fileInfoDetailsTextView = (TextView) aView.findViewById(R.id.file_info_text_view);
        ImageView fileIconDetailsImageView = (ImageView) aView.findViewById(R.id.file_icon_image_view);

        //set data
        fileNameDetailsTextView.setText(aItem.getName());
        fileInfoDetailsTextView.setText(aItem.getInfo());
        fileIconDetailsImageView.setImageBitmap(aItem.getBitmap());

        //view to correct backgroung
        View rowLayout = aView.findViewById(R.id.file_browser_details_row_layout);
        // Both branches set the background so that a recycled view does not keep the highlight of
        // its previous item.
        if (aItem.getSelected()) {//if file selected
            rowLayout.setBackgroundResource(R.drawable.file_browser_row_layout_selected_background);
        } else {
            rowLayout.setBackgroundResource(R.drawable.file_browser_row_layout_normal_background);
        }
        //set tag (is stored and used by listener)
        rowLayout.setTag(aItem.getTag());
        //set listeners
        rowLayout.setOnClickListener(mOnClickListener);
        rowLayout.setOnLongClickListener(mOnLongClickListener);
    }

    /**
     * Fills each column of a tile row from aItems in order; columns beyond aItems.size() are
     * blanked.
     */
    private void setDataToTileView(LinearLayout aView, ArrayList<FileBrowserItem> aItems) {
        //set row type
        aView.setTag(TYPE_DETAILS_ROW);

        for (int i = 0; i < aView.getChildCount(); i++) {//for each section
            //getsection layout
            View sectionLayout = aView.getChildAt(i);

            //create variables and reference views
            TextView fileNameTileTextView = (TextView) sectionLayout.findViewById(R.id.file_name_text_view);
            ImageView fileIconTileImageView = (ImageView) sectionLayout.findViewById(R.id.file_icon_image_view);

            // The last row can be short: with 5 items and 4 per row, row 2 holds one item and
            // three blank columns.
            if (i < aItems.size()) {//one of items

                //set data
                fileNameTileTextView.setText(aItems.get(i).getName());
                fileIconTileImageView.setImageBitmap(aItems.get(i).getBitmap());

                //set tag (is stored and used by listener)
                sectionLayout.setTag(aItems.get(i).getTag());
                //view to correct background
                sectionLayout.setBackgroundResource(aItems.get(i).getSelected() == true
                        ? R.drawable.file_browser_row_layout_selected_background
                        : R.drawable.file_browser_row_layout_normal_background);
                //set listeners
                sectionLayout.setOnClickListener(mOnClickListener);
                sectionLayout.setOnLongClickListener(mOnLongClickListener);

                //show views
                fileNameTileTextView.setVisibility(View.VISIBLE);
                fileIconTileImageView.setVisibility(View.VISIBLE);
                // Recycled columns may have been blanked and disabled earlier, so a filled column
                // is re-shown and re-enabled here.
                sectionLayout.setEnabled(true);
            } else {//no item

                //hide views
                fileNameTileTextView.setVisibility(View.INVISIBLE);
                fileIconTileImageView.setVisibility(View.INVISIBLE);
                sectionLayout.setBackgroundResource(R.drawable.file_browser_row_layout_normal_background);
                // Disabled so that taps on a blank column do not reach listeners left over from
                // its earlier use.
                sectionLayout.setEnabled(false);
            }
        }
    }

    private void setDataToPathRow(View aView) {
        //set view type
        aView.setTag(TYPE_PATH_ROW);
    }

    private void setDataToInfoRow(View aView, FileBrowserItem aItem) {
        TextView infoTextView = (TextView) aView.findViewById(R.id.file_browser_info_text_view);
        infoTextView.setText(aItem.getInfo());
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) { //first row
            return TYPE_PATH_ROW;//contains path
        } else if (mItems.get(position - 1).getType() == FileBrowserItemType.SPECIAL_INFO) {
            return TYPE_INFO_ROW;//contains special info
        } else {//rest of rows
            return mMode == FileBrowserListViewMode.DETAILS ? TYPE_DETAILS_ROW : TYPE_TILE_ROW;//these rows can contain tiles or details, depends on mode
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // convertView is reused only when non-null; the list passes in views of the same type.
        int rowType = getItemViewType(position);
        switch (rowType) {
            case TYPE_DETAILS_ROW:
                if (view == null) {//if cell didnt exist
                    if (Utils.isTablet()) {
                        view = mInflater.inflate(R.layout.file_browser_details_row_tab, null);
                    } else {
                        view = mInflater.inflate(R.layout.file_browser_details_row_phone, null);
                    }
                }
                // Position minus one skips the path row; in details mode each row is exactly one
                // item.
                setDataToDetailView(view, mItems.get(position - 1));//details row from items array
                break;
            case TYPE_TILE_ROW:
                ArrayList<FileBrowserItem> itemsOfRow = new ArrayList<>();

                //fill array with items of this row
                for (int i = 0; i < mItemsPerRow; i++) {
                    // Maps a row to its slice of items; for example row 2 with 4 per row covers
                    // indices 4 to 7, and the loop stops early at the end of the list.
                    int index = (position - 1) * mItemsPerRow + i;
                    if (index >= mItems.size()) {
                        break;
                    } else {
                        itemsOfRow.add(mItems.get(index));
                    }
                }


                if (view == null) {//if cell didnt exist
                    // Every tile row has the same number of columns, because the tile-mode count
                    // is fixed at construction, so a recycled tile row always fits.
                    view = createTileRowView(mItemsPerRow);
                }
                setDataToTileView((LinearLayout) view, itemsOfRow);//tile row from items array
                break;
            case TYPE_PATH_ROW:
                // convertView is ignored here, and the same single view from FileBrowserPathRow is
                // returned every time.
                view = mPathRow.getView();//path row which is already created
                setDataToPathRow(view);
                break;
            case TYPE_INFO_ROW:
                if (view == null) {//if cell didnt exist
                    view = mInflater.inflate(R.layout.file_browser_info_row, null);
                }
                setDataToInfoRow(view, mItems.get(position - 1));//info row for error/special info
                break;
        }
        return view;
    }

    public void setOnClickListener(View.OnClickListener aListener) {
        mOnClickListener = aListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener aListener) {
        mOnLongClickListener = aListener;
    }

    /**
     * Only the mode and per-row count change; the list shows the new layout the next time it asks
     * the adapter for views.
     */
    public void invertMode() {
        mMode = mMode == FileBrowserListViewMode.DETAILS ? FileBrowserListViewMode.TILE : FileBrowserListViewMode.DETAILS;
        mItemsPerRow = mMode == FileBrowserListViewMode.DETAILS ? ITEMS_PER_ROW_IN_DETAILS_MODE : mItemsPerRowForTileMode;
    }

    public FileBrowserListViewMode getMode() {
        return mMode;
    }
}
