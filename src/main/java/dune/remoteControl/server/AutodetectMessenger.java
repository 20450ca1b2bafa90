/*
 * Announces this device to the selected player every three seconds. Each announcement is an HTTP
 * GET carrying the device model, its local IP, port 8088 and the plugin protocol version, and the
 * reply is turned into a CommandResult. One shared instance owns the Timer: startMessagesSending
 * creates it and stopMessagesSending cancels and clears it. Each tick produces a result, either
 * from the network checks or from the HTTP reply, and parseAutodetectResponse turns it into at
 * most one user message. Once mIsApiMessageShown is set, requests keep going out but later results
 * are ignored.
 */
package dune.remoteControl.server;

import android.os.Build;
import android.util.Log;

import dune.remoteControl.R;
import dune.remoteControl.client.commandSender.commandResult.CommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.parsers.CommandResultParser;
import dune.remoteControl.utils.Utils;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AutodetectMessenger {

	
	/**
	 * Holder idiom: the JVM builds the instance lazily, once, the first time
	 * sharedAutodetectMessenger touches this class.
	 */
	private static class AutodetectMessengerHolder {
		private static final AutodetectMessenger instance = new AutodetectMessenger();
	}
	
	public static AutodetectMessenger sharedAutodetectMessenger() {
		return AutodetectMessengerHolder.instance;
	}
	
	/**
	 * Null until startMessagesSending runs, and null again after stopMessagesSending.
	 */
	Timer mTimer;
	/**
	 * Set by the timer thread once a plugin or version warning has been shown. From then on tick
	 * results are no longer evaluated, so the warning appears at most once per instance.
	 */
	boolean mIsApiMessageShown = false;
	
	private AutodetectMessenger() {
	}
	
	/**
	 * True only when there is exactly one Content-Type header and its value contains "text/xml".
	 * For example "text/xml; charset=utf-8" passes, while a missing header or duplicate headers
	 * give false.
	 */
	private Boolean isXmlResponse(HttpResponse aResponse) {
		Header[] headers = aResponse.getHeaders("Content-Type"); 
		if (headers.length != 1) {
			return false;
		}
		
		String headerValue = headers[0].getValue();
		if (headerValue.contains("text/xml")) {
			return true;
		} else {
			return false;
		}
	}

	public void startMessagesSending() {
		mTimer = new Timer();
		// Every 3 seconds announces this device to the selected player's mobile media plugin
		TimerTask announcementTask = new TimerTask() {
		    @Override
		    public void run() {
		    	CommandResult commandResult;
		    	// A request is attempted only with both network and a current player IP. Otherwise
		    	// the result records which check failed.
		    	if (Utils.isNetworkEnabled() && Utils.isCurrentIpEnabled()) {
		    	
			        HttpParams httpParameters = new BasicHttpParams();
			    	// Only the connect phase is limited, to 500 ms; these parameters set no read
			    	// timeout.
			    	int timeoutConnection = 500;
			    	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			    	
			    	DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			    	
			    	String response = null;
		        	try {
		        		
		        		Utils.getLocalIpAddress();
		        		
		        		// The model is URL-encoded because it can contain spaces. Port 8088 is the
		        		// port HttpServer listens on, so the player knows where to call back.
		        		String url = "http://" + Utils.getCurrentDuneIp() + "/cgi-bin/plugins/mobilemedia/do_php/functions/device-listener.php?" + "cmd=" + "autodetect" + "&name=" + URLEncoder.encode(Build.MODEL, "utf-8") + "&ip=" + Utils.getLocalIpAddress() + "&port=8088&protocol_version=" + Utils.getMobileMediaPluginApiVersion();
			            HttpGet getRequest = new HttpGet(url);
			            
			            HttpResponse httpResponse = httpClient.execute(getRequest);
			            // A reply that is not XML is reported as such; an XML body is handed to
			            // CommandResultParser, which decides its result type.
			            if (httpResponse != null && !isXmlResponse(httpResponse)) {
			            	commandResult = new CommandResult(CommandResultType.notXmlResponse);
			            } else if (httpResponse != null) {
			            	response = EntityUtils.toString(httpResponse.getEntity());
			            	Log.e("AutodetectMessage", "" + response);
			            	
			            	commandResult = CommandResultParser.getCommandResultForDune(response);
			            } else {
			            	commandResult = new CommandResult(CommandResultType.noResponse);
			            }
		            
		        	} catch (Exception e) {
		        		// Any exception, including a connect timeout or an I/O failure, is mapped
		        		// to cannotEncodeParameter.
		        		Log.e("AutodetectMessage", "resp = " + response);
		        		commandResult = new CommandResult(CommandResultType.cannotEncodeParameter);
		            } finally {
		            	// A new client is built on every tick, so its connection manager is shut
		            	// down here whether the request succeeded or threw.
		            	httpClient.getConnectionManager().shutdown();
		            }
		    	
		    	} else {
		    		if (Utils.isNetworkEnabled()) {
		    			commandResult = new CommandResult(CommandResultType.noSelectedDevice);
		    		}
		    		else {
		    			commandResult = new CommandResult(CommandResultType.noNetwork);
		    		}
		    	}
		    	
		    	// Any result, including noNetwork, is passed on until a warning has been shown.
		    	if (!mIsApiMessageShown) {
		    		parseAutodetectResponse(commandResult);
		    	}
		    	
		    }
		    
		};
		
		// Runs first with no delay and then every 3000 ms on the Timer's own background thread, so
		// parseAutodetectResponse and its messages run on that thread too.
		mTimer.schedule(announcementTask, 0l, 3000);
	}
	
	/**
	 * notXmlResponse and incorrectXmlResponse show the "plugin not installed" message. For
	 * correctXmlResponse, a negative apiVersion or one equal to the app's version shows nothing.
	 * Otherwise the two versions are compared: with an app version of 3, a reported 2 gives the
	 * "plugin older" message and a reported 5 gives the "application older" one. Other types leave
	 * the flag false, so later ticks keep checking.
	 */
	private void parseAutodetectResponse(CommandResult aCommandResult) {
		switch (aCommandResult.resultType) {
		case notXmlResponse:
		case incorrectXmlResponse:
			Utils.getActivity().showQuickMessage(Utils.getActivity().getResources().getString(R.string.no_mobile_media_plugin_installed_alert_message));
			mIsApiMessageShown = true;
			break;
		case correctXmlResponse:
			if ( (aCommandResult.apiVersion >= 0) && (aCommandResult.apiVersion != Utils.getMobileMediaPluginApiVersion()) && !mIsApiMessageShown) {
				if (aCommandResult.apiVersion < Utils.getMobileMediaPluginApiVersion()) {
					Utils.getActivity().showQuickMessage(Utils.getActivity().getResources().getString(R.string.mobile_media_plugin_elder_then_application));	
				} else {
					Utils.getActivity().showQuickMessage(Utils.getActivity().getResources().getString(R.string.application_elder_then_mobile_media_plugin));
				}
				mIsApiMessageShown = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing if not started. A cancelled Timer cannot be reused, so startMessagesSending
	 * builds a fresh one.
	 */
	public void stopMessagesSending() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
}
