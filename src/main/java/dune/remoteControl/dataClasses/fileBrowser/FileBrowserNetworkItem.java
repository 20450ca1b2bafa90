/*
 * Extends a file browser item with network details: the level of the network tree it stands for,
 * protocol, domain, server and credentials. Its initialize() adds network defaults to the base
 * ones, and getBitmap() picks an icon by network type before falling back to the base type icon.
 */
package dune.remoteControl.dataClasses.fileBrowser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dune.remoteControl.R;
import dune.remoteControl.utils.Utils;

public class FileBrowserNetworkItem extends FileBrowserItem {

	FileBrowserNetworkItemType mNetworkType;
	NetworkProtocolType mProtocol;
	String mDomain;
	String mServer;
	String mUser;
	String mPassword;	
				
	/**
	 * The implicit super() constructor has already run this overridden initialize(), so the
	 * defaults are set twice. mNetworkType and mProtocol stay null until set, and getBitmap()
	 * throws NullPointerException while mNetworkType is null.
	 */
	public FileBrowserNetworkItem() {		
		initialize();
	}

	@Override
	public String toString() {
		// Shows only the network fields, not the inherited ones.
		return "FileBrowserNetworkItem ["
				+ "mNetworkType=" + mNetworkType
				+ ", mProtocol=" + mProtocol
				+ ", mDomain=" + mDomain
				+ ", mServer=" + mServer
				+ ", mUser=" + mUser
				+ ", mPassword=" + mPassword
				+ "]";
	}

	/**
	 * mUrl keeps its default of null, and domain, server and credentials keep their defaults until
	 * set.
	 */
	public FileBrowserNetworkItem(String aName, FileBrowserItemType aType, FileBrowserNetworkItemType aNetworkType, NetworkProtocolType aProtocol) {
		initialize();
		mName = aName;
		mType = aType; 
		mNetworkType = aNetworkType;
		mProtocol = aProtocol;
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		mDomain = null;
		mServer = null;
		mUser = "";
		mPassword = "";		
	}
	
	public void setNetworkType(FileBrowserNetworkItemType aNetworkType) {
		mNetworkType = aNetworkType;
	}
	
	public FileBrowserNetworkItemType getNetworkType() {
		return mNetworkType;
	}

	public void setProtocol(NetworkProtocolType aProtocol) {
		mProtocol = aProtocol;
	}
	
	public NetworkProtocolType getProtocol() {
		return mProtocol;
	}

	public void setServer(String aServer) {
		mServer = aServer;
	}
	
	public String getServer() {
		return mServer;
	}

	public void setDomain(String aDomain) {
		mDomain = aDomain;
	}
	
	public String getDomain() {
		return mDomain;
	}

	public void setUser(String aUser) {
		mUser = aUser;
	}
	
	public String getUser() {
		return mUser;
	}

	public void setPassword(String aPassword) {
		mPassword = aPassword;
	}
	
	public String getPassword() {
		return mPassword;
	}

	@Override
	public Bitmap getBitmap() {
		Bitmap result;
		switch (mNetworkType) {
			case PROTOCOL:
				result = BitmapFactory.decodeResource(Utils.getMainContext().getResources(), R.drawable.item_network_protocol);
				break;
			case DOMAIN:
				result = BitmapFactory.decodeResource(Utils.getMainContext().getResources(), R.drawable.item_domain);
				break;
			case SERVER:
				result = BitmapFactory.decodeResource(Utils.getMainContext().getResources(), R.drawable.item_server);
				break;
			case BROWSER:
				result = BitmapFactory.decodeResource(Utils.getMainContext().getResources(), R.drawable.item_network_browser);
				break;
			case SOURCE:
				// Only a SOURCE that is a FOLDER gets the network drive icon. Other SOURCE items
				// use the icon for their base type, so VIDEO, for example, gives the movie icon.
				if (mType == FileBrowserItemType.FOLDER) {
					result = BitmapFactory.decodeResource(Utils.getMainContext().getResources(), R.drawable.item_network_drive);
				}
				else {
					result = super.getBitmap();
				}
				break;
			default:			
				result = super.getBitmap();
				break;		
		}
		return result;
	}			
}
