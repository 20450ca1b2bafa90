/*
 * A title-less dialog offers three choices for an item: edit, delete or cancel. Each button passes
 * its Result to the optional listener given at construction and then closes the dialog, so the
 * caller learns the choice only through that callback.
 */
package dune.remoteControl.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import dune.remoteControl.R;

public class PhoneIpItemEditDialog extends Dialog {

	enum Result {
		Delete,
		Edit,
		Cancel
	}
	
	public interface Listener {
		void onDialogResult(PhoneIpItemEditDialog dialog, Result result);
	}
	
	private Listener mListener;
	
	public PhoneIpItemEditDialog(Context context, Listener listener) {
		super(context);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View v = LayoutInflater.from(getContext()).inflate(R.layout.phone_ip_list_edit_dialog, null);
		
		// The minimum size is a quarter of the display height and the display width divided by
		// 2.5, so on a 1080x1920 display the layout is at least 432 wide and 480 tall. The casts
		// assume the layout root is a LinearLayout.
		int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		
		((LinearLayout)v).setMinimumHeight(height / 4);
		((LinearLayout)v).setMinimumWidth((int)(width / 2.5));
		
		setContentView(v);
		
		findViewById(R.id.phone_ip_list_edit_dialog_edit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleResult(Result.Edit);
			}
		});
		
		findViewById(R.id.phone_ip_list_edit_dialog_delete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleResult(Result.Delete);
			}
		});
		
		findViewById(R.id.phone_ip_list_edit_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleResult(Result.Cancel);
			}
		});
	}
	
	/**
	 * The listener runs before dismiss, so it is called while the dialog is still showing; with a
	 * null listener the dialog just closes.
	 */
	private void handleResult(Result result)
	{
		if (mListener != null) {
			mListener.onDialogResult(this, result);
		}
		dismiss();
	}
}
