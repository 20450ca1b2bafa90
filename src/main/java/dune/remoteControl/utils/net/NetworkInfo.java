/*
 * Singleton that tracks Wi-Fi state and a map of known networks keyed by SSID, saved to a file in
 * the app's files directory with Java serialization. Creating it registers with WiFiBroadcast and
 * runs checkWifiIp. That reloads the map from disk and, if the Wi-Fi service reports a joined SSID
 * not yet in the map, adds it as the current network and saves. Broadcast callbacks flip the
 * shared connected flag, and onConnected repeats the check. The map and the flag are static, so
 * all instances share them.
 */
package dune.remoteControl.utils.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import dune.remoteControl.Dune_HD_RC_Application;
import dune.remoteControl.broadcast.WiFiBroadcast;
import dune.remoteControl.broadcast.WiFiStateListener;
import dune.remoteControl.client.SearchManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class NetworkInfo implements Serializable, WiFiStateListener{

	private static final long serialVersionUID = -8073781467769329108L;

	private static final String TAG = NetworkInfo.class.getSimpleName();
	
	/**
	 * Created lazily on the first initNetworkInfo call.
	 */
	private static NetworkInfo instance;
	
	private static final String NETWORK_STORAGE_NAME = "/network.dat";
	
	/**
	 * Starts false on each process start until onConnected or checkWifiIp sets it true.
	 */
	private static boolean connected = false;
	
	/**
	 * Keyed by the value of WifiInfo.getSSID(); only this map is written to and read from the
	 * file.
	 */
	private static HashMap<String,  NetworkDevices> devices;
	
	//current settings
	private NetworkDevices currentNetwork;

	/**
	 * The map must exist before checkWifiIp runs, because it stays as the empty fallback when no
	 * file can be read.
	 */
	private NetworkInfo() {
		devices = new HashMap<String, NetworkDevices>();
		//register networkStateListener
		WiFiBroadcast.registerListener(this);
		
		checkWifiIp();
	}
	
	public static NetworkInfo initNetworkInfo(){
		if(instance == null){
			instance = new NetworkInfo();
		}
		return instance;
	}
	
	public void addNewNetwork(NetworkDevices networkDevices){
		devices.put(networkDevices.getNetworkName() , networkDevices);
	}
	
	public void removeNetwork(String networkName){
		devices.remove(networkName);
	}
	
	public void removeNetwork(NetworkDevices networkDevices){
		removeNetwork(networkDevices.getNetworkName());
	}
	
	/**
	 * Looks the current network up again by name in the map, so currentNetwork must be non-null.
	 */
	public NetworkDevices getCurrentNetwork(){
		return devices.get(currentNetwork.getNetworkName());
	}
	
	/**
	 * Only the log line depends on currentNetwork; the result comes from
	 * SearchManager.checkIpForDune.
	 */
	public boolean isDeviceInRange(String deviceIp){
		if(currentNetwork != null){
			Log.e(TAG, "isDeviceInRange = " + "device ip ="  + deviceIp + " current net = " + currentNetwork.getNetworkName());
		}
		return SearchManager.checkIpForDune(deviceIp);
	}
	
	public void  storeNetworkState(){
		FileOutputStream fout = null;
		ObjectOutputStream oos = null;
		try {
			// The path is the files directory plus "/network.dat"; restoreNetworkState builds the
			// same path with File(dir, name).
			fout = new FileOutputStream(Dune_HD_RC_Application.getContext().getFilesDir() + NETWORK_STORAGE_NAME);
			oos = new ObjectOutputStream(fout);
			Log.e(TAG, " store devices " + devices.toString() + "\n Dune_HD_RC_Application.getContext().getFilesDir() + NETWORK_STORAGE_NAME = " + Dune_HD_RC_Application.getContext().getFilesDir() + NETWORK_STORAGE_NAME + "\n currentNetwork = " + currentNetwork + "\n connected" + connected);
			// Each call overwrites the whole file with the current map.
			oos.writeObject(devices);
		} catch(FileNotFoundException e){
			Log.e(TAG, "Settings file not setuped");
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (fout != null) fout.close();
				if (oos != null) oos.close();
			} catch (IOException e) {}
			
		}
	}
	
	@SuppressWarnings("unchecked")
	public void restoreNetworkState(){
		FileInputStream fint = null;
		ObjectInputStream ois = null;
		try {
			File file = new File(Dune_HD_RC_Application.getContext().getFilesDir(), NETWORK_STORAGE_NAME);
			fint = new FileInputStream(file);
			ois = new ObjectInputStream(fint);
			// Replaces the whole map with the file's contents; if opening or reading fails, the
			// previous map is kept.
			devices = (HashMap<String, NetworkDevices>) ois.readObject();
			
			WifiInfo wi = getCurrentWifiInfo();
			// Keys were stored from getSSID() too, so the lookup matches their format; the result
			// is null for an unknown SSID or missing WifiInfo.
			currentNetwork = devices.get(wi != null ? wi.getSSID() : null);
			
			Log.e(TAG, "restored devices = " + devices.toString() + " \n file =  " + file.getPath() + "\n currentNetwork = " +   currentNetwork + "\n" + connected);
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				fint.close();
				ois.close();
			} catch (Exception e) {}
			
		}
	}

	@Override
	public void onDisconnected() {
		Log.e(TAG, "wifi disconnected");
		connected = false;
	}

	@Override
	public void onConnected() {
		Log.e(TAG, "wifi connected");
		connected = true;
		// Rechecks so a newly joined SSID gets recorded.
		checkWifiIp();
	}
	
	/**
	 * Method allow check is wifi on.
	 */
	public boolean isConnected(){
		return connected;
	}

	/**
	 * Reloads from disk first so containsKey sees the saved networks. An IP of 0 means the Wi-Fi
	 * service has no address, so nothing is recorded. For a new SSID "HomeNet", an empty
	 * NetworkDevices is added as current and the file is rewritten. A known SSID leaves
	 * currentNetwork as the restore set it.
	 */
	private void checkWifiIp() {
		WifiInfo wifiInfo = getCurrentWifiInfo();
		
		restoreNetworkState();
		if(wifiInfo != null && wifiInfo.getIpAddress() != 0){
			// Set whenever the Wi-Fi service reports a joined network, independent of broadcasts.
			connected = true;
			String wifiName = wifiInfo.getSSID();
			Log.e(TAG, "" + wifiName);
			//check is network existing
			if(!devices.containsKey(wifiName)){
				currentNetwork = new NetworkDevices(wifiName);
				devices.put(wifiName, currentNetwork);
				Log.e(TAG, "devices = " + devices);
				storeNetworkState();
			}
		}
		
	}

	private void findProperDevices() {
		
	}

	/**
	 * The returned WifiInfo is checked by callers for null and for an IP of 0.
	 */
	private WifiInfo getCurrentWifiInfo() {
		WifiManager wifiMgr = (WifiManager) Dune_HD_RC_Application.getContext().getSystemService(Context.WIFI_SERVICE);
		return wifiMgr.getConnectionInfo();
	}
}
