package dune.remoteControl.fileBrowserTab;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import dune.remoteControl.R;

import java.util.ArrayList;

/**
 * PopupWindow whose buttons are built at run time from titles; a click dismisses the popup and
 * hands the button's action tag to the delegate.
 */
public class CustomPopup extends PopupWindow {

    Activity mActivity;
    FileBrowserPopupDelegate mDelegate;

    public CustomPopup(Context context, AttributeSet attrs) {//public constructor - required for inflating at xml
        super(context, attrs);
    }

    //public constructor for creating programmatically,
    //just pass layout which you made in xml file
    public CustomPopup(LinearLayout layout, int width, int height, Boolean aFocusable) {
        super(layout, width, height, aFocusable);
    }

    //method to initialize popup window
    public void initialize(Activity aActivity, FileBrowserPopupDelegate aDelegate, String aPopupTitle, ArrayList<String> aButtonTitles, ArrayList<Integer> aActionTags) {
        mActivity = aActivity;
        mDelegate = aDelegate;

        //set background
        setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.shade_solid));

        //set popup title
        TextView titleView = (TextView) getContentView().findViewById(R.id.popup_title);
        titleView.setText(aPopupTitle);

        //get view for add button to
        LinearLayout contentView = (LinearLayout) getContentView().findViewById(R.id.file_browser_popup_menu_layout);

        //for each item to add to popup...
        for (String buttonTitle : aButtonTitles) {
            //...add item to popup
            Button button = new Button(mActivity);//create button
            button.setText(buttonTitle);//set button title
            // The tag is found with indexOf, so duplicate titles all get the tag of the first one.
            button.setTag(aActionTags.get(aButtonTitles.indexOf(buttonTitle)));//set button action tag
            button.setTextSize(11);//set text size
            // Height 50 is in pixels.
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));//set button size
            //set button click listener
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss first, so the popup is already closed when the delegate handles the
                    // action.
                    dismiss();//dismiss current popup window
                    //call delegate's action
                    mDelegate.onPopupButtonClick((Integer) v.getTag());
                }
            });
            contentView.addView(button);//add button to popup
        }

        //set popup height matching content
        contentView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // measure(0, 0) is UNSPECIFIED in both directions, so the popup height becomes the full
        // natural height of the buttons.
        contentView.measure(0, 0);
        setHeight(contentView.getMeasuredHeight());
    }
}
