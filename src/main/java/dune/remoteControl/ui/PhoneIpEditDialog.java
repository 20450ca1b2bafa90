/*
 * Edits the name and IP of one IpContainter and reports Save or Cancel to a listener. Save first
 * checks the fields, then asks SearchManager whether the IP is a Dune device. If it is, the
 * container is updated, reported and the dialog closes. If not, a confirmation alert decides, and
 * the mShowDialog flag keeps another save from starting while that alert is unanswered.
 */
package dune.remoteControl.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.IpContainter;
import dune.remoteControl.R;
import dune.remoteControl.client.SearchManager;
import dune.remoteControl.utils.Utils;

public class PhoneIpEditDialog extends Dialog {
	
	enum Result {
		Save, Cancel		
	}
	
	public interface Listener {
		public void onDialogResult(PhoneIpEditDialog aDialog, Result aResult, IpContainter container);
	}
	
	private IpContainter mIpContainer;
	private Listener mListener;
	private DuneHD_RC mActivity;
	
	/**
	 * Guard for saving. It is cleared on each save attempt and set again only when the
	 * confirmation alert is declined or cancelled.
	 */
	private boolean mShowDialog = true;
	
	public PhoneIpEditDialog(DuneHD_RC aContext, IpContainter aIpContainter, Listener aListener) {
		super(aContext);		
		mIpContainer = aIpContainter;
		mActivity = aContext;
		mListener = aListener;
	}
	
	private EditText mEditName;
	private EditText mEditIp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View rootView = inflater.inflate(R.layout.phone_ip_edit_dialog, null);
		int screenHeigth = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		((LinearLayout)rootView).setMinimumHeight(screenHeigth / 3);
		((LinearLayout)rootView).setMinimumWidth(screenWidth / 2);
		setContentView(rootView);
		
		// Opens the soft keyboard together with the dialog.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		mEditName = (EditText)findViewById(R.id.phone_ip_edit_dialog_name);
		mEditIp = (EditText)findViewById(R.id.phone_ip_edit_dialog_ip);
		
		mEditName.setText(mIpContainer.getName());
		mEditIp.setText(mIpContainer.getIp());
		
		// Places the cursor at the end of the prefilled IP.
		mEditIp.setSelection(mEditIp.getText().toString().length());
		
		mEditIp.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View aView, int aKeyCode, KeyEvent aEvent) {
				
				boolean result = false;
				switch(aKeyCode)
				{
				    case KeyEvent.KEYCODE_ENTER:
				    	// Down and up both arrive here; the press saves once, on its up.
				    	if (aEvent.getAction() == KeyEvent.ACTION_UP)
				    		handleResult(Result.Save);
				    	// Enter is consumed on both down and up, so it never reaches the field as
				    	// a newline.
				    	result = true;
				    	break;
				}
				return result;
			}
		});
		
		findViewById(R.id.phone_ip_edit_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleResult(Result.Cancel);
			}
		});
		
		findViewById(R.id.phone_ip_edit_dialog_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleResult(Result.Save);
			}
		});
	}
	
	private void handleResult(Result aResult) {
		// Cancel reports a null container and dismisses. Save dismisses only when SavePressed
		// returns true; otherwise the dialog stays open for corrections or for the alert's answer.
		// With no listener, both results dismiss without checking the input.
		if(mListener != null)
		{
			switch (aResult) {
			case Cancel:
				mListener.onDialogResult(PhoneIpEditDialog.this, aResult, null);
				break;
			case Save:
				if (!SavePressed()) {
					return;
				}
				break;
			default:
				break;
			}						
		}
		
		dismiss();		
	}

	/**
	 * Returns true only when the input is valid, the guard is open and the IP is found to be a
	 * Dune device. When the confirmation alert appears, it returns false so this dialog stays
	 * open, and the alert's save button later reports and dismisses it.
	 */
	private boolean SavePressed() {
		boolean result = false;
		if (saveIpConteiner()) {
			// One-shot guard. After one attempt, further saves return false until the
			// confirmation is cancelled.
			if (mShowDialog) {				
				mShowDialog = false;
				// The IP text has already passed Utils.isCorrectIP in saveIpConteiner.
				boolean isDune = SearchManager.checkIpForDune(mEditIp.getText().toString());			
				if (!isDune) {										
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
					alertDialogBuilder.setMessage("There is no such device detected. Would you like to save it?");
					final PhoneIpEditDialog dialog = this;
					alertDialogBuilder.setPositiveButton(mActivity.getResources().getString(R.string.menu_save_button_title),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0, int arg1)
							{					
								// The container is changed only after the user confirms, so
								// declining leaves it untouched.
								mIpContainer.setIp(mEditIp.getText().toString());
								mIpContainer.setName(mEditName.getText().toString());										 									
								mListener.onDialogResult(dialog, Result.Save, mIpContainer);										
								dialog.dismiss();
								
							}					 
						});
					alertDialogBuilder.setNegativeButton(mActivity.getResources().getString(R.string.menu_cancel_button_title),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1)
								{
									// Declining reports Cancel but keeps this dialog open, and
									// reopening the guard lets the user save again.
									mListener.onDialogResult(dialog, Result.Cancel, null);
									mShowDialog = true;										
								}
							});				 				 
					// Back or a touch outside resets the guard as its cancel button does, so the entry
					// can be saved again.
					alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0)
						{
							mShowDialog = true;
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();										 				 
					alertDialog.show();				 				
				}	
				else{
					mIpContainer.setIp(mEditIp.getText().toString());
					mIpContainer.setName(mEditName.getText().toString());
					mShowDialog = false;
					mListener.onDialogResult(this, Result.Save, mIpContainer);	
					result = true;
				}
			}
		}
		
		return result;
		
	}

	/**
	 * Newlines are stripped from the name and written back, so the field shows the checked text;
	 * for example, "TV\n" becomes "TV", whose length of 2 passes. The IP is checked only after the
	 * name passes, and each failure shows a single quick message.
	 */
	private boolean saveIpConteiner() {
		boolean result = false;
		
		String name = mEditName.getText().toString().replace("\n", "");
		String ip = mEditIp.getText().toString();
		
		mEditName.setText(name);
		
		if(name.length() < 2)
		{
			mActivity.showQuickMessage(mActivity.getResources().getString(R.string.phone_ip_dialog_ip_too_short));
		}
		else if(Utils.isCorrectIP(ip) == false)
		{
			mActivity.showQuickMessage(mActivity.getResources().getString(R.string.phone_ip_dialog_ip_incorrect));				
		}
		else
		{
			result = true;										
		}
		
		return result;
	}
	

}
