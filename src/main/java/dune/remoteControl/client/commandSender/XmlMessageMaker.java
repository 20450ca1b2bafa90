package dune.remoteControl.client.commandSender;

import android.util.Xml;

import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItem;
import dune.remoteControl.dataClasses.playlist.PlaylistItem;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * Builds the POST bodies of the playlist commands: the same command_result/items/item/param url
 * document that the player returns for cmd=pls&ctr=get.
 */
public class XmlMessageMaker {

	public static String getXMLDocumentFromPlaylistItems(ArrayList<PlaylistItem> aItems) {
		ArrayList<String> urls = new ArrayList<String>();
		for (PlaylistItem item : aItems)
			urls.add(item.getUrl());
		return getXMLDocumentFromUrls(urls);
	}

	public static String getXMLDocumentFromFileBrowserItems(ArrayList<FileBrowserItem> aItems) {
		ArrayList<String> urls = new ArrayList<String>();
		for (FileBrowserItem item : aItems)
			urls.add(item.getUrl());
		return getXMLDocumentFromUrls(urls);
	}

	/**
	 * Items with no url are left out.
	 */
	private static String getXMLDocumentFromUrls(ArrayList<String> aUrls) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "command_result");
			serializer.startTag("", "items");
			for (String url : aUrls) {
				if (url == null)
					continue;
				serializer.startTag("", "item");
				serializer.startTag("", "param");
				serializer.attribute("", "name", "url");
				serializer.attribute("", "value", url);
				serializer.endTag("", "param");
				serializer.endTag("", "item");
			}
			serializer.endTag("", "items");
			serializer.endTag("", "command_result");
			serializer.endDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return writer.toString();
	}
}
