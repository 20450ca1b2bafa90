/*
 * Provides a bar of image-button tabs and reports which tab the user picks. After inflation,
 * initialize must run before any click: it finds the buttons among this layout's children, hides
 * the main button and marks Main as the active tab. Most tab clicks go through handleAction, which
 * tracks the active tab in mActiveTab, swaps the main and gesture buttons and notifies the
 * optional listener. The keyboard button instead passes this view to the keyboard client as a
 * Runnable, whose run() restores the normal keyboard icon.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.R;
import dune.remoteControl.client.keyboard.KeyboardClient;
import dune.remoteControl.utils.net.Action;

public class TabTabsView extends LinearLayout implements Runnable
{
	private DuneHD_RC mActivity;
	/**
	 * Stays null when only the one-argument initialize is used, and handleAction then skips the
	 * notification.
	 */
	private OnChangeListenear mOnClick;

	enum ButtonPressed
	{
		Setting,
		FileBrowser,
		Favorites,
		Main,
		Gesture,
		Mouse,
		Keyboard,
		Playlists
	}

	/**
	 * Only Main and Gesture affect button visibility; see handleAction.
	 */
	private ButtonPressed mActiveTab;

	private ImageButton mSettingButton;
	private ImageButton mMainButton;
	private ImageButton mGestureButton;
	private ImageButton mMouseButton;
	private ImageButton mKeyboardButton;
	private ImageButton mFileBrowserButton;
	private ImageButton mFavoritesButton;
	private ImageButton mPlaylists;

	public TabTabsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void initialize(DuneHD_RC activity, OnChangeListenear onClick)
	{
		mOnClick = onClick;
		initialize(activity);
	}

	public void initialize(DuneHD_RC activity)
	{
		mActivity = activity;

		mSettingButton = (ImageButton) findViewById(R.id.tab_tabs_setting);
		mMainButton = (ImageButton) findViewById(R.id.tab_tabs_main);
		mGestureButton = (ImageButton) findViewById(R.id.tab_tabs_gesture);
		mMouseButton = (ImageButton) findViewById(R.id.tab_tabs_mouse);
		mKeyboardButton = (ImageButton) findViewById(R.id.tab_tabs_keyboard);
		mFileBrowserButton = (ImageButton) findViewById(R.id.tab_tabs_file_browser);
		mFavoritesButton = (ImageButton) findViewById(R.id.tab_tabs_favorites);
		mPlaylists = (ImageButton) findViewById(R.id.tab_tabs_playlists);

		// Main starts active, so its own button is hidden and the gesture button stays visible.
		mMainButton.setVisibility(GONE);
		mActiveTab = ButtonPressed.Main;

		mMainButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleAction(ButtonPressed.Main);
				mActiveTab = ButtonPressed.Main;
			}
		});

		mGestureButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleAction(ButtonPressed.Gesture);
				mActiveTab = ButtonPressed.Gesture;
			}
		});

		mMouseButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleAction(ButtonPressed.Mouse);
				mActiveTab = ButtonPressed.Mouse;
			}
		});

		// The inner listener's this is the listener, so the view is captured here to be passed as
		// both a view and a Runnable.
		TabTabsView view = this;
		mKeyboardButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Skips the keyboard check when prepareToAction returns false; this tab never
				// changes mActiveTab or notifies the listener.
				if (Action.prepareToAction())
					KeyboardClient.sharedKeyboardClient().checkKeyboard(view, view, mKeyboardButton, mActivity, R.drawable.tabs_icon_keyboard_alert, false);
			}
		});

		mFileBrowserButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleAction(ButtonPressed.FileBrowser);
				mActiveTab = ButtonPressed.FileBrowser;
			}
		});

		mFavoritesButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleAction(ButtonPressed.Favorites);
				mActiveTab = ButtonPressed.Favorites;
			}
		});

		mPlaylists.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleAction(ButtonPressed.Playlists);
				mActiveTab = ButtonPressed.Playlists;
			}
		});

		mSettingButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleAction(ButtonPressed.Setting);
				mActiveTab = ButtonPressed.Setting;
			}
		});

	}

	/**
	 * Only a switch between Main and Gesture swaps visibility: the pressed one is hidden and the
	 * other shown. With Main active, pressing Gesture shows the main button and hides the gesture
	 * button. With Mouse active, pressing Gesture leaves both buttons as they are.
	 */
	private void handleAction(ButtonPressed button)
	{
		boolean change = (button == ButtonPressed.Main) || (button == ButtonPressed.Gesture);
		if (change)
		{
			change = (mActiveTab == ButtonPressed.Main) || (mActiveTab == ButtonPressed.Gesture);
			if (change)
			{
				mMainButton.setVisibility(button == ButtonPressed.Main ? View.GONE : View.VISIBLE);
				mGestureButton.setVisibility(button != ButtonPressed.Gesture ? View.VISIBLE : View.GONE);
			}
		}

		mActiveTab = button;
		if (mOnClick != null)
			mOnClick.onClick(button);
	}

	/**
	 * Switches to the settings tab from code, with the same effects as tapping the settings
	 * button.
	 */
	public void showSetting()
	{
		handleAction(ButtonPressed.Setting);
		mActiveTab = ButtonPressed.Setting;
	}

	@Override
	public void run()
	{
		mKeyboardButton.setImageResource(R.drawable.button_tab_tabs_keyboard);
	}

	interface OnChangeListenear
	{
		void onClick(ButtonPressed button);
	}
}
