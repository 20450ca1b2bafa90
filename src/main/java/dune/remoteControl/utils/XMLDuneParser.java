package dune.remoteControl.utils;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Tells whether a reply to /cgi-bin/do?cmd=ir_code came from a player: it must be XML with a
 * command_status param, ok or failed (the empty presence probe is answered with failed).
 */
public class XMLDuneParser {

	public static boolean checkXmlResponseForDune(String aResponse) {
		if (aResponse == null || aResponse.length() == 0)
			return false;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(aResponse));
			boolean hasStatus = false;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("param")
						&& "command_status".equalsIgnoreCase(parser.getAttributeValue(null, "name"))) {
					String value = parser.getAttributeValue(null, "value");
					hasStatus |= "ok".equalsIgnoreCase(value) || "failed".equalsIgnoreCase(value);
				}
				eventType = parser.next();
			}
			return hasStatus;
		} catch (Exception e) {
			return false;
		}
	}
}
