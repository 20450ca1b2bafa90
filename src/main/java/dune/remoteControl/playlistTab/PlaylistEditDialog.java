/*
 * Asks the user for a playlist name, either to create a playlist or to rename one. The caller sets
 * the mode and default text with setModeAndData, then calls show(). show() fills the text field,
 * title and save label from the mode. Save, pressed as a button or as the Enter key, and Cancel
 * both go through handleResult. For a save, it rejects empty names and names the delegate reports
 * as existing, passes the name and mode to the delegate, then dismisses. Cancel, a missing
 * delegate, or an unchanged name in edit mode only dismiss.
 */
package dune.remoteControl.playlistTab;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dune.remoteControl.R;
import dune.remoteControl.utils.Utils;

public class PlaylistEditDialog extends Dialog
{
   
   /**
    * Lets both buttons and the Enter key share one handler.
    */
   enum Result
   {
      Save, Cancel
   }
   
   public enum PlaylistEditDialogMode
   {
      CREATE_PLAYLIST_MODE, EDIT_PLAYLIST_MODE
   }
   
   /**
    * When the delegate is null, saving only closes the dialog.
    */
   PlaylistEditDialogDelegate mDelegate;
   EditText mEditText;
   TextView mTitleView;
   Button mOkButton;
   
   Activity mActivity;
   
   PlaylistEditDialogMode mMode;
   /**
    * Prefilled text. In edit mode it is also the value used to detect that the name was left
    * unchanged.
    */
   String mDefaultString;
   
   public PlaylistEditDialog(Activity aActivity, PlaylistEditDialogDelegate aDelegate)
   {
      super(aActivity);
      mActivity = aActivity;
      mDelegate = aDelegate;
   }
   
   /**
    * Must be called before show(), which reads both values, as does handleResult.
    */
   public void setModeAndData(PlaylistEditDialogMode aMode, String aDefaultString)
   {
      mMode = aMode;
      mDefaultString = aDefaultString;
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Window features must be requested before setContentView, so this comes first.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      
      View dialog = LayoutInflater.from(getContext()).inflate(R.layout.playlist_edit_dialog, null);
      this.setContentView(dialog);
      
      // The soft keyboard opens whenever the dialog window gains focus.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      mEditText = (EditText) findViewById(R.id.playlist_edit_dialog_name);
      
      Display display = mActivity.getWindowManager().getDefaultDisplay();
      @SuppressWarnings("deprecation") int width = display.getWidth();
      // The field is three quarters of the display width. A 1080 px display gives 1080 - 270 =
      // 810.
      mEditText.setWidth(width - width / 4);
      mTitleView = (TextView) findViewById(R.id.playlist_edit_dialog_title);
      mOkButton = (Button) findViewById(R.id.playlist_edit_dialog_save);
      
      mEditText.setOnKeyListener(new View.OnKeyListener()
      {
         public boolean onKey(View view, int i, KeyEvent keyEvent)
         {
            boolean handled = false;
            // Acting only on key release means one Enter press triggers one save, not one for the
            // down event and one for the up event.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_ENTER)
            {
               handleResult(Result.Save);
               handled = true;
            }
            return handled;
         }
      });
      
      findViewById(R.id.playlist_edit_dialog_cancel).setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View arg0)
         {
            handleResult(Result.Cancel);
            
         }
      });
      
      findViewById(R.id.playlist_edit_dialog_save).setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View arg0)
         {
            handleResult(Result.Save);
            
         }
      });
   }
   
   private void handleResult(Result result)
   {
      String enteredText = mEditText.getText().toString();
      
      // The unchanged-name check is case-sensitive. Renaming "Rock" to "rock" goes on to
      // validation.
      if (mDelegate == null || result == Result.Cancel || (mMode == PlaylistEditDialogMode.EDIT_PLAYLIST_MODE && enteredText.equals(mDefaultString)))
      {
         dismiss();
         return;
      }
      else
      {
         // Only exactly empty text is rejected. A name of spaces passes this check.
         if (enteredText.equalsIgnoreCase(""))
         {
            // The dialog stays open after the alert so the user can correct the name.
            Utils.showAlertDialog(mActivity.getResources().getString(R.string.incorrect_text_alert_title), mActivity.getResources().getString(R.string.empty_name_alert_title));
         }
         else if (mDelegate.checkPlaylistNameForExistance(enteredText))
         {
            // In edit mode this branch is reached only for a changed name, so a hit means another
            // playlist has that name.
            Utils.showAlertDialog(mActivity.getResources().getString(R.string.incorrect_text_alert_title), mActivity.getResources().getString(R.string.playlist_exists_alert_title));
         }
         else
         {
            // The mode is passed along so one delegate callback serves both creating and renaming.
            mDelegate.onPlaylistNameDidEnter(enteredText, mMode);
            dismiss();
         }
      }
   }
   
   @Override
   public void show()
   {
      // super.show() runs first because on the first show it triggers onCreate, which creates
      // mEditText, mTitleView and mOkButton used below.
      super.show();
      mEditText.setText(mDefaultString != null ? mDefaultString : "");
      // Places the cursor after the prefilled text.
      mEditText.setSelection(mEditText.getText().toString().length());
      mTitleView.setText((mMode == PlaylistEditDialogMode.CREATE_PLAYLIST_MODE ? mActivity.getResources().getString(R.string.playlist_edit_playlist_name) :
         mActivity.getResources().getString(R.string.playlist_edit_new_name)));
      mOkButton.setText((mMode == PlaylistEditDialogMode.CREATE_PLAYLIST_MODE ? mActivity.getResources().getString(R.string.menu_create_button_title) :
         mActivity.getResources().getString(R.string.menu_save_button_title)));
   }
   
   public interface PlaylistEditDialogDelegate
   {
      public void onPlaylistNameDidEnter(String enteredName, PlaylistEditDialogMode mode);
      
      public Boolean checkPlaylistNameForExistance(String aName);
   }
}
