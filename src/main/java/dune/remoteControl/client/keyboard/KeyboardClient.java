package dune.remoteControl.client.keyboard;

import android.view.View;
import android.widget.ImageButton;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.client.SearchManager;
import dune.remoteControl.ui.KeyboardDialog;
import dune.remoteControl.utils.Utils;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Text entry on the player: asks the remote-control plugin whether a text field is open, opens
 * KeyboardDialog with its text, and sends the edited text back to that field.
 */
public class KeyboardClient {

	private static final String KEYBOARD_URL = "/cgi-bin/plugins/remote-control/do?cmd=keyboard";
	private static final int ALERT_TIME = 2000;

	/**
	 * Holder idiom: the instance is created on the first sharedKeyboardClient() call, once even
	 * across threads.
	 */
	private static class KeyboardClientHolder {
		private static final KeyboardClient instance = new KeyboardClient();
	}

	/** The id of the field the last check found open. */
	private String mFieldId = "";

	public static KeyboardClient sharedKeyboardClient() {
		return KeyboardClientHolder.instance;
	}

	/**
	 * Off the UI thread, asks the player for its open text field. An open field opens the dialog
	 * with its text; otherwise the button shows the alert drawable until restore runs on host.
	 */
	public void checkKeyboard(final View host, final Runnable restore, final ImageButton button,
			final DuneHD_RC activity, final int alertDrawable, final boolean isPhone) {
		new Thread() {
			@Override
			public void run() {
				final HashMap<String, String> params = parseParams(SearchManager.getResponse("http://" + Utils.getCurrentDuneIp() + KEYBOARD_URL));
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if ("ok".equalsIgnoreCase(params.get("command_status"))) {
							mFieldId = params.containsKey("id") ? params.get("id") : "";
							new KeyboardDialog(activity, params.get("text")).show();
						} else {
							if (isPhone)
								button.setBackgroundResource(alertDrawable);
							else
								button.setImageResource(alertDrawable);
							host.postDelayed(restore, ALERT_TIME);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Sends the text to the field found by the last check; true when the player answers ok.
	 */
	public boolean sendData(DuneHD_RC activity, String text) {
		try {
			String response = SearchManager.getResponse("http://" + Utils.getCurrentDuneIp() + KEYBOARD_URL + "&text=",
					URLEncoder.encode(text, "UTF-8"), "&id=" + URLEncoder.encode(mFieldId, "UTF-8"));
			return "ok".equalsIgnoreCase(parseParams(response).get("command_status"));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The name and value of every param in the reply; empty for no reply or one that is not XML.
	 */
	private static HashMap<String, String> parseParams(String aResponse) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (aResponse == null)
			return params;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(aResponse));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("param")
						&& parser.getAttributeValue(null, "name") != null)
					params.put(parser.getAttributeValue(null, "name").toLowerCase(), parser.getAttributeValue(null, "value"));
			}
		} catch (Exception e) {
			params.clear();
		}
		return params;
	}
}
