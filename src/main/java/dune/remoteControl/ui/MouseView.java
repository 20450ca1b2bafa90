/*
 * Turns finger drags on a touch area and presses of two on-screen buttons into relative mouse
 * steps, sent through the shared MouseTcpClient. A gyroscope mode can replace this, and in that
 * mode touch movement is ignored. initialize wires the listeners and starts in touch mode. show
 * runs an AsyncTask that checks the network and plugin and activates the client, and hide
 * deactivates it. Touch callbacks keep the last finger position and the latest scaled step, which
 * clicks and button presses resend with the button states. Connection callbacks toggle a
 * no-connection image, most of them through runOnUiThread.
 */
package dune.remoteControl.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.R;
import dune.remoteControl.broadcast.WiFiBroadcast;
import dune.remoteControl.broadcast.WiFiStateListener;
import dune.remoteControl.client.commandSender.CommandSender;
import dune.remoteControl.tcp.MouseTcpClient;
import dune.remoteControl.ui.input.Gyro;
import dune.remoteControl.utils.Utils;
import dune.remoteControl.utils.net.OldVersionListener;
import dune.remoteControl.utils.net.PluginStatusListener;
import dune.remoteControl.utils.net.Update;

public class MouseView extends UCView implements IPhoneUserControlView, MouseTcpClient.OnTcpConnectionListener, MouseTouchArea.OnMouseTouchListener, WiFiStateListener, PluginStatusListener {
	
	private static final String TAG = MouseView.class.getSimpleName();
	
	/**
	 * Multiplier for raw pixel deltas: a 5-pixel drag becomes a 10-unit step.
	 */
	private final int MOUSE_ENHANCER = 2;

	private MouseTouchArea mMouseTouchArea;
	private MouseScrollArea mMouseScrollArea;
	private ImageButton mLeftButton;
	private ImageButton mRightButton;
	/**
	 * Static, so one mode value is shared by all instances of this class; onResume rebuilds it
	 * from the gyro radio button.
	 */
	private static boolean mIsGyroscopeMode;
	private Gyro gyroscope;
	private ImageView mConnectionProblemsImage;
	/**
	 * Set when a phone connection check activates the client, and cleared on hide and on
	 * disconnect. While it is set and the IP is unchanged, show does not activate the client
	 * again.
	 */
	private boolean mIsTurnedOn;
	private static int ConnectionCounter = 0;
	
	/**
	 * Finger position from the previous touch event; onTouchMove subtracts it to get the step.
	 */
	private float mLastPositionX = 0;
	private float mLastPositionY = 0;
	/**
	 * Latest scaled step, resent with click and button events and reset to zero on touch down and
	 * up.
	 */
	private float mCurrentOffsetX = 0;
	private float mCurrentOffsetY = 0;
	
	public MouseView(Context aContext, AttributeSet aAttributeSet) {
		super(aContext, aAttributeSet);
	}
	
	/**
	 * Order matters: the views must be looked up and gyroscope created before onMouse calls stop
	 * on it, and before any callback touches them.
	 */
	public void initialize(DuneHD_RC aActivity) {
		super.initialize(aActivity);
		
		assignNetworkInfoListener();
		assignHTTPListener();
		initRadioGroup();
		initMouseButtons();
		initConnectionImage();
		initMouseTouchArea();
		initAreaButtons();
		gyroscope = new Gyro();
		onMouse();
		
		MouseTcpClient.sharedMouseTcpClient().setStatusListener(this);
	}
	
	public void onMouse() {
		// Stops the gyroscope whatever the current mode, then leaves touch mode active.
		gyroscope.stop();
		mIsGyroscopeMode = false;
	}
	
	public void onGyro() {		
		// Starts the gyroscope only on the switch into gyro mode, so repeated taps do not start it
		// twice.
		if (!mIsGyroscopeMode) {
			gyroscope.start();
		}		
		mIsGyroscopeMode = true;
	}
	
	@Override
	public void hide() {		
		setVisibility(GONE);
		
		// Clearing mIsTurnedOn makes the next show activate the client again.
		MouseTcpClient.sharedMouseTcpClient().deactivate();
		mIsTurnedOn = false;
		
		if (mIsGyroscopeMode) {
			gyroscope.stop();
		}
		
		Log.e(TAG, "onHide, should be deactived");
	}
	
	@Override
	public void show() {		
		setVisibility(VISIBLE);
		
		// Each show builds and runs a new connection task, which replaces the one held in task.
		initializeConnection();
		
		if (mIsGyroscopeMode) {			
			gyroscope.start();
		}
		
		Log.e(TAG, "onShow");
	}	
	
