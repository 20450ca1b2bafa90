/*
 * Turns connectivity broadcasts into Wi-Fi connected or disconnected calls on every registered
 * WiFiStateListener. Listeners are kept in one static set that all receiver instances share, and
 * registerListener creates it the first time it runs. unregisterListener needs that set, so it
 * must come after at least one registration. On each broadcast only the active network's type
 * picks which callback runs, and the SSID is read just for the log lines.
 */
package dune.remoteControl.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.HashSet;

public class WiFiBroadcast extends BroadcastReceiver {

    private final static String TAG = WiFiBroadcast.class.getSimpleName();
    /**
     * Static and lazily created, so it outlives any one receiver instance; a HashSet holds each
     * listener once and calls them in no fixed order.
     */
    private static HashSet<WiFiStateListener> listeners;
    
    public static void registerListener(WiFiStateListener aListener)
    {
	if (listeners==null)
	{
    	    listeners = new HashSet<WiFiStateListener>();
	}
        WiFiBroadcast.listeners.add(aListener);
       
        Log.e(TAG, "Listeners = "+listeners.size()+" list = "+aListener );
    }
    
    public static void unregisterListener(WiFiStateListener aListener)
    {
        // Throws NullPointerException if no listener was ever registered, since the set is only
        // created in registerListener.
        WiFiBroadcast.listeners.remove(aListener);
    }
    
    public void onReceive(final Context context, Intent intent)
    {
        ConnectivityManager connec =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Boolean bWInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        WifiManager wFi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);    
        WifiInfo wInfo = wFi.getConnectionInfo();    
        String wName = wInfo.getSSID();   
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        // A null active network, or any non-Wi-Fi type, counts as disconnected.
        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
            Log.e(TAG, "Have Wifi Connection = " + wName);
            // Broadcasts can arrive before any registration, so a null set just means nobody is
            // notified.
            if ( listeners != null )
            {
        	// Listeners are called on the thread running onReceive; one that registers or
        	// unregisters from inside its callback changes the set during this loop.
        	for (WiFiStateListener listener : listeners)
        	{
        	    listener.onConnected();
        	}
            }
        }
        else
        {
            Log.e(TAG, "Don't have Wifi Connection = " + wName);
            if ( listeners != null )
            {
        	for (WiFiStateListener listener : listeners)
        	{
        	    listener.onDisconnected();
        	}
            }
        }      
    	int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);

    	switch(extraWifiState){
        	case WifiManager.WIFI_STATE_DISABLED:
        		break;
        	case WifiManager.WIFI_STATE_DISABLING:
        		break;
        	case WifiManager.WIFI_STATE_ENABLED:
        		break;
        	case WifiManager.WIFI_STATE_ENABLING:
        		break;
        	case WifiManager.WIFI_STATE_UNKNOWN:
    	}       
    }   

}
