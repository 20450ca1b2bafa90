/*
 * Hosts the tab bar and every content view of the tab layout, and shows one content view at a time
 * in response to presses that TabTabsView delivers to onClick. showTabView makes the chosen view
 * visible and hides the rest, while mActiveView records the view that leaving settings should
 * return to. Device list and selected-IP accessors are forwarded to the settings view, which owns
 * that state. initialize must run before onPause, onResume, onClick or any accessor, because it
 * looks up all child views and assigns these fields.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.IpContainter;
import dune.remoteControl.R;
import dune.remoteControl.fileBrowserTab.TabFileBrowserView;
import dune.remoteControl.playlistTab.PhoneUCPlaylistView;
import dune.remoteControl.tcp.MouseTcpClient;
import dune.remoteControl.utils.Utils;
import dune.remoteControl.utils.net.Action;

import java.util.ArrayList;

public class TabMainView extends LinearLayout implements TabTabsView.OnChangeListenear {

    // === Variables =======================================================
    private DuneHD_RC mActivity;
    private TabUCView mTabUCView;
    private TabMouseView mMouseView;
    private TabFileBrowserView mFileBrowserView;
    private TabFileBrowserView mFavoritesView;
    private PhoneUCSettingsView mSettingsView;
    private TabTabsView mTabs;
    private PhoneUCPlaylistView mPlaylistsView;

    /**
     * The content view to return to when settings closes; showTabView sets it and hideTabView
     * reads it.
     */
    private View mActiveView;

    // === Init ===========================================================
    public TabMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPause() {
        // Of all the content views, only the mouse view receives pause and resume.
        mMouseView.onPause();
    }

    public void onResume() {
        mMouseView.onResume();
    }

    public void initialize(DuneHD_RC aActivity) {
        mActivity = aActivity;

        if (Utils.isTablet()) {
            // Posting delays the network and plugin check until initialize has returned and the
            // current message on this thread's looper is done.
            Handler handler = new Handler();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    MouseTcpClient.sharedMouseTcpClient()
                            .checkNetworkAndPluginStatus(false);
                }
            });
        }

        // Setup tabs
        mTabs = (TabTabsView) findViewById(R.id.tab_tabs);
        mTabs.initialize(aActivity, this);

        // Setup settings
        mSettingsView = (PhoneUCSettingsView) findViewById(R.id.tab_setting);
        // Every content view except the main one starts hidden.
        mSettingsView.setVisibility(View.GONE);
        mSettingsView.initialize(mActivity);

        // Setup Main
        mTabUCView = (TabUCView) findViewById(R.id.tab_uc_main);
        mTabUCView.initialize(mActivity);
        mTabUCView.showMain();

        // Setup Mouse
        mMouseView = (TabMouseView) findViewById(R.id.tab_mouse);
        mMouseView.setVisibility(View.GONE);
        mMouseView.initialize(mActivity);

        // Setup FileBrowser
        mFileBrowserView = (TabFileBrowserView) findViewById(R.id.tab_file_browser);
        mFileBrowserView.setVisibility(View.GONE);
        mFileBrowserView.initializeForSources(mActivity);

        // Setup Favorites
        mFavoritesView = (TabFileBrowserView) findViewById(R.id.tab_favorites);
        mFavoritesView.setVisibility(View.GONE);
        mFavoritesView.initializeForFavorites(mActivity);

        // Setup Playlists
        mPlaylistsView = (PhoneUCPlaylistView) findViewById(R.id.tab_playlists);
        mPlaylistsView.setVisibility(View.GONE);
        mPlaylistsView.initialize(mActivity);

        // The main view is visible at start, so it is the first return target.
        mActiveView = mTabUCView;

        // Восстанавливаем последнее состояние
        String lastIp = aActivity.getIPInPreference();

        // An empty stored value means nothing was saved, and the settings view keeps its current
        // list.
        if (!lastIp.equalsIgnoreCase("")) {
            // The list is set first because the refresh it triggers picks a default selection; the
            // stored current device IP then overrides that pick.
            mSettingsView.setDuneDevices(IpContainter.restoreFromXML(lastIp));
            mSettingsView.setSelectedIP(aActivity.getCurrentDeviceIP());
        }
    }

    // === OnChangeListenear ===============================================
    public void onClick(TabTabsView.ButtonPressed aType) {
        switch (aType) {
            case Setting:

                // Setting
                if (mSettingsView.getVisibility() != View.VISIBLE) {
                    showTabView(mSettingsView);
                }
                break;

            case FileBrowser:

                if (mFileBrowserView.getVisibility() != View.VISIBLE && Action.prepareToAction()) {
                    showTabView(mFileBrowserView);
                }
                break;

            case Favorites:

                if (mFavoritesView.getVisibility() != View.VISIBLE && Action.prepareToAction()) {
                    showTabView(mFavoritesView);
                }
                break;

            case Main:

                // Pressing Main while the main view is showing brings back its main screen instead
                // of switching views.
                if (mTabUCView.getVisibility() == View.VISIBLE) {
                    mTabUCView.showMain();

                } else {
                    showTabView(mTabUCView);
                }
                break;
            case Gesture:

                // Gesture shows the gesture screen only when the main view is already visible;
                // from another tab the first press just brings back the main view.
                if (mTabUCView.getVisibility() == View.VISIBLE)
                    mTabUCView.showGesture();
                else
                    showTabView(mTabUCView);
                break;
            case Mouse:

                if (mMouseView.getVisibility() != View.VISIBLE && Action.prepareToAction()) {
                    showTabView(mMouseView);
                }

                break;

            case Playlists:

                if (mPlaylistsView.getVisibility() != View.VISIBLE && Action.prepareToAction()) {
                    showTabView(mPlaylistsView);
                }
                break;
        }
    }

    // === Private =========================================================
    private void showTabView(View aView) {

        // Each branch shows the requested view and hides the other five, so only that one stays
        // visible.
        if (aView == mTabUCView) {
            mActiveView = mTabUCView;
            mTabUCView.show();
            mSettingsView.hide();
            mFileBrowserView.hide();
            mFavoritesView.hide();
            mPlaylistsView.hide();
            mMouseView.hide();
        }

        if (aView == mFileBrowserView) {
            mActiveView = mFileBrowserView;
            mFileBrowserView.show();
            mFavoritesView.hide();
            mSettingsView.hide();
            mTabUCView.hide();
            mPlaylistsView.hide();
            mMouseView.hide();
        }

        if (aView == mFavoritesView) {
            mActiveView = mFavoritesView;
            mFavoritesView.show();
            mFileBrowserView.hide();
            mSettingsView.hide();
            mTabUCView.hide();
            mPlaylistsView.hide();
            mMouseView.hide();
        }

        if (aView == mPlaylistsView) {
            mActiveView = mPlaylistsView;
            mPlaylistsView.show();
            mSettingsView.hide();
            mTabUCView.hide();
            mFileBrowserView.hide();
            mFavoritesView.hide();
            mMouseView.hide();
        }

        if (aView == mSettingsView) {
            // Before settings opens, records the visible view so hideTabView can return to it;
            // when neither main nor mouse is visible, the file browser is used.
            if (mTabUCView.getVisibility() == View.VISIBLE)
                mActiveView = mTabUCView;
            else if (mMouseView.getVisibility() == View.VISIBLE)
                mActiveView = mMouseView;
            else
                mActiveView = mFileBrowserView;

            mSettingsView.show();
            mTabUCView.hide();
            mFileBrowserView.hide();
            mFavoritesView.hide();
            mPlaylistsView.hide();
            mMouseView.hide();
        }

        if (aView == mMouseView) {
            mActiveView = mMouseView;
            mPlaylistsView.hide();
            mSettingsView.hide();
            mTabUCView.hide();
            mFileBrowserView.hide();
            mFavoritesView.hide();
            mMouseView.show();
        }
    }

    private void hideTabView(View aView) {

        // This method never hides the main view.
        if (aView == mTabUCView)
            return;

        // Closing any secondary content view falls back to the main view.
        if (aView == mFileBrowserView || aView == mFavoritesView || aView == mPlaylistsView || aView == mMouseView) {
            mActiveView = mTabUCView;
            mFileBrowserView.hide();
            mFavoritesView.hide();
            mPlaylistsView.hide();
            mMouseView.hide();
            mTabUCView.show();
        }

        if (aView == mSettingsView) {
            // Leaving settings brings back the view saved in mActiveView, with the file browser as
            // the default.
            if (mActiveView == mTabUCView)
                mTabUCView.show();
            else if (mActiveView == mMouseView)
                mMouseView.show();
            else
                mFileBrowserView.show(false);

            ((IPhoneUserControlView) aView).hide();
        }
    }

    // ========== get  set ================= //
    // === get IP =====================
    public String getSelectedIP() {
        // Device selection state lives in the settings view; these accessors only forward to it.
        return mSettingsView.getSelectedIP();
    }

    public void setSelectedIP(String ip) {
        mSettingsView.setSelectedIP(ip);
    }

    public String getIp() {
        return mSettingsView.getIp();
    }

    public ArrayList<IpContainter> getAllDuneDevices() {
        return mSettingsView.getAllDuneDevices();
    }

    public void setDuneDevices(ArrayList<IpContainter> ipContainers) {
        mSettingsView.setDuneDevices(ipContainers);
    }

    public void noDeviceIP() {
        // Asks the tab bar to switch to its settings tab, where a device can be added or chosen.
        mTabs.showSetting();
    }
}
