/*
 * Builds a horizontal breadcrumb of buttons from a list of path items: one clickable button per
 * item, separated by bold "/" buttons that cannot be clicked. setPath clears and rebuilds the
 * buttons. It then centres them when they fit the display width and right-aligns them otherwise,
 * and after a short delay scrolls the enclosing scroll view to the end. Clicking a path button
 * passes its item to the registered OnPathClickListener. The view is inflated once in the
 * constructor and handed out by getView.
 */
package dune.remoteControl.fileBrowserTab;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import dune.remoteControl.R;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItem;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItemType;
import dune.remoteControl.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FileBrowserPathRow {
    final static String SPLITTER_STRING = "/";
    final static Integer PATH_STRING_MEMORY_CACHE_SIZE = 1024;

    Activity mActivity;
    View mView;
    LinearLayout mButtonContainer;
    ArrayList<Button> mButtons;
    /**
     * Starts empty so that getPath does not return null before a path is set; the list given to
     * setPath is kept by reference.
     */
    ArrayList<FileBrowserItem> mPath = new ArrayList<>();
    OnPathClickListener mOnPathClickListener;

    public FileBrowserPathRow(Activity aActivity, ArrayList<FileBrowserItem> aInitialPath) {
        mActivity = aActivity;
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.file_browser_path_row, null);
        mButtonContainer = mView.findViewById(R.id.path_row_container_layout);

        mButtons = new ArrayList<>();

        if (aInitialPath != null) {
            setPath(aInitialPath);
        }
    }

    public View getView() {
        return mView;
    }

    //removes all buttons from path row
    private void removeAllButtons() {
        // Both are cleared together so that mButtons mirrors the container's children.
        mButtonContainer.removeAllViews();
        mButtons.clear();
    }

    //adds splitter button - don`t call before any non-splitter button !
    private void addSplitterButton() {
        FileBrowserItem item = new FileBrowserItem(SPLITTER_STRING, null, FileBrowserItemType.UNKNOWN);
        addButton(item, false, Color.BLACK);

        // addButton always appends, so the last entry is the splitter just added.
        Button splitterButton = mButtons.get(mButtons.size() - 1);
        splitterButton.setTypeface(null, Typeface.BOLD);
        splitterButton.setBackgroundColor(Color.WHITE);
    }

    //adds normal button
    private void addButton(FileBrowserItem aItem, Boolean aClickable, Integer aColor) {
        //create new button programatically
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Button button = (Button) inflater.inflate(R.layout.file_browser_path_button, null);
        button.setText(aItem.getName());//set button text
        //button text color - different when pressed and normal state
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        int[] colors = new int[]{
                Color.RED,
                aColor
        };
        // Pressed text is red and all other states use aColor; the empty state set matches
        // everything, and the first matching entry wins, so it must stay last.
        ColorStateList colorStateList = new ColorStateList(states, colors);
        button.setTextColor(colorStateList);
        button.setClickable(aClickable);//set if is button clickable
        // Only clickable buttons carry their item, so a tag read in onButtonClick is always a path
        // item.
        button.setTag(aClickable == false ? null : aItem);//set tag to FileBrowserItem

        //set button click listener
        if (aClickable) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick((Button) v);//call onButtonClick method when button clicked
                }
            });
        }

        mButtons.add(button);//add button to list
        mButtonContainer.addView(button);//add button to linear layout
    }

    //set button container gravity and scroll to the end of the path
    private void setButtonsContainerGravity() {
        // Unspecified measure specs give the content's natural width, not one limited by the
        // screen.
        mButtonContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Integer length = mButtonContainer.getMeasuredWidth();
        // For example, on a 1080-pixel-wide display, 700 pixels of buttons are centred and 1400
        // pixels are right-aligned.
        mButtonContainer.setGravity(length < Utils.getDisplaySize().x ? Gravity.CENTER : Gravity.RIGHT);

        // A one-shot delay of 100 ms, after which the view is measured again before scrolling;
        // cancel ends the timer's thread after its single run.
        final Timer timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        // Views may only be touched on the UI thread, while TimerTask runs on the
                        // timer's own thread.
                        mActivity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The cast requires the container's direct parent to be a
                                        // HorizontalScrollView.
                                        HorizontalScrollView scrollView = (HorizontalScrollView) mButtonContainer.getParent();
                                        mButtonContainer.measure(0, 0);
                                        Integer length = mButtonContainer.getMeasuredWidth();
                                        // Scrolling by the full content width reaches the far
                                        // right; HorizontalScrollView clamps the offset to its
                                        // scroll range.
                                        scrollView.scrollTo(length, 0);
                                    }
                                }
                        );
                    }
                },
                100
        );
    }

    //sets path and rebuilds path buttons
    public void setPath(ArrayList<FileBrowserItem> aPath) {
        // A null path leaves the current path and buttons unchanged.
        if (aPath != null) {
            mPath = aPath;
            removeAllButtons();

            for (FileBrowserItem item : aPath) {
                // The item found at index 0 gets no splitter before it and the rest do, so [a, b,
                // c] shows a / b / c.
                if (aPath.indexOf(item) != 0) {
                    addSplitterButton();
                }
                addButton(item, true, Color.BLACK);
            }

            setButtonsContainerGravity();
        }
    }

    public ArrayList<FileBrowserItem> getPath() {
        return mPath;
    }

    public void setOnPathClickListener(OnPathClickListener aListener) {
        mOnPathClickListener = aListener;
    }

    //action that happens when button clicked
    private void onButtonClick(Button aButton) {
        // A listener must be set before any path button is clicked, or this call throws
        // NullPointerException.
        mOnPathClickListener.onPathClick((FileBrowserItem) aButton.getTag());//call delegate method
    }

    //delegate in order to send feedback to the class that uses file browser path row
    public interface OnPathClickListener {
        public void onPathClick(FileBrowserItem aItem);
    }
}
