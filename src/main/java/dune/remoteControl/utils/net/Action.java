/*
 * Gates an action behind two checks: first that Wi-Fi is connected, then that the activity's
 * selected device IP is in range. Each failed check posts a non-cancelable alert to the UI thread
 * and returns false. Each check keeps one shared static dialog, so repeated failures update one
 * alert instead of stacking several. The OK button nulls that field, so the next failure builds a
 * fresh dialog. With withRedirect, a failed device check also calls activity.noDeviceIP().
 */
package dune.remoteControl.utils.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.util.Log;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.Dune_HD_RC_Application;
import dune.remoteControl.R;
import dune.remoteControl.client.commandSender.CommandSender;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.utils.Utils;

public class Action {

	/**
	 * Alert for the device check, shared across calls and cleared by its own OK button.
	 */
	static AlertDialog dialog;
	/**
	 * Alert for the Wi-Fi check, kept separately so both alerts can exist at once.
	 */
	static AlertDialog internetDialog;
	
	/**
	 * Same as prepareToAction(true), so a device failure also redirects.
	 */
	public static boolean prepareToAction(){
		return prepareToAction(true);
	}
	
	/**
	 * Returns true only when both checks pass; when Wi-Fi fails, checkDeviceIp is never reached,
	 * so only the network alert appears and no redirect happens.
	 */
	public static boolean prepareToAction(boolean withRedirect){
		boolean prepared = false;
		boolean internetConnected = checkInternetConnection();
		if(internetConnected){
			boolean rightDeviceIp = checkDeviceIp(withRedirect);
			if(internetConnected && rightDeviceIp){
				prepared = true;
			}else{
				prepared  = false;
			}
		}
		return prepared;
	}

	private static boolean checkInternetConnection() {
		boolean internetConnected = false;
		final DuneHD_RC activity = Utils.getActivity();
	    // Check if connected via wifi
	    ConnectivityManager connectionManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        // Fails when the application's NetworkInfo flag is false, when there is no active network
        // (null), or when the active network is not Wi-Fi, e.g. mobile data.
        if(!Dune_HD_RC_Application.getNetworkInfo().isConnected() || networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI){
	    	//show dialog
	    	final String title = activity.getString(R.string.alert_title_attention);
	    	final String message = activity.getResources().getString(R.string.no_network_alert_message);
	    	// The dialog work is only posted here, so the method returns false at once without
	    	// waiting for the alert.
	    	activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			    	builder.setMessage(message)
			    			.setTitle(title)
			    	       .setCancelable(false)
			    	       .setPositiveButton("OK",
			    	               new DialogInterface.OnClickListener() {
			    	                   public void onClick(DialogInterface dialog, int id) {
			    	                	   internetDialog = null;
			    	                   }
			    	               });
			    	// An existing dialog is reused, and its message and title are reset because
			    	// the text may differ from the earlier failure.
			    	if(internetDialog == null){
						internetDialog = builder.create();
					}
	    	
			    	internetDialog.setMessage(message);
			    	internetDialog.setTitle(title);
	    	
					// Calling show on a visible dialog is skipped so an alert already on screen
					// stays as it is.
					if(!internetDialog.isShowing()){
						internetDialog.show();
					}
				}
			});
	    }else{
	    	internetConnected = true;
	    }
		return internetConnected;
	}

	/**
	 * Returns true only when NetworkInfo reports connected and the activity's IP is in range; the
	 * returned flag holds that success value.
	 */
	private static boolean checkDeviceIp(boolean withRedirect) {
		Log.e("Action", "checkDeviceIp");
		boolean noSuchDevice = false;
		final DuneHD_RC activity = Utils.getActivity();
	    // checks the current device in the selected network
	    if(Dune_HD_RC_Application.getNetworkInfo().isConnected() && Dune_HD_RC_Application.getNetworkInfo().isDeviceInRange(activity.getIp())){
	    	noSuchDevice = true;
	    }else{
	    	final String title = activity.getString(R.string.alert_title_attention);
	    	// The message is "no device selected" when the plugin status result is
	    	// noSelectedDevice, otherwise "no device in range".
	    	final String message = activity.getResources().getString(
	    			CommandSender.sharedCommandSender().getRemoteControlPluginStatus().resultType == CommandResultType.noSelectedDevice ?
	    			R.string.no_device_selected_alert_message:
	    				R.string.no_device_in_range);
	    	activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			    	builder.setMessage(message)
			    			.setTitle(title)
			    	       .setCancelable(false)
			    	       .setPositiveButton("OK",
			    	               new DialogInterface.OnClickListener() {
			    	                   public void onClick(DialogInterface dialog, int id) {
			    	                	   Action.dialog = null;
			    	                   }
			    	               });
			    	if(dialog == null){
						dialog = builder.create();
					}
	    	
			    	dialog.setMessage(message);
			    	dialog.setTitle(title);
	    	
					if(!dialog.isShowing()){
						dialog.show();
					}
				}
			});
			
	    	// The redirect runs on the caller's thread right after the alert is posted, not after
	    	// the user presses OK.
	    	if(withRedirect){
	    		activity.noDeviceIP();
	    	}
	    }
		return noSuchDevice;
	}
}