	/**
	 * Starts a drag: the finger position becomes the reference and the step is cleared, so a tap
	 * without movement sends zero offsets.
	 */
	@Override
	public void onTouchDown(MotionEvent aEvent) {
		if (!mIsGyroscopeMode) {
			mLastPositionX = aEvent.getX();
			mLastPositionY = aEvent.getY();
			mCurrentOffsetX = 0;
			mCurrentOffsetY = 0;
		}
	}
	
	/**
	 * The latest connection task; onConnectionDidFail cancels it on tablets.
	 */
	AsyncTask<Void , Void , Void> task;
	
	@Override
	public void onTouchUp(MotionEvent aEvent) {		
		if (!mIsGyroscopeMode) {
			mLastPositionX = 0;
			mLastPositionY = 0;
			mCurrentOffsetX = 0;
			mCurrentOffsetY = 0;
		}
	}
	
	/**
	 * Example: a last X of 100 and an event X of 103 give (103 - 100) * 2 = 6. When both axes give
	 * zero, nothing is sent, but the reference position is still updated.
	 */
	@Override 
	public void onTouchMove(MotionEvent aEvent) {	
		if (mIsGyroscopeMode) {				
			return;
		}
		
		mCurrentOffsetX = (aEvent.getX() - mLastPositionX) * MOUSE_ENHANCER;
		mCurrentOffsetY = (aEvent.getY() - mLastPositionY) * MOUSE_ENHANCER;
				
		// A step is sent when either axis changed.
		if (mCurrentOffsetX != 0 || mCurrentOffsetY != 0) {
			sendCurrentState();
		}
		
		mLastPositionX = aEvent.getX();
		mLastPositionY = aEvent.getY();
	}
	
	@Override
	public void onClick() {
		// Sends a left press and then a release with the last step, while the right button keeps
		// its current pressed state.
		MouseTcpClient.sharedMouseTcpClient().sendCoordinate((int)mCurrentOffsetX, (int)mCurrentOffsetY, true, false, mRightButton.isPressed());
		MouseTcpClient.sharedMouseTcpClient().sendCoordinate((int)mCurrentOffsetX, (int)mCurrentOffsetY, false, false, mRightButton.isPressed());
	}
	
	@Override
	public void onLongClick() {	
		// A long press becomes a right press and release, while the left button keeps its current
		// state.
		MouseTcpClient.sharedMouseTcpClient().sendCoordinate((int)mCurrentOffsetX, (int)mCurrentOffsetY, mLeftButton.isPressed(), false, true);
		MouseTcpClient.sharedMouseTcpClient().sendCoordinate((int)mCurrentOffsetX, (int)mCurrentOffsetY, mLeftButton.isPressed(), false, false);
	}
	
