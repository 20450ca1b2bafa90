/*
 * Keeps process-wide statics: the application context, the NetworkInfo built once in onCreate, and
 * a first-launch flag that starts true and stays false after avoidFirstLounch, for this process
 * only since it is never persisted.
 */
package dune.remoteControl;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import dune.remoteControl.utils.net.NetworkInfo;

public class Dune_HD_RC_Application extends Application{
	private static Context context;
	private static boolean firstLounch = true;
	private static NetworkInfo network;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Dune_HD_RC_Application.context = this;
		network = NetworkInfo.initNetworkInfo();
		Log.e("Appl", "net = " + network);
	}
	
	public static Context getContext() {
		return Dune_HD_RC_Application.context;
	}
	
	public static NetworkInfo getNetworkInfo() {
		return Dune_HD_RC_Application.network;
	}
	
	public static void avoidFirstLounch() {
		firstLounch = false;
	}
	
	public static boolean isFirstLounch() {
		return firstLounch;
	}

}
