/*
 * A dialog with Search, Add and Cancel buttons that reports the chosen Result to an optional
 * listener and then closes itself. Its layout gets a minimum size of a quarter of the screen
 * height and a third of the screen width.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import dune.remoteControl.R;
import dune.remoteControl.controls.SingleDialog;

public class PhoneIpAddDialog extends SingleDialog {
	
	enum Result {
		Search, Add, Cancel
	}

	public interface Listener {
		public void onDialogResult(PhoneIpAddDialog aDialog, Result aResult);
	}
	
	private Listener mListener;
	
	public PhoneIpAddDialog(Context aContext, Listener aListener) {
		super(aContext);
		mListener = aListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View rootView = inflater.inflate(R.layout.phone_ip_add_dialog, null);
		int screenHeigth = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		((LinearLayout)rootView).setMinimumHeight(screenHeigth / 4);
		((LinearLayout)rootView).setMinimumWidth(screenWidth / 3);
		setContentView(rootView);
		
		findViewById(R.id.phone_ip_add_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleResult(Result.Cancel);
			}
		});
		
		findViewById(R.id.phone_ip_add_dialog_add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleResult(Result.Add);
			}
		});
		
		findViewById(R.id.phone_ip_add_dialog_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleResult(Result.Search);
			}
		});
		
		// Dims the activity behind the dialog to 30 percent.
		getWindow().getAttributes().dimAmount = 0.3f;
	}
	
	/**
	 * The listener is told first and the dialog is dismissed afterwards; with no listener, the
	 * dialog just closes.
	 */
	private void handleResult(Result aResult) {
		if(mListener != null) {
			mListener.onDialogResult(PhoneIpAddDialog.this, aResult);
		}
		
		dismiss();			
	}
	
}
