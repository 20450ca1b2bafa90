/*
 * Passes a one-time flag between app versions through the default SharedPreferences under the key
 * "reboot". onOldVersionCheked sets it. onNewVersionFirstLounch notifies the listener when the
 * flag is present and then removes it, so the listener fires once per time the flag is set.
 * isNewVersionFirstLaunch only reads the flag.
 */
package dune.remoteControl.utils.net;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class Update {

	private static final String REBOOT_KEY = "reboot";

	public static void onOldVersionCheked(Activity activity) {
		Log.e("Update", "------------------");
		Log.e("Update", "onOldVersionCheked");
		Log.e("Update", "------------------");
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(REBOOT_KEY, true);
		// commit writes synchronously, so the flag is on disk before this method returns.
		editor.commit();
	}

	public static void onNewVersionFirstLounch(OldVersionListener lis,
			Activity activity) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity);
		
		//new version
		if (sp.contains(REBOOT_KEY)) {
			// The listener runs before the key is removed, so it still sees
			// isNewVersionFirstLaunch as true.
			lis.onFirstLounchAfterOldVersion();
		}
		
		Log.e("Update", "------------------");
		Log.e("Update", "onNewVersionFirstLounch");
		Log.e("Update", "------------------");
		SharedPreferences.Editor editor = sp.edit();
		// The key is removed whether or not it was present.
		editor.remove(REBOOT_KEY);
		editor.commit();
	}

	public static boolean isNewVersionFirstLaunch(Activity activity) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity);
		return sp.contains(REBOOT_KEY);
	}
}
