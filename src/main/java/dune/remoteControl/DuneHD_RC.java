/*
 * Hosts the remote-control screen: it builds either the phone or the tablet layout, starts the
 * HTTP server and autodetect messaging, and forwards lifecycle events and queries to whichever
 * main view was built. Exactly one of the two main view fields is set in onCreate, and each
 * delegating method tests the phone view for null and otherwise uses the tablet view, so they rely
 * on onCreate having run. The device list and the selected device IP are written to the default
 * shared preferences in onStop and read back through the getters here.
 */
package dune.remoteControl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import dune.remoteControl.client.IRCodeSender;
import dune.remoteControl.fileBrowserTab.FileBrowserListViewMode;
import dune.remoteControl.server.AutodetectMessenger;
import dune.remoteControl.server.HttpServer;
import dune.remoteControl.ui.PhoneMainView;
import dune.remoteControl.ui.PhoneTabsView;
import dune.remoteControl.ui.TabMainView;
import dune.remoteControl.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class DuneHD_RC extends Activity {

	/**
	 * Created in the constructor, before any view exists; getCodeSender hands out this one
	 * instance.
	 */
	private IRCodeSender mIrCodeSender;
	private SharedPreferences mSharedPreferences;
	private PhoneMainView mPhoneMainView;
	private TabMainView mTabMainView;
	private PhoneTabsView mPhoneTabsView;

	public DuneHD_RC() {
		super();
		mIrCodeSender = new IRCodeSender(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Utils.setActivity(this);
		Utils.enableHardwareAcceleration(getWindow());
		
		// The layout chosen here decides which main view field becomes non-null, and every later
		// delegating method branches on that.
		if (!Utils.isTablet()) {
			setContentView(R.layout.phone_main);
			mPhoneMainView = (PhoneMainView) findViewById(R.id.phone_main);
			mPhoneMainView.initialize(this);
			mPhoneTabsView = (PhoneTabsView) mPhoneMainView.findViewById(R.id.phone_tabs);
			setTabAutoscrollTimer(1200);
		} else {
			setContentView(R.layout.tab_main);
			mTabMainView = (TabMainView) findViewById(R.id.tab_main);

			mTabMainView.initialize(this);
		}

		startServer();
		AutodetectMessenger.sharedAutodetectMessenger().startMessagesSending();
	}

	@Override
	protected void onResume() {

		if (mPhoneMainView != null) {
			mPhoneMainView.resumeInit(this);
			mPhoneMainView.onResume();
		} else
			mTabMainView.onResume();
		// Network state is restored after the views resume and stored in onPause before they
		// pause, so each store is followed by a restore.
		Dune_HD_RC_Application.getNetworkInfo().restoreNetworkState();
		super.onResume();
	}

	@Override
	protected void onPause() {
		Dune_HD_RC_Application.getNetworkInfo().storeNetworkState();
		if (mPhoneMainView != null)
			mPhoneMainView.onPause();
		else
			mTabMainView.onPause();
		super.onPause();
	}

	private void setTabAutoscrollTimer(int aTimeToScroll) {
		Timer timer = new Timer();
		// One-shot task that fires after aTimeToScroll milliseconds on the Timer's own thread, so
		// it posts to the UI thread before touching the tabs view; the phone path passes 1200.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						mPhoneTabsView.setMainTab(1500);
						mPhoneTabsView.invalidate();
					}
				});
			}
		}, aTimeToScroll);
	}

	@Override
	protected void onStop() {
		if (mPhoneMainView != null) {
			// The device list is saved as XML under key dune and the selected IP under device_ip,
			// which getIPInPreference and getCurrentDeviceIP return later.
			saveIPInPreference(IpContainter.saveToXML(mPhoneMainView
					.getAllDuneDevices()));
			saveCurrentDeviceIP(mPhoneMainView.getSelectedIP());
		} else {
			saveIPInPreference(IpContainter.saveToXML(mTabMainView
					.getAllDuneDevices()));
			saveCurrentDeviceIP(mTabMainView.getSelectedIP());
		}
		super.onStop();
	}

	/**
	 * Callable from any thread: the dialog is posted to the UI thread.
	 */
	public void showQuickMessage(final CharSequence message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Log.e("TAG", "MESSAGE = " + message);
				Utils.showAlertDialog(getResources().getString(
						R.string.alert_title_attention), message.toString());
			}
		});
	}

	public String getIp() {
		return mPhoneMainView != null ? mPhoneMainView.getIp() : mTabMainView
				.getIp();
	}

	public IRCodeSender getCodeSender() {
		return mIrCodeSender;
	}

	public void noDeviceIP() {
		if (mPhoneMainView != null)
			mPhoneMainView.noDeviceIP();
		else
			mTabMainView.noDeviceIP();
	}

	public void switchToNowPlaying() {

		if (mPhoneMainView != null) {
			mPhoneMainView.switchToNowPlaying();
		}

	}

	public void saveIPInPreference(String str) {

		SharedPreferences.Editor share = mSharedPreferences.edit();
		share.putString("dune", str);
		share.commit();
	}

	public void saveFileBrowserModeToPreference(FileBrowserListViewMode mode) {
		SharedPreferences.Editor share = mSharedPreferences.edit();
		share.putString("file_browser_table_mode", mode.toString());
		share.commit();
	}

	public FileBrowserListViewMode getFileBrowserModeFromPreference() {
		String mode = mSharedPreferences.getString("file_browser_table_mode",
				"");
		// A missing or empty value falls back to DETAILS; otherwise the string must be an enum
		// constant name as written by saveFileBrowserModeToPreference.
		if (mode != null && !mode.equalsIgnoreCase(""))
			return FileBrowserListViewMode.valueOf(mode);
		else
			return FileBrowserListViewMode.DETAILS;
	}

	public String getIPInPreference() {
		String ip = mSharedPreferences.getString("dune", "");

		return ip;
	}

	public void saveCurrentDeviceIP(String ip) {
		SharedPreferences.Editor share = mSharedPreferences.edit();
		share.putString("device_ip", ip);
		share.commit();
	}

	public String getCurrentDeviceIP() {
		String ip = mSharedPreferences.getString("device_ip", "");

		return ip;
	}

	/**
	 * Always returns true; the log mentions port 8088, but no port is set here.
	 */
	public Boolean startServer() {
		HttpServer.sharedHttpServer(this);
		Log.v("HTTP Server", "Listening on port 8088");
		return true;

	}

}
