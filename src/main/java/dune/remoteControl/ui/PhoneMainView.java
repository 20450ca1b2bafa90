/*
 * Hosts the phone layout's remote-control panels and shows one at a time, switched by the tab bar.
 * initialize must run before anything else: it looks up every panel, initializes each with the
 * activity and hides them all, then wires the tab bar. The tab bar's own initialize selects a tab
 * and calls back onChange, which shows the first panel. initialize also restores the saved device
 * list into the settings panel, and the device and IP accessors forward to that panel. onPause and
 * onResume are passed only to the mouse panel.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.IpContainter;
import dune.remoteControl.R;
import dune.remoteControl.fileBrowserTab.PhoneUCFileBrowserView;
import dune.remoteControl.playlistTab.PhoneUCPlaylistView;

import java.util.ArrayList;

public class PhoneMainView extends LinearLayout implements PhoneTabsView.OnChangeListeaner{

	private PhoneUCMainView mMainView;
	private PhoneUCDigitsView mDigitsView;
	private PhoneUCGestureView mGestureView;
	private PhoneUCOtherView mOtherView;
	private MouseView mMouseView;
	private PhoneUCFileBrowserView mFileBrowserView;
	private PhoneUCFileBrowserView mFavoritesView;
	private PhoneUCNowPlayingView mNowPlayingView;
	private PhoneUCPlaylistView mPlaylistView;
	private PhoneUCSettingsView mSettingsView;
	
	private PhoneTabsView mPhoneTabs;
	/**
	 * The panel now shown. It is null until the first tab change, which is why SetUCVisible checks
	 * it before hiding it.
	 */
	private IPhoneUserControlView mCurrentUCView;
	
	public PhoneMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * mMouseView is assigned in initialize, so this and onResume need initialize to have run
	 * first.
	 */
	public void onPause()
	{
		mMouseView.onPause();
	}
	
	public void onResume()
	{
		mMouseView.onResume();
	}
	
	public void initialize(DuneHD_RC activity)
	{
		mMainView = (PhoneUCMainView) findViewById(R.id.phone_main_uc_main);
		mDigitsView = (PhoneUCDigitsView) findViewById(R.id.phone_main_uc_digits);
		mGestureView = (PhoneUCGestureView) findViewById(R.id.phone_main_uc_gesture);
		mMouseView = (MouseView) findViewById(R.id.phone_main_uc_mouse);
		mOtherView = (PhoneUCOtherView) findViewById(R.id.phone_main_uc_other);
		mFileBrowserView = (PhoneUCFileBrowserView) findViewById(R.id.phone_main_uc_file_browser);
		mFavoritesView = (PhoneUCFileBrowserView) findViewById(R.id.phone_main_uc_favorites);
		mNowPlayingView = (PhoneUCNowPlayingView) findViewById(R.id.phone_main_uc_now_playing);
		mPlaylistView = (PhoneUCPlaylistView) findViewById(R.id.phone_main_uc_playlist);
		mSettingsView = (PhoneUCSettingsView) findViewById(R.id.phone_main_uc_settings);
		
		mMainView.initialize(activity);
		mDigitsView.initialize(activity);
		mGestureView.initialize(activity);
		mOtherView.initialize(activity);
		mMouseView.initialize(activity);
		mFileBrowserView.initializeForSources(activity);
		mFavoritesView.initializeForFavorites(activity);
		mNowPlayingView.initialize(activity);
		mPlaylistView.initialize(activity);
		mSettingsView.initialize(activity);
		
		// Every panel starts hidden because SetUCVisible hides only the previous current panel;
		// starting hidden means only the selected panel is ever visible.
		mMainView.hide();
		mDigitsView.hide();
		mGestureView.hide();
		mOtherView.hide();
		mMouseView.hide();
		mFileBrowserView.hide();
		mFavoritesView.hide();
		mNowPlayingView.hide();
		mPlaylistView.hide();
		mSettingsView.hide();
		
		// The tab bar is wired last because its initialize selects the main tab and calls onChange
		// at once, which needs every panel above already found and initialized.
		mPhoneTabs = (PhoneTabsView) findViewById(R.id.phone_tabs);
		mPhoneTabs.initialize(activity, this);

		//dune id device
		String lastIp = activity.getIPInPreference();
		// An empty saved value leaves the settings panel as it is. Otherwise the stored string is
		// handed to IpContainter.restoreFromXML to build the device list, and the activity's
		// current device IP is selected.
		if(!lastIp.equalsIgnoreCase("")) {
			mSettingsView.setDuneDevices(IpContainter.restoreFromXML(lastIp));
			mSettingsView.setSelectedIP(activity.getCurrentDeviceIP());
		}
	}

	/**
	 * Only the mouse panel is initialized again here; the other panels are not touched.
	 */
	public void resumeInit(DuneHD_RC activity) {
		mMouseView.initialize(activity);
	}
	
	/**
	 * Matches the pressed button to its panel by identity. The main button switches between two
	 * panels: tag 1 shows the main panel and any other tag shows the gesture panel. PhoneTabsView
	 * has already flipped the tag before this call. The button from getGestureButton shows the
	 * favorites panel.
	 */
	public void onChange(ImageButton button) {
		
		if (button == mPhoneTabs.getMainButton()) {
			if( mPhoneTabs.getMainButton().getTag() == Integer.valueOf(1)){
				SetUCVisible(mMainView);
			} else {
				SetUCVisible(mGestureView);
			}
		} else if (button == mPhoneTabs.getDigitsButton()) {
			SetUCVisible(mDigitsView);
		} else if (button == mPhoneTabs.getMouseButton()) {
			SetUCVisible(mMouseView);
		} else if (button == mPhoneTabs.getGestureButton()) {
			SetUCVisible(mFavoritesView);
		} else if (button == mPhoneTabs.getOtherButton()) {
			SetUCVisible(mOtherView);
		} else if (button == mPhoneTabs.getFileBrowserButton()) {
			SetUCVisible(mFileBrowserView);
		} else if (button == mPhoneTabs.getNowPlayingButton()) {
			SetUCVisible(mNowPlayingView);
		} else if (button == mPhoneTabs.getPlaylistButton()) {
			SetUCVisible(mPlaylistView);
		} else if (button == mPhoneTabs.getSettingsButton()) {
			SetUCVisible(mSettingsView);
		} 
	}
	
	public String getSelectedIP()
	{
		return mSettingsView.getSelectedIP();
	}
	
	public void setSelectedIP(String ip)
	{
		mSettingsView.setSelectedIP(ip);
	}
	
	public String getIp() {
		return mSettingsView.getIp();
	}
	
	public ArrayList<IpContainter> getAllDuneDevices()
	{
		return mSettingsView.getAllDuneDevices();
	}
	
	public void setDuneDevices(ArrayList<IpContainter> devices)
	{
		mSettingsView.setDuneDevices(devices);
	}
	
	/**
	 * Forces the settings tab, which also slides the tab bar to its second page.
	 */
	public void noDeviceIP()
	{
		mPhoneTabs.setSettings();
	}

	public void switchToNowPlaying() {
		mPhoneTabs.setNowPlaying();
	}
	
	/**
	 * Does nothing if the panel is already current; otherwise it hides the old panel and shows the
	 * new one.
	 */
	private void SetUCVisible(IPhoneUserControlView UCView)
	{
		if (mCurrentUCView != UCView) {
			if (mCurrentUCView != null) {
				mCurrentUCView.hide();
			}
			
			mCurrentUCView = UCView;
			
			mCurrentUCView.show();
		}
	}
}
