/*
 * Static helpers sharing one stored Activity and settings view, so initialize must run before any
 * method that reads them, or those calls throw NullPointerException. The IP helpers convert
 * between dotted strings and the integer form Wi-Fi reports, where the first octet is the lowest
 * byte. The rendering helpers reach hardware-acceleration APIs through reflection and fall back to
 * the drawing cache when that fails.
 */
package dune.remoteControl.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.ui.PhoneUCSettingsView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Utils {
	
	/**
	 * Read by the network, display, dialog and resource helpers; getActivity later casts it to
	 * DuneHD_RC, so it must be that type.
	 */
	static Activity mActivity;
	/**
	 * Cached dialog from the three-argument showAlertDialog; it is built only while this is null
	 * and cleared by its OK button.
	 */
	static AlertDialog dialog;
	static PhoneUCSettingsView mSettingsView;

	static final Integer REMOTE_CONTROL_PLUGIN_API_VERSION = 5;
	static final Integer MOBILE_MEDIA_PLUGIN_API_VERSION = 2;
	
	public static void initialize(Context aContext, PhoneUCSettingsView aSettings){
		// Throws ClassCastException when the context is not an Activity.
		mActivity = (Activity) aContext;
		mSettingsView = aSettings;
	}
	
	public static Integer getRemoteControlPluginApiVersion() { return REMOTE_CONTROL_PLUGIN_API_VERSION; }
	public static Integer getMobileMediaPluginApiVersion() { return MOBILE_MEDIA_PLUGIN_API_VERSION; }
	
	public static double getSizeInInches(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixels divided by dpi give inches per side; 1080x1920 at 440 dpi gives 2.45 and 4.36,
		// and the diagonal comes to about 5.0.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double screenInches = Math.sqrt(x+y);
		return screenInches;
	}
	
	public static void getSize(DuneHD_RC activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Height is printed first, so a portrait 1080-wide screen shows "1920 x 1080".
		activity.showQuickMessage(String.format("%d x %d", dm.heightPixels, dm.widthPixels));
	}
	
	public static int getDispalyWidth(DuneHD_RC activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static String intToIp(long i) {
		// Only the low 32 bits matter, and the lowest byte becomes the first octet, which is the
		// order ipToInt produces.
		return  Formatter.formatIpAddress((int) i);
	}

	public static long ipToInt(String addr) {
		String[] addrArray = addr.split("\\.");
		long num = 0;
		for (int i = addrArray.length-1; i>=0; i--) {
			num += Integer.parseInt(addrArray[i])%256*Math.pow(256,i);
		}
		return num;
	}

	public static boolean isCorrectIP(String addr){
		final int len = 4;
		String[] addrArray = addr.split("\\.");
		int[] addIntArray = new int[len];
		if(addrArray.length == len){
			for(int i=0;i<len; i++) {
				try
				{
					addIntArray[i]=Integer.parseInt(addrArray[i]);
				}
				catch(NumberFormatException nfe)
				{
					return false;
				}
			}			
			
			for(int i=0;i<len; i++) {
				if(addIntArray[i]<0 || addIntArray[i]>=255) return false;
			}
		}		
		else return false;
	
		return true;
	}	
	
	public static String incrementIp(String addr){
		final int len = 4;
		String[] addrArray = addr.split("\\.");
		int[] addIntArray = new int[len];
		for(int i=0;i<len; i++) addIntArray[i]=Integer.parseInt(addrArray[i]);
		
		int incr=1;
		for(int i=len-1;i>=0 && incr==1;i--){
			if(addIntArray[i]==255) addrArray[i]="0";
			else {
				addrArray[i]=Integer.toString(addIntArray[i]+1);
				incr=0;
			}
		}
		return addrArray[0]+"."+addrArray[1]+"."+addrArray[2]+"."+addrArray[3];
	}
	
	public static int getCountOfIp(String submask){
		final int len = 4;
		String[] submaskArray = submask.split("\\.");
		int num = 0;
		int[] addIntArray = new int[len];
		for(int i=0;i<len; i++) addIntArray[i]=255-Integer.parseInt(submaskArray[i]);
		
		int incr=1;
		for(int i=len-1;i>=0 && incr==1;i--){
			// incr never changes, so all four octets are summed with the last weighted 1: 255·1 +
			// 1·256 = 511 for the mask above, and 255 for 255.255.255.0.
			num+=addIntArray[i]*Math.pow(256,len-1-i);
		}
		return num;
	}
	
	public static Boolean isNetworkEnabled() {
		return !getIp(mActivity).equalsIgnoreCase("0.0.0.0");
	}
	
	public static String getIp(Context context) {
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// The integer keeps the first octet in its lowest byte, the layout intToIp expects.
		final int ipAddress = wifiInfo.getIpAddress();

		return intToIp(ipAddress);
	}
	
	public static String getSubnetMask(Context context){
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		final DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		final int netmask = dhcpInfo.netmask;
		
		return intToIp(netmask);
	}
	
	public static String getCurrentDuneIp(){
		// Needs initialize to have stored the settings view.
		return mSettingsView.getIp();
	}
	
	public static Boolean isCurrentIpEnabled(){
		// An empty address string in the settings view means no device is set.
		return !mSettingsView.getIp().equalsIgnoreCase("");		
	}
	public static Context getMainContext(){
		return mActivity;
	}
	
	public static void setActivity(Activity aActivity){
		mActivity = aActivity;
	}
	
	public static DuneHD_RC getActivity(){
		return (DuneHD_RC) mActivity;
	}
	
	public static Point getDisplaySize(){
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Point point = new Point(metrics.widthPixels,metrics.heightPixels);
		return point;
	}

	public static void showAlertDialog(final String aTitle, final String aMessage){
		// Posts to the UI thread so background threads can call it; the dialog may appear after
		// this method returns.
		mActivity.runOnUiThread(new Runnable() {
            public void run() {
            	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            	builder.setMessage(aMessage)
            	.setTitle(aTitle)            		
            	.setCancelable(false)
            	.setPositiveButton("OK",
            			new DialogInterface.OnClickListener() {
            				// Empty handler: OK just closes the non-cancelable dialog.
            				public void onClick(DialogInterface dialog, int id) {
            				}
            			});
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        });
	}
	
public static AlertDialog showAlertDialog(final String aTitle, final String aMessage, boolean b){
	// Returns the field as it stands at call time; off the UI thread the runnable runs later, so a
	// first call can return null and a later one the cached dialog, which the caller must show.
	mActivity.runOnUiThread(new Runnable() {
            public void run() {
            	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            	builder.setMessage(aMessage)
            	.setTitle(aTitle)            		
            	.setCancelable(false)
            	.setPositiveButton("OK",
            			new DialogInterface.OnClickListener() {
            				public void onClick(DialogInterface dialog, int id) {            					
            					// Clearing the field lets the next call build a fresh dialog.
            					Utils.dialog = null;
            				}
            			});
            	// the dialog is only created here, not shown
            	if(dialog==null) dialog = builder.create();
            }

        });
	return dialog;
}
	

	/**
	 * Returns the first non-loopback IPv4 address found on any interface, in dotted form. Returns null when none exists
	 * or enumeration fails.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {

		}
		return null;
	}
	
	public static boolean isTablet(){		
		// Only the extra-large size class counts, so large screens return false.
		return (mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;		
	}
	
	
    public static int getStatusBarHeight() { 
          int result = 0;
          // Looks up the platform dimen by name; an id of 0 means it is missing, so the height
          // stays 0.
          int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
          if (resourceId > 0) {
              result = mActivity.getResources().getDimensionPixelSize(resourceId);
          }
          return result;
    }    
    
    public static void enableHardwareAcceleration(Window window) {
		try {
			// Reading the constant by reflection turns a missing field into a caught exception,
			// leaving the window flags unchanged.
			Field field = WindowManager.LayoutParams.class
					.getField("FLAG_HARDWARE_ACCELERATED");
			int flag = field.getInt(null);
			window.setFlags(flag, flag);
		} catch (Exception e) { 
		}
	}
    
    public static void enableDrawingCache(View view) {
		// The hardware path sets a hardware layer through setLayerType with a null Paint; the
		// software path enables the drawing cache at automatic quality.
		if (isHardwareAccelerated(view)) {
			try {
				Field field = View.class.getField("LAYER_TYPE_HARDWARE");
				int flag = field.getInt(null);
				Method method = view.getClass().getMethod("setLayerType", int.class, Paint.class);
				method.invoke(view, flag, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
			view.setDrawingCacheEnabled(true);
		}
	}

	public static void disableDrawingCache(View view) {
		// Mirror of enableDrawingCache: LAYER_TYPE_NONE drops the layer, and the software path
		// turns the cache off.
		if (isHardwareAccelerated(view)) {
			try {
				Field field = View.class.getField("LAYER_TYPE_NONE");
				int flag = field.getInt(null);
				Method method = view.getClass().getMethod("setLayerType", int.class, Paint.class);
				method.invoke(view, flag, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			view.setDrawingCacheEnabled(false);
		}
	}

	public static boolean isHardwareAccelerated(View view) {
		boolean hardwareAccelerated = false;
		try {
			// Any reflection failure reports false, which sends callers to the drawing-cache path.
			Method method = view.getClass().getMethod("isHardwareAccelerated");
			hardwareAccelerated = (Boolean) method.invoke(view);
		} catch (Exception ex) {

		}
		return hardwareAccelerated;
	}
	
	public static String getSourcesFileBrowserPrefix() {
		return "storage_name://";
	}	
	
	// debugging
	public static void printBytes(byte[] bytes){

		StringBuilder sb = new StringBuilder();

		for (byte b : bytes) {
			// Each byte prints as two uppercase hex digits and a space, so -1 becomes "FF ".
			sb.append(String.format("%02X ", b));
		}

		Log.v("debugging", sb.toString());
	}

	public static void printByte(byte aByte){
		Log.v("debugging", "" + String.format("%02X ", aByte));
	}
}
