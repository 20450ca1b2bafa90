/*
 * Base for remote-control screens whose keys carry their command code as a view tag. Each key
 * click goes through Action.prepareToAction, and only when that grants the action does the tag's
 * text go to the activity's code sender for the current device IP. initialize must run before the
 * first click, and subclasses decide when show and hide run.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.Dune_HD_RC_Application;
import dune.remoteControl.client.IRCodeSender;
import dune.remoteControl.tcp.MouseTcpClient;
import dune.remoteControl.utils.net.Action;

public abstract class UCView extends LinearLayout implements View.OnClickListener {
	
	protected DuneHD_RC mActivity;

	public UCView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initialize(DuneHD_RC activity) {
		mActivity = activity;
	}
	
	@Override
	public void onClick(View v) {

		boolean actionAccess = Action.prepareToAction();
		Log.e("MainView", "tag code = v = " + v + " v.getTag = " + v.getTag() + " device ip " + mActivity.getIp() + " actionAccess = " + actionAccess);
		
		if(actionAccess) {
			processClick(v);
		}
	}
	
	protected void show(){
		// The first show after launch only clears the flag; each later show posts a network and
		// plugin check to this thread's looper, so it runs after the current work finishes.
		if (Dune_HD_RC_Application.isFirstLounch()) {
			Dune_HD_RC_Application.avoidFirstLounch();
		} else{
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					MouseTcpClient.sharedMouseTcpClient()
							.checkNetworkAndPluginStatus(false);
				}
			});
		}
	}

	private void processClick(View v) {
		IRCodeSender sender = mActivity.getCodeSender();
		sender.sendIrCodeToCurrentIp(String.valueOf(v.getTag()));
	}
	
	protected abstract void hide();
	
	
}
