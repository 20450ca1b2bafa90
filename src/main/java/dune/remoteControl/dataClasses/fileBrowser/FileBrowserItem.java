/*
 * Holds one entry of a file browser list: name, URL, info text, type, favorite and selection
 * flags, an integer tag and an optional downloaded image. Every constructor first calls
 * initialize() to set defaults, then overwrites the fields it is given. The type decides which
 * icon getBitmap() decodes from app resources, and getItemTypeForString() maps type strings to
 * that type. Subclasses extend both initialize() and getBitmap().
 */
package dune.remoteControl.dataClasses.fileBrowser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dune.remoteControl.R;
import dune.remoteControl.utils.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileBrowserItem {

	/**
	 * Placeholder stored in mInfo when no info is given, both by default and when the constructor
	 * gets null or an empty string.
	 */
	protected static String NO_INFO_STRING = "";
	
	protected String mName;
	protected String mUrl;
	protected Bitmap mImage;
	protected String mImageUrl;
	protected String mInfo;
	protected FileBrowserItemType mType; 
	protected Boolean mIsFavorite;
	protected Boolean mSelected;
	/**
	 * Caller-defined integer, -1 until set.
	 */
	protected Integer mTag;
	
	@Override
	public String toString() {
		return 
				"FileBrowserItem [mName=" + mName + ", " +
				"mUrl=" + mUrl  + ", " +
				"mImage=" + mImage  + ", " +
				"mImageUrl=" + mImageUrl  + ", " +
				"mInfo=" + mInfo  + ", " +
				"mType=" + mType  + ", " +
				"mIsFavorite=" + mIsFavorite  + ", " +
				"mSelected=" + mSelected  + ", " +
				"mTag=" + mTag + "]\n\n";
	}
	
	public FileBrowserItem() {
		initialize();
	}

	/**
	 * The image is fetched synchronously from aImageUrl here, so this constructor blocks on the
	 * network. A null or empty URL, or any failure, leaves mImage null. This constructor does not
	 * set mUrl, so it keeps its default of null.
	 */
	public FileBrowserItem(String aName, String aImageUrl, String aInfo, FileBrowserItemType aType, Boolean aSelected, Integer aTag) {
		initialize();		
		mName = aName;
		mType = aType;
		mInfo = (aInfo == null || aInfo.compareTo("") == 0)?NO_INFO_STRING:aInfo;
		mTag = aTag;
		mSelected = aSelected;		
		mImage = (aImageUrl == null || aImageUrl.equalsIgnoreCase(""))?null:loadBitmap(aImageUrl);				
	}
	
	public FileBrowserItem(String aName, String aUrl, FileBrowserItemType aType) {
		initialize();
		mName = aName;
		mUrl = aUrl;
		mType = aType;
	}
	
	/**
	 * Resets every field to its default. Each constructor calls it first, and subclasses extend it
	 * through super.initialize().
	 */
	protected void initialize() {
		mName = "";
		mUrl = null;
		mType = FileBrowserItemType.UNKNOWN;
		mInfo = NO_INFO_STRING;
		mTag = -1;
		mSelected = false;
		mIsFavorite = false;
		mImageUrl = null;
		mImage = null;
	}
	
	//Getters and Setters
	public Boolean getFavorite() {
		return mIsFavorite;
	}

	public void setFavorite(Boolean aIsFavorite) {
		mIsFavorite = aIsFavorite;
	}

	public String getName() {
		return mName;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String aUrl) {
		mUrl = aUrl;
	}

	public Bitmap getImage() {
		return mImage;
	}

	public String getInfo() {
		return mInfo;
	}

	public FileBrowserItemType getType() {
		return mType;
	}

	public Boolean getSelected() {
		return mSelected;
	}

	public void setSelected(Boolean aSelected) {
		mSelected = aSelected;
	}

	public Integer getTag() {
		return mTag;
	}

	public void setTag(Integer aTag) {
		mTag = aTag;
	}
	
	/**
	 * Decodes a new Bitmap from app resources on each call, chosen by mType. SOURCES and FAVORITES
	 * use the same icon as UNKNOWN, and any type not listed, such as SPECIAL_INFO, reaches the
	 * default branch.
	 */
	public Bitmap getBitmap() {
		Bitmap result;
		switch (mType) {
			case SOURCES:
				result = BitmapFactory.decodeResource(Utils.getMainContext().getResources(), R.drawable.item_unknown);
				break;	
			case FAVORITES:
				result = BitmapFactory.decodeResource(Utils.getMainContext().getResources(), R.drawable.item_unknown);
				break;	
			case USB_DRIVE:
				result = BitmapFactory.decodeResource(Utils.getMainContext().getResources(), R.drawable.item_usb_drive);
				break;	
			case FOLDER:
				result = BitmapFactory.decodeResource(Utils.getMainContext().getResources(), R.drawable.item_folder);
				break;
			case AUDIO:
				result = BitmapFactory.decodeResource(Utils.getMainContext().getResources(), R.drawable.item_music);
				break;
			case VIDEO:
				result = BitmapFactory.decodeResource(Utils.getMainContext().getResources(), R.drawable.item_movie);
				break;
			case PICTURE:
				result = BitmapFactory.decodeResource(Utils.getMainContext().getResources(), R.drawable.item_picture);
				break;
			case PLAYLIST:
				result = BitmapFactory.decodeResource(Utils.getMainContext().getResources(), R.drawable.item_playlist);
				break;
			case PLUGIN:
				result = BitmapFactory.decodeResource(Utils.getMainContext().getResources(), R.drawable.item_plugin);
				break;
			default:			
			case UNKNOWN:
				result = BitmapFactory.decodeResource(Utils.getMainContext().getResources(), R.drawable.item_unknown);
				break;		
		}
		return result;
	}
	
	/**
	 * Matches exact, case-sensitive strings, so "Folder" or "images" yield UNKNOWN. A null
	 * argument throws NullPointerException from compareTo.
	 */
	public static FileBrowserItemType getItemTypeForString(String aTypeString) {
		FileBrowserItemType result = FileBrowserItemType.UNKNOWN;
		
		if (aTypeString.compareTo("folder") == 0) return FileBrowserItemType.FOLDER;
		else if (aTypeString.compareTo("usb_storage") == 0) return FileBrowserItemType.USB_DRIVE;
		else if (aTypeString.compareTo("plugin") == 0) return FileBrowserItemType.PLUGIN;
		else if (aTypeString.compareTo("audio") == 0) return FileBrowserItemType.AUDIO;
		else if (aTypeString.compareTo("video") == 0) return FileBrowserItemType.VIDEO;
		else if (aTypeString.compareTo("playlist") == 0) return FileBrowserItemType.PLAYLIST;
		else if (aTypeString.compareTo("image") == 0) return FileBrowserItemType.PICTURE;

		return result;
	}
	
	/**
	 * Opens a URLConnection and decodes the stream with BitmapFactory. It returns null if decoding
	 * fails or if any exception is caught, and a caught exception is only printed. The finally
	 * block closes both streams whether or not the download worked.
	 */
	private Bitmap loadBitmap(String aUrl) {
		Bitmap result = null;
		InputStream ins = null;
	    BufferedInputStream buf = null;
	    
		try {
			URL url = new URL(aUrl);
			URLConnection conn;
			conn = url.openConnection();
			conn.connect();
			ins = conn.getInputStream();
		    buf = new BufferedInputStream(ins, 8192); // any size
		    result = BitmapFactory.decodeStream(buf);		    			
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally {			
		    if(buf != null) {
		    	try {
		    		buf.close();
		    	}
		    	catch (Exception f) {
		    		f.printStackTrace();
		    	}
		    }
		    if(ins!= null) {
		    	try {
		    		ins.close();
					}
				catch (Exception f) {
					f.printStackTrace();
				}
		    }
		}
		return result;
	}			
}
