/*
 * Serializable record of one Wi-Fi network: its name plus a list of device IP strings. NetworkInfo
 * keeps these in a map keyed by network name and writes the whole map to a file, so every field
 * here must stay serializable.
 */
package dune.remoteControl.utils.net;

import android.util.Log;

import dune.remoteControl.client.SearchManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NetworkDevices implements Serializable{
	
	private static final long serialVersionUID = 881926419588075675L;
	private static final String TAG = NetworkDevices.class.getSimpleName();
	private String name;
	private ArrayList<String> devices;
	public NetworkDevices(String name){
		this.name = name;
		devices = new ArrayList<String>();
	} 
	
	public void addDevice(String deviceIp){
		devices.add(deviceIp);
	}
	
	/**
	 * Appends the list as given, so entries already present end up duplicated.
	 */
	public void addDevices(List<String> newDevice){
		Log.e(TAG, " new Devices list " +  newDevice);
		devices.addAll(newDevice);
		Log.e(TAG, " new Devices list this.devices " +  devices);
	}
	
	
	/**
	 * Removes only the first matching entry.
	 */
	public void removeDevice(String deviceIp){
		devices.remove(deviceIp);
	}
	
	public String getNetworkName(){
		return name;
	}
	
	/**
	 * The answer comes from SearchManager.checkIpForDune alone; the stored list is not consulted.
	 */
	public boolean containsIp(String ip){
		return SearchManager.checkIpForDune(ip);
	}

	@Override
	public String toString() {
		return "NetworkDevices [name=" + name + ", devices=" + devices + "]";
	}
	
}