	@Override
	public void onConnectionDidStart() {
		// Posted through runOnUiThread so the view change runs on the UI thread, whichever thread
		// calls this.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.v("mouse connection", "connection did start");
				mConnectionProblemsImage.setVisibility(VISIBLE);
			}
		});
	}

	@Override
	public void onConnectionDidSuccess() {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.v("mouse connection", "connection did success");
				mConnectionProblemsImage.setVisibility(GONE);
			}
		});
	}
	
	@Override
	public void onConnectionDidFail() {
		mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.v("mouse connection", "connection did fail");
					mConnectionProblemsImage.setVisibility(VISIBLE);				
					// On tablets a failure also cancels a running connection task, and that task's
					// onCancelled closes its progress dialog.
					if (Utils.isTablet() && task != null && !task.isCancelled()) {
						task.cancel(true);
					}
				}
			});
	}
	
	@Override
	public void onDisconnected() {
		// The warning is shown only while this view is visible, but the client is deactivated in
		// every case, so the next show activates it again.
		if(this.getVisibility() == VISIBLE)
		{
			mConnectionProblemsImage.setVisibility(VISIBLE);
		}
		MouseTcpClient.sharedMouseTcpClient().deactivate();
		mIsTurnedOn = false;
	}

	@Override
	public void onConnected() {
		WifiManager wifiMgr = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		// These IPs are only logged; a visible view is reconnected by running hide and then show.
		String ipAddress = Formatter.formatIpAddress(ip);
		
		String currentIp = mActivity.getIp();
		
		String currentIpPreferences = mActivity.getIPInPreference();
		
		Log.e("WIfi", "ipAddress = " + ipAddress + " \n currentIp = " + currentIp + "\n currentIpPreferences = " + currentIpPreferences);
		if(this.getVisibility() == VISIBLE)
		{
			hide();
			show();
		}
	}
	
	@Override
	public void onOldPlugin() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mConnectionProblemsImage.setVisibility(VISIBLE);
			}
		});
	}

	private void assignNetworkInfoListener() {
		WiFiBroadcast.registerListener(this);
	}

	
	private void assignHTTPListener() { MouseTcpClient.sharedMouseTcpClient().setListener(this);}
	
	private void initRadioGroup() {	
		// The mouse button always returns to touch mode. The gyro button enters gyro mode only
		// when the sensor is available; otherwise it shows an alert and re-checks the mouse radio
		// button, so the radio state still matches the mode that onResume reads back.
		findViewById(R.id.button_mouse).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onMouse();								
			}
		});
		
		findViewById(R.id.button_gyro).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(gyroscope.isGyroscopeEnabled())
				{
					onGyro();										
				}
				else
				{					
					Utils.showAlertDialog(mActivity.getResources().getString(R.string.alert_title_attention), mActivity.getResources().getString(R.string.no_gyro));
					((RadioButton)findViewById(R.id.button_mouse)).setChecked(true);
				}
			}
		});


	}	
		
	public void onResume()
	{
		// The gyro radio button decides the mode here, replacing whatever the static flag held.
		mIsGyroscopeMode = ((RadioButton)findViewById(R.id.button_gyro)).isChecked();		
		Log.e("MouseView", "onResume = " + mIsGyroscopeMode);
		if(mIsGyroscopeMode)
		{
			gyroscope.start();
		}
	}
	public void onPause()
	{
		Log.e("MouseView", "onPause = " + mIsGyroscopeMode);
		// Only stops the sensor; the mode flag is left as it is.
		if(mIsGyroscopeMode)
		{
			gyroscope.stop();			
		}
	}
	
	private void initMouseButtons() {
		
		mLeftButton = (ImageButton)findViewById(R.id.phone_mouse_left_button);
		mRightButton = (ImageButton)findViewById(R.id.phone_mouse_right_button);
		
		// One listener serves both buttons: down sends the button as pressed, and up or cancel
		// sends it as released. Returning false leaves the event to the button, so its own pressed
		// state still updates, and other sends read that state through isPressed.
		OnTouchListener tl = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					onButtonDidPress((ImageButton)v);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					onButtonDidPressUp((ImageButton)v);
					break;
				default:
					break;
				}
				return false;
			}
		};
		
		mLeftButton.setOnTouchListener(tl);
		mRightButton.setOnTouchListener(tl);
	}
	
	private void initConnectionImage() {
		mConnectionProblemsImage = (ImageView)findViewById(R.id.mouse_no_connection_image);
	}
	
	private void initMouseTouchArea() {
		mMouseTouchArea	= (MouseTouchArea)findViewById(R.id.mouse_touch_area);
		mMouseTouchArea.initialize(this);
		
		mMouseScrollArea = (MouseScrollArea)findViewById(R.id.mouse_scroll_area);
		// The scroll area gets the activity rather than this view, so its events do not pass
		// through this class.
		mMouseScrollArea.initialize(mActivity);
	}
	
	private void initAreaButtons() {		
		// Clicks on these four buttons go to this view's own View.OnClickListener implementation.
		findViewById(R.id.phone_mouse_info_button).setOnClickListener(this);
		findViewById(R.id.phone_mouse_popup_menu_button).setOnClickListener(this);
		findViewById(R.id.phone_mouse_top_menu_button).setOnClickListener(this);
		findViewById(R.id.phone_mouse_return_button).setOnClickListener(this);
	}
	
	private void onButtonDidPress(ImageButton aSender) {
		// Runs on ACTION_DOWN before the button has handled the event, so isPressed is not yet
		// true; the pressed button is therefore forced to true, while the other button keeps its
		// current state.
		MouseTcpClient.sharedMouseTcpClient().sendCoordinate((int)mCurrentOffsetX, (int)mCurrentOffsetY, aSender == mLeftButton ? true :  mLeftButton.isPressed(), false, aSender == mRightButton ? true : mRightButton.isPressed());
	}
	
	private void onButtonDidPressUp(ImageButton aSender) {
		// Mirrors the press: on up, isPressed is still true, so the released button is forced to
		// false.
		MouseTcpClient.sharedMouseTcpClient().sendCoordinate((int)mCurrentOffsetX, (int)mCurrentOffsetY, aSender == mLeftButton ? false : mLeftButton.isPressed(), false, aSender == mRightButton ? false : mRightButton.isPressed());
	}
	/**
	 * Static tablet gate shared by all instances. At 0, activate runs and the counter becomes 1,
	 * and a successful onPostExecute brings it back to 0. If the connection failed, it stays at 1,
	 * so the next show only decrements it, and the show after that activates again.
	 */
	private static int counter=0;
	

	private void initializeConnection() {		
		// Built on the calling thread, which must be the UI thread, since onPreExecute shows this
		// dialog.
		final ProgressDialog dialog = new ProgressDialog(mActivity);
		dialog.setMessage(mActivity.getResources().getString(R.string.downloading_progress_dialog_title));			
		
		task = new AsyncTask<Void , Void , Void>() {
			
			@Override
			protected void onPreExecute() {				
				dialog.show();
				mConnectionProblemsImage.setVisibility(VISIBLE);
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... params) {															
				Log.e(TAG, "checkConnectionAndStreamsAfterConnect, should be deactived");
				// The blocking client checks run here, off the UI thread. The only view change in
				// this method is posted through runOnUiThread.
				MouseTcpClient.sharedMouseTcpClient().checkConnectionAndStreamsAfterConnect();
				
				Log.e(TAG, "checkNetworkAndPluginStatus, should be deactived");
				MouseTcpClient.sharedMouseTcpClient().checkNetworkAndPluginStatus();
				
				// Defaults to changed, so a null IP on either side counts as changed and forces
				// activation on phones.
				boolean isIpChanged = true;
				Log.e(TAG, "MouseTcpClient.sharedMouseTcpClient().getCurrentIp() = "
						+ MouseTcpClient.sharedMouseTcpClient().getCurrentIp()
						+ "\n Utils.getCurrentDuneIp() = "
						+ Utils.getCurrentDuneIp());
				if ((MouseTcpClient.sharedMouseTcpClient().getCurrentIp() != null)
						&& (Utils.getCurrentDuneIp() != null)) {
					if (MouseTcpClient.sharedMouseTcpClient().getCurrentIp().equalsIgnoreCase(Utils.getCurrentDuneIp())) {
						isIpChanged = false;

					} else {
						isIpChanged = true;
					}
				}
				
				Log.e(TAG, "isIpChanged = " + isIpChanged);
				final boolean isTcpClientConnected = MouseTcpClient.sharedMouseTcpClient().isConnected();
				Log.e(TAG, "isTcpClientConnected = " + isTcpClientConnected);

				
				// Tablets are gated by counter; phones activate when the client is not turned on
				// or the IP differs.
				if (Utils.isTablet()) {
					if (counter < 1) {
						MouseTcpClient.sharedMouseTcpClient().activate();
						counter++;
					} else {
						counter--;
					}
				} else if((!mIsTurnedOn) || (isIpChanged)) {
					mIsTurnedOn = true;
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mConnectionProblemsImage.setVisibility(isTcpClientConnected ? GONE : VISIBLE);
						}
					});
					MouseTcpClient.sharedMouseTcpClient().activate();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {	
				// Runs on the UI thread. A missing connection shows the warning and checks for a
				// plugin reboot; a live one runs the first-launch check and decrements the shared
				// counter.
				dialog.dismiss();
				Log.e(TAG, "Post execute isTcpClientConnected =" + MouseTcpClient.sharedMouseTcpClient().isConnected());
				if (!MouseTcpClient.sharedMouseTcpClient().isConnected()) {
					onOldPlugin();
					MouseTcpClient.sharedMouseTcpClient().checkForPluginReboot(CommandSender.sharedCommandSender().getRemoteControlPluginStatus());							
				} else {
					Update.onNewVersionFirstLounch(new OldVersionListener() {
						
						@Override
						public void onFirstLounchAfterOldVersion() {
							MouseTcpClient.sharedMouseTcpClient().showRebootMessage();
						}
					}, mActivity);
					
					counter--;
				}

				super.onPostExecute(result);
			}

			// A cancelled task gets no onPostExecute, so its dialog is closed here.
			@Override
			protected void onCancelled() {
				dialog.dismiss();
			}
		};
		// Cancelling the progress dialog cancels the task with interruption, and onCancelled then
		// dismisses the dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {					
					@Override
					public void onCancel(DialogInterface dialog) {
						task.cancel(true);									
					}
				});				
		task.execute();							
	}
	
	private void sendCurrentState() {
		// Sends the stored step with both buttons' current states; the fourth argument is false in
		// every call in this class.
		MouseTcpClient.sharedMouseTcpClient().sendCoordinate((int)mCurrentOffsetX, (int)mCurrentOffsetY, mLeftButton.isPressed(), false, mRightButton.isPressed());
	}	
}
