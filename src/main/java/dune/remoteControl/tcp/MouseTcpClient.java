/*
 * Keeps one shared TCP connection to the selected device's mouse port and sends pointer packets
 * over it, recovering from failures by querying the remote-control plugin's status through
 * CommandSender. activate connects on port 7777, or reconnects when the device IP has changed.
 * sendCoordinate and sendCircleOffset then build SBINI packets and write them only while the
 * client is connected and activated. A failed first connect runs checkNetworkAndPluginStatus,
 * whose result picks a dialog, a quick message, a reconnect or a stop. A failed reconnect retries
 * every RECONNECT_INTERVAL ms on a timer while the client stays activated.
 */
package dune.remoteControl.tcp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.R;
import dune.remoteControl.client.commandSender.CommandSender;
import dune.remoteControl.client.commandSender.commandResult.CommandResult;
import dune.remoteControl.client.commandSender.commandResult.PluginStatusCommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;
import dune.remoteControl.client.commandSender.commandResult.enums.PluginStatusType;
import dune.remoteControl.utils.Utils;
import dune.remoteControl.utils.net.OldVersionListener;
import dune.remoteControl.utils.net.PluginStatusListener;
import dune.remoteControl.utils.net.TcpClientState;
import dune.remoteControl.utils.net.Update;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MouseTcpClient extends TcpClient {
    
    /**
     * -1 marks that a guarded dialog is not on screen. dialogShowing and dialogNoConnection are
     * set to 1 when their dialog is shown and reset by its OK button, so each of those two dialogs
     * appears at most once at a time.
     */
    private static int DIALOG_NOT_SHOWN = -1;
    private static int dialogShowing = DIALOG_NOT_SHOWN;
    private static int dialogNoConnection = DIALOG_NOT_SHOWN;
    
    /**
     * Receives onOldPlugin when the plugin status command fails; may be null, and every call
     * checks for that.
     */
    private PluginStatusListener listener;
    
    /**
     * Fired from connect and checkConnectionAndStreamsAfterConnect. Start fires before each
     * attempt that passes the IP and network check, and success fires once the socket connects.
     * Fail fires on a failed first connect, or when that check fails on a non-reconnect call;
     * failed reconnects never fire it.
     */
    public static interface OnTcpConnectionListener {
        public abstract void onConnectionDidStart();
        public abstract void onConnectionDidSuccess();
        public abstract void onConnectionDidFail();
    };

    
    /**
     * Holder idiom: the instance is created the first time sharedMouseTcpClient runs, and class
     * initialization makes that creation happen exactly once, even across threads.
     */
    private static class TcpClientHolder { 
        private static final MouseTcpClient instance = new MouseTcpClient();
    }

    /**
     * Captures the activity from Utils at creation, so the singleton uses that same activity for
     * resources and dialogs from then on.
     */
    private MouseTcpClient ()
    {
        mActivity = Utils.getActivity();
    }

    public static MouseTcpClient sharedMouseTcpClient()
    {
        return TcpClientHolder.instance;
    }

    public void setStatusListener (PluginStatusListener aListener) {
        listener = aListener;
    }

    public String getCurrentIp ()
    {
        return mCurrentIp;
    }

    public boolean isConnected () {
        return mStatus == TcpClientState.connected;
    }

    public TcpClientState getStatus ()
    {
        return mStatus;
    }

    public void activate ()
    {
        activate(true);
    }

    /**
     * Marks the client active and clears the pending-reboot flag before acting on the state.
     * Disconnected starts a first connect. Connected with aFullActivation compares the selected IP
     * with the one the socket was opened for and, if they differ (case ignored), tears down and
     * connects afresh. Any waiting state changes nothing.
     */
    public void activate (boolean aFullActivation)
    {
        mIsActivated = true;
        mIsRebootNeededForNewPlugin = false;
        Log.e("mTcp","mStatus = "+mStatus);

        switch (mStatus)
        {
        case disconnected:
            connect();
            break;
        case connected:
            if (aFullActivation)
            {
                if (!Utils.getCurrentDuneIp().equalsIgnoreCase(mCurrentIp))
                {
                    Log.v("mouse tcp client", "IP was changed!");
                    disconnect();
                    mStatus = TcpClientState.disconnected;
                    connect();
                }
            }
            break;
        default:
        	break;
        }
    }

    /**
     * With mIsActivated false, sends are dropped, and a failed attempt ends in disconnected
     * instead of scheduling another retry.
     */
    public void deactivate ()
    {
        mIsActivated = false;
        mStatus = TcpClientState.disconnected;
        disconnect();
    }

    /**
     * Sends one pointer update only when the client is both connected and activated; otherwise the
     * call is silently dropped. The packet holds four integer sub-packets in fixed order: plugin
     * API version, x, y and button mask, each tagged with a command id read from integer
     * resources.
     */
    public void sendCoordinate (int aX, int aY, boolean aLeftButton, boolean aMiddleButton, boolean aRightButton)
    {
        if (mStatus != TcpClientState.connected) {
            return;
        }

        if (!mIsActivated) {
            return;
        }

        SBINIIntegerDataPacket apiVersion = new SBINIIntegerDataPacket(Utils.getRemoteControlPluginApiVersion(),
                                                                       mActivity.getResources().getInteger(R.integer.SBINI_COMMAND_API_VERSION));
        SBINIIntegerDataPacket x = new SBINIIntegerDataPacket(aX, mActivity.getResources().getInteger(R.integer.SBINI_COMMAND_MOUSE_X_OFFSET));
        SBINIIntegerDataPacket y = new SBINIIntegerDataPacket(aY, mActivity.getResources().getInteger(R.integer.SBINI_COMMAND_MOUSE_Y_OFFSET));

        // Button state bit flags
        int leftValue = aLeftButton ? 0x40 : 0;
        int middleValue = aMiddleButton ? 0x20 : 0;
        int rightValue = aRightButton ? 0x10 : 0;

        // The flags are OR-ed together: left and right held give 0x40 | 0x10 = 0x50, and no
        // buttons give 0.
        SBINIIntegerDataPacket buttonsState = new SBINIIntegerDataPacket(leftValue | middleValue | rightValue,
                                                                         mActivity.getResources().getInteger(R.integer.SBINI_COMMAND_MOUSE_BUTTONS_STATE));

        ArrayList<SBINIDataPacket> array = new ArrayList<SBINIDataPacket>();
        array.add(apiVersion);
        array.add(x);
        array.add(y);
        array.add(buttonsState);

        SBINIPacket wholePacket = new SBINIPacket(array);

        // The whole backing array of the assembled packet buffer is written in one call.
        super.writeToServer(wholePacket.data.array());
    }

    /**
     * Uses the same guards and API-version header as sendCoordinate, but the packet carries only
     * the API version and the circle offset.
     */
    public void sendCircleOffset (int aOffset)
    {
        if (mStatus != TcpClientState.connected) {
            return;
        }

        if (!mIsActivated) {
            return;
        }

        SBINIIntegerDataPacket apiVersion = new SBINIIntegerDataPacket(Utils.getRemoteControlPluginApiVersion(),
                                                                       mActivity.getResources().getInteger(R.integer.SBINI_COMMAND_API_VERSION));
        SBINIIntegerDataPacket offset = new SBINIIntegerDataPacket(aOffset, mActivity.getResources().getInteger(R.integer.SBINI_COMMAND_MOUSE_CIRCLE_OFFSET));

        ArrayList<SBINIDataPacket> array = new ArrayList<SBINIDataPacket>();
        array.add(apiVersion);
        array.add(offset);

        SBINIPacket wholePacket = new SBINIPacket(array);

        super.writeToServer(wholePacket.data.array());
    }

    public void setListener (OnTcpConnectionListener aListener)
    {
        mListener = aListener;
    }

    private void connect ()
    {
        connect(false);
    }

    /**
     * A reconnect differs from a first connect in two ways: a failed IP or network check returns
     * silently, and a failed connect schedules a timed retry instead of a status check.
     */
    public void reconnect ()
    {
        connect(true);
    }

    /**
     * mCurrentIp is stored before the socket is opened, so activate can later detect an IP change.
     * The state is set to a waiting value first, so checkConnectionAndStreamsAfterConnect can tell
     * a failed first connect from a failed reconnect.
     */
    public void connect (boolean aIsReconnect)
    {
        // When the selected IP or the network is disabled, no socket is opened. Only a first
        // connect reports failure and runs the status check; a reconnect returns and leaves
        // mStatus as it was.
        if (!Utils.isCurrentIpEnabled() || !Utils.isNetworkEnabled())
        {
            if (!aIsReconnect)
            {
                if (mListener != null)
                    mListener.onConnectionDidFail();

                checkNetworkAndPluginStatus();
            }

            return;
        }

        Log.v("mouse tcp client", "try to " + (aIsReconnect ? "reconnect" : "connect") + "...");

        if (mListener != null)
            mListener.onConnectionDidStart();

        mStatus = aIsReconnect ? TcpClientState.waitingForReconnection : TcpClientState.waitingForConnection;

        mCurrentIp = Utils.getCurrentDuneIp();

        // The state becomes connected only when TcpClient.connect returns true; otherwise it keeps
        // the waiting value set above.
        if (super.connect(Utils.getCurrentDuneIp(), MOUSE_PORT))
            mStatus = TcpClientState.connected;

        checkConnectionAndStreamsAfterConnect();
    }

    /**
     * Dispatches on the state left by connect. Connected reports success. waitingForConnection
     * reports failure and, if still activated, runs the full status check; otherwise it drops to
     * disconnected. waitingForReconnection schedules a retry after RECONNECT_INTERVAL while
     * activated, else drops to disconnected. Other states only hide the progress dialog.
     */
    public void checkConnectionAndStreamsAfterConnect()
    {
    	hideProgressDialog();
        if (mStatus == TcpClientState.connected)
        {
            Log.v("mouse tcp client", "connection success");
            if (mListener != null) {
                mListener.onConnectionDidSuccess();
            }
        }
        else if (mStatus == TcpClientState.waitingForConnection) {
            Log.e("MouseTcp", "Connection not success wair for conn");

            if (mListener != null) {
                mListener.onConnectionDidFail();
            }

            if (mIsActivated) {
                checkNetworkAndPluginStatus();
            }
            else {
                mStatus = TcpClientState.disconnected;
            }
        }
        else if (mStatus == TcpClientState.waitingForReconnection)
        {
            Log.e("MouseTcp", "Connection not success wair for reconn");
            if (mIsActivated)
            {
                // A one-shot timer runs the retry, since this branch also runs on worker threads
                // that have no Looper.
                final Timer timer = new Timer();
                timer.schedule (new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling inside the task ends this Timer after its single run; each
                        // retry creates its own Timer.
                        timer.cancel();

                        // The plugin status is fetched on every retry, but it is examined only
                        // when an old plugin has flagged a reboot as needed.
                        CommandResult result = CommandSender.sharedCommandSender().getRemoteControlPluginStatus();

                        if (mIsRebootNeededForNewPlugin) {
                            checkForPluginReboot(result);
                        }

                        // reconnect goes through connect(true) again, so a failing device is
                        // retried about every 4 s until it connects or a failure finds the client
                        // deactivated.
                        reconnect();
                    }
                }, RECONNECT_INTERVAL);
            }
            else
            {
                mStatus = TcpClientState.disconnected;
            }
        }
    }

    /**
     * Shows the reboot prompt only when the plugin answered with valid XML reporting the same API
     * version as the app. The flag is cleared only in that case, so other answers keep it set for
     * the next retry.
     */
    public void checkForPluginReboot (CommandResult aResult)
    {
        if ((aResult.resultType == CommandResultType.correctXmlResponse) &&
            (aResult.apiVersion == Utils.getRemoteControlPluginApiVersion()))
        {
            // On tablets the prompt waits for Update.onNewVersionFirstLounch to call back through
            // the listener; elsewhere it is shown at once.
            if (Utils.isTablet()) {
        	Update.onNewVersionFirstLounch(new OldVersionListener() {

    			@Override
    			public void onFirstLounchAfterOldVersion() {
    				sharedMouseTcpClient().showRebootMessage();
    			}
    		},mActivity);

        } else {
        	showRebootMessage();
        }
            mIsRebootNeededForNewPlugin = false;
        }
    }

    public void checkNetworkAndPluginStatus()
    {
        checkNetworkAndPluginStatus(true);
    }

    
    /**
     * Queries the plugin status and reacts to it. A failed command is handled as an old plugin: a
     * modal message, the reboot flag set, Update and the status listener notified, and with
     * fullCheck a fresh reconnect. Otherwise only fullCheck acts on the result type; without it,
     * mStatus stays waitingForPluginStatus.
     */
    public void checkNetworkAndPluginStatus(boolean fullCheck)
    {
        mStatus = TcpClientState.waitingForPluginStatus;

    	Log.e("MouseTcp","fullCheck = "+fullCheck);
	       CommandResult result = CommandSender.sharedCommandSender().getRemoteControlPluginStatus();
	       
		   hideProgressDialog();
		   if (result.commandStatus == CommandStatusType.commandStatusFailed) {
			 
			   Log.e("MouseTcp","onBad command (old plugin)");
	    	
	       mActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            String message = mActivity.getResources().getString(R.string.rc_plugin_elder_then_application);
	            AlertDialog errorDialog =  showModalMessage(message,true);
	            if (errorDialog.isShowing()) {
	            	Log.e("MouseTCP","dialog allready exists");
	            } else {
	            	 errorDialog.show();
	            }
	            }
	        });
           
	       // With this set, later reconnect timers call checkForPluginReboot on their status
	       // results.
	       mIsRebootNeededForNewPlugin = true;
	       Update.onOldVersionCheked(mActivity);
	       if(listener!=null) listener.onOldPlugin();
	       if (fullCheck) {
	    	   Log.e("MouseTcp","onBad command (old plugin) discon - recon");
			   disconnect();
			   mStatus = TcpClientState.disconnected;
			   reconnect();
		   }
		}
		   else {
		    if (fullCheck) {
		    		
	    	Log.e("MouseTcp","result.resultType = "+result.resultType);
	        switch (result.resultType)
	        {
	            // noNetwork shows the guarded dialog, then starts a reconnect. That reconnect
	            // returns quietly if the network check still fails.
	            case noNetwork:
	            {
	            	mActivity.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	              
	            	final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	            	builder.setMessage(mActivity.getResources().getString(R.string.no_network_alert_message))
	            	       .setTitle(mActivity.getResources().getString(R.string.alert_title_attention))
	            	       .setCancelable(false)
	            	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            	           public void onClick(DialogInterface dialog, int id) {
	            	        	   dialogNoConnection = DIALOG_NOT_SHOWN;
	            	           }
	            	       });
	            	 final AlertDialog alert = builder.create();
	            	 if (DIALOG_NOT_SHOWN ==  dialogNoConnection) {
	           	  		alert.show();
	           	  		dialogNoConnection = 1;
	           	 }
	                    }
	                });
	                mStatus = TcpClientState.disconnected;
	                Log.e("MouseTcp","onNetwork");
					
					reconnect();
	                break;
	            }
	            // noSelectedDevice shows the guarded no-device dialog, lets the activity handle
	            // the missing IP through noDeviceIP, and stops without retrying.
	            case noSelectedDevice:
	            {
	            	
	            	mActivity.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	              
	            	final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	            	builder.setMessage(mActivity.getResources().getString(R.string.no_device_selected_alert_message))
	            	       .setTitle(mActivity.getResources().getString(R.string.alert_title_attention))
	            	       .setCancelable(false)
	            	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            	           public void onClick(DialogInterface dialog, int id) {
	            	        	   dialogShowing = DIALOG_NOT_SHOWN;
	            	           }
	            	       });
	            	 final AlertDialog alert = builder.create();
	            	 if (DIALOG_NOT_SHOWN ==  dialogShowing) {
	           	  		alert.show();
	           	  		dialogShowing = 1;
	           	 }
	                    }
	                });
	            	mActivity.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	              
	                Log.e("MouseTcp","onDeviceIP");
				
	                Log.e("MouseTcp","onSelectedDevice");
	                mActivity.noDeviceIP();
	                    }
	            	});
	               mStatus = TcpClientState.disconnected;
	               break;
	            }
	            // noResponse stops without retrying; the quick message appears only while the
	            // client is activated.
	            case noResponse:
	            {
	                if (mIsActivated) {
	                    mActivity.showQuickMessage(mActivity.getResources().getString(R.string.no_response_alert_message));
	                }
	                mStatus = TcpClientState.disconnected;
	                Log.e("MouseTcp","onResponse");
					

	                break;
	            }
	            // notXmlResponse reports that no plugin answered, then resets the socket and
	            // retries through reconnect.
	            case notXmlResponse:
	            {
	            		mActivity.showQuickMessage(mActivity.getResources().getString(R.string.no_plugin_installed_alert_message));
	            		Log.e("MouseTcp","onNoXmlResponse");
	                    disconnect();
	                    mStatus = TcpClientState.disconnected;
	                    reconnect();
	                break;
	            }
	            case incorrectXmlResponse:
	            case correctXmlResponse:
	            {
	                // Both XML outcomes are cast, so the status query must return a
	                // PluginStatusCommandResult for them.
	                PluginStatusCommandResult pluginResult = (PluginStatusCommandResult) result;

	                Log.e("MouseTcp","pluginResult = "+pluginResult.pluginStatus);
					
	                switch (pluginResult.pluginStatus)
	                {
	                    // Both OK states reset the socket and reconnect; PluginStatusOkFirstTime
	                    // also shows the reboot prompt first.
	                    case pluginStatusOk:
	                    case PluginStatusOkFirstTime:
	                        if (pluginResult.pluginStatus == PluginStatusType.PluginStatusOkFirstTime) {
	                        showRebootMessage();
	                    }
	                

	                    disconnect();
	                    mStatus = TcpClientState.disconnected;
	                	reconnect();
	                    break;
	                    // Setup and run failures each show their own quick message and stop
	                    // without retrying.
	                    case pluginStatusSetupFailed: {
	                        mActivity.showQuickMessage(mActivity.getResources().getString(R.string.remote_control_plugin_setup_failed_alert_message));
	                        mStatus = TcpClientState.disconnected;
	                        break;
	                    }
	                    case pluginStatusRunFailed: {
	                        mActivity.showQuickMessage(mActivity.getResources().getString(R.string.remote_control_plugin_need_to_relaunch_alert_message));
	                        mStatus = TcpClientState.disconnected;
	                        break;
	                    }
	                    default: {
	                        break;
	                    }
	                }
	                break;
	            }
	            default:
	            {
	                break;
	            }
	        }
		    }
		   }
    }

    final int MOUSE_PORT = 7777;

    /**
     * Delay in milliseconds before each reconnect retry, i.e. 4 s.
     */
    final int RECONNECT_INTERVAL = 4000;

    OnTcpConnectionListener mListener = null;
    /**
     * Moves through waitingForConnection, waitingForReconnection or waitingForPluginStatus to
     * connected or disconnected. Every send and activate call decides by it, and it is written
     * from caller and timer threads.
     */
    TcpClientState mStatus = TcpClientState.disconnected;
    Socket mSocket = null;
    String mCurrentIp;

    /**
     * True between activate and deactivate; gates sends and decides whether a failed attempt is
     * retried.
     */
    boolean mIsActivated;
    /**
     * Set when the plugin status command fails. Cleared by activate, or after checkForPluginReboot
     * has handled a matching plugin.
     */
    boolean mIsRebootNeededForNewPlugin = false;

    DuneHD_RC mActivity = null;
    ProgressDialog mProgressDialog;

    private void showProgressDialog() {
    	mProgressDialog  = ProgressDialog.show(mActivity, "", mActivity.getResources().getString(R.string.downloading_progress_dialog_title));
    }

    /**
     * Dismissal is posted to the UI thread, since this runs from connect and the status check,
     * which also run on timer threads.
     */
    private void hideProgressDialog() {
    	if (this.mProgressDialog != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                
        MouseTcpClient.this.mProgressDialog.dismiss();
                }
            });
        this.mProgressDialog = null;
    	}
    }

    /**
     * Static and created on the first showRebootMessage call. Later calls reuse that dialog, and
     * the isShowing check keeps it from being shown twice.
     */
    private static AlertDialog alert;
    /**
     * Runs on the UI thread. Cancel only closes the prompt; Reboot sends the request described
     * below.
     */
    public void showRebootMessage () {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(mActivity.getResources().getString(R.string.dune_device_will_be_rebooted_to_apply_changes))
               .setTitle(mActivity.getResources().getString(R.string.alert_title_attention))
               .setCancelable(false)
               .setNegativeButton(mActivity.getResources().getString(R.string.menu_cancel_button_title), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               })
               .setPositiveButton(mActivity.getResources().getString(R.string.menu_reboot_button_title), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {

                // The reboot is requested by an HTTP GET to the plugin's script on the currently
                // selected device, with a 1000 ms connect timeout, on a worker thread. The
                // response is ignored and failures are only printed.
                final String urlString = "http://" + Utils.getCurrentDuneIp() + "/cgi-bin/plugins/remote-control/reboot.bash";
                new Thread() {
                    @Override
                    public void run() {

                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);

                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpGet get = new HttpGet(urlString);

                try {
                    httpclient.execute(get);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
                    }
                }.start();

               }
           });
        if (alert == null)
            alert = builder.create();
        if (!alert.isShowing())
            alert.show();
            }
        });
    }

    private void showModalMessage (String message)
    {
        Utils.showAlertDialog(mActivity.getResources().getString(R.string.alert_title_attention), message);
    }
    
    /**
     * Returns the dialog from Utils.showAlertDialog so the caller can check isShowing before
     * calling show.
     */
    private AlertDialog showModalMessage (String message,boolean b)
    {
       return Utils.showAlertDialog(mActivity.getResources().getString(R.string.alert_title_attention), message, true);
    }
    
}
