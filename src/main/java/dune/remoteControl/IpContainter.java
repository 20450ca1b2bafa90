/*
 * Holds one device entry as a name and IP pair and converts lists of entries to and from a small
 * XML string. Equality compares only the IP, ignoring case, while ordering compares only the name.
 * Because of this, two entries can be equal yet sort apart.
 */
package dune.remoteControl;

import android.util.Xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class IpContainter implements Comparable<IpContainter>{

	private String mName;
	private String mIp;
	
	public IpContainter(String name, String ip) {
		this.mName = name;
		this.mIp = ip;
	}
	
	public void setName(String name) {
		this.mName = name;
	}
	
	public String getName() {
		return this.mName;
	}
	
	public void setIp(String ip) {
		this.mIp = ip;
	}
	
	public String getIp() {
		return this.mIp;
	}
	
	@Override
	public boolean equals(Object o) {
		return mIp.equalsIgnoreCase(((IpContainter)o).getIp());
	}
	
	public static String saveToXML(List<IpContainter> ips) {
		XmlSerializer xml = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			xml.setOutput(writer);
			xml.startDocument("utf-8", false);
			xml.startTag("", "ipContainer");
			// For two entries the output is an ipContainer root with count 2 and two duneIp
			// children, each carrying name and ip attributes; restoreFromXML never reads count.
			xml.attribute("", "count", Integer.toString(ips.size()));
			for (IpContainter ip : ips) {
				xml.startTag("", "duneIp");
				xml.attribute("", "name", ip.getName());
				xml.attribute("", "ip", ip.getIp());
				xml.endTag("", "duneIp");
			}
			xml.endTag("", "ipContainer");
			xml.endDocument();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
		return writer.toString();
	}
	
	public static ArrayList<IpContainter> restoreFromXML(String xmlString) {
		ArrayList<IpContainter> list = new ArrayList<IpContainter>();
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			StringReader reader = new StringReader(xmlString);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			// This step moves onto the root tag while eventType still holds the start-document
			// event, so the loop's first pass skips the root and only its children are examined.
			xpp.next();
			if(xpp.getName().equalsIgnoreCase("ipContainer")) {
				while (eventType != XmlPullParser.END_DOCUMENT){
					if(eventType == XmlPullParser.START_TAG) {
						if(xpp.getName().equalsIgnoreCase("duneIp")) {
							String name = xpp.getAttributeValue("", "name");
							String ip = xpp.getAttributeValue("", "ip");
							list.add(new IpContainter(name, ip));
						}
					} 
					eventType = xpp.next();
				}
				return list;	
		    }
		} catch (Exception ex) {
			// Any exception returns the entries gathered so far; a root other than ipContainer
			// gives an empty list.
			return list;
		}
		return list;
	}

	@Override
	public int compareTo(IpContainter another) {
		// Case matters: Bedroom sorts before attic, because uppercase letters precede lowercase.
		return mName.compareTo(another.getName());
	}
	
}
