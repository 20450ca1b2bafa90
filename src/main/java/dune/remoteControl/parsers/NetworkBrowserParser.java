/*
 * Parses the network browser listing into protocol entries. Params outside an <item> give
 * command_status and protocol_version, and inside an item only name and type are read. At </item>,
 * an item with a non-empty name becomes a FileBrowserNetworkItem of kind PROTOCOL, whose protocol
 * comes from matching its type string. Items with an empty name are only counted in rejectedItems.
 * The first exception returns what was gathered so far, marked incorrectXmlResponse.
 */
package dune.remoteControl.parsers;

import dune.remoteControl.client.commandSender.commandResult.FolderItemsCommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItem;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItemType;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserNetworkItem;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserNetworkItemType;
import dune.remoteControl.dataClasses.fileBrowser.NetworkProtocolType;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NetworkBrowserParser {
  public synchronized static FolderItemsCommandResult getNetworkBrowserItemsForDune(String stringToCheck) {
    FolderItemsCommandResult folderItemsCommandResult = new FolderItemsCommandResult();

    ArrayList<FileBrowserItem> items = new ArrayList<>();

    Integer rejectedItems = 0;
    // Read only to decide whether the item is kept; it is not passed to the built item.
    String currentItemName = null;
    String currentItemType = null;
    Boolean isItemParsing = false;
    try {
      XmlPullParserFactory factory;
      factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser parser;
      parser = factory.newPullParser();
      parser.setInput(new StringReader(stringToCheck));
      int eventType = parser.getEventType();

      while (eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG) {
          if (isItemParsing == false && parser.getName().equalsIgnoreCase("param")) {
            // this part of code do parsing of error
            if (parser.getAttributeValue(null, "name").equalsIgnoreCase("command_status")) {
              if (parser.getAttributeValue(null, "value").equalsIgnoreCase("failed")) {
                folderItemsCommandResult.commandStatus = CommandStatusType.commandStatusFailed;
              }
              if (parser.getAttributeValue(null, "value").equalsIgnoreCase("ok")) {
                folderItemsCommandResult.commandStatus = CommandStatusType.commandStatusOk;
              }
            }
            if (parser.getAttributeValue(null, "name").equalsIgnoreCase("protocol_version")) {
              folderItemsCommandResult.apiVersion = Integer.parseInt(parser.getAttributeValue(null, "value"));
            }
            // end of parsing error code
          }
          if (parser.getName().equalsIgnoreCase("item")) {
            isItemParsing = true;
          }

          if (isItemParsing == true && parser.getName().equalsIgnoreCase("param")) {
            if (parser.getAttributeValue(null, "name").equalsIgnoreCase("name")) {
              currentItemName = parser.getAttributeValue(null, "value");
            }
            if (parser.getAttributeValue(null, "name").equalsIgnoreCase("type")) {
              currentItemType = parser.getAttributeValue(null, "value");
            }
          }
        }

        if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("item")) {
          isItemParsing = false;
          // The type string, not the name, fills the constructor's first argument, the slot that
          // FavoritesParser fills with the item name, and the item type is always UNKNOWN. A
          // missing name param makes this check throw, which fails the response.
          if ((currentItemName.equalsIgnoreCase("") == false)) {
            /* Found new item */
            FileBrowserNetworkItem itemToAdd = new FileBrowserNetworkItem(currentItemType, FileBrowserItemType.UNKNOWN, FileBrowserNetworkItemType.PROTOCOL, getNetworkProtocolWithString(currentItemType));
            items.add(itemToAdd);
          } else {
            rejectedItems++;
          }

          // Reset so the next item starts with no values from this one.
          currentItemName = null;
          currentItemType = null;
        }
        eventType = parser.next();
      }
    } catch (Exception e) {
      folderItemsCommandResult.resultType = CommandResultType.incorrectXmlResponse;
      // On failure the working list itself is stored and rejectedItems is left unset; on success a
      // copy and the count are stored.
      folderItemsCommandResult.items = items;
      return folderItemsCommandResult;
    }
    folderItemsCommandResult.items = new ArrayList<>(items);
    folderItemsCommandResult.rejectedItems = rejectedItems;
    folderItemsCommandResult.resultType = CommandResultType.correctXmlResponse;
    return folderItemsCommandResult;
  }

  /**
   * Matches exactly and case-sensitively: smb gives SMB, nfs gives NFS, and SMB or anything else
   * gives UNKNOWN. An item with no type param arrives here as null and throws, which ends the
   * parse as incorrect.
   */
  private static NetworkProtocolType getNetworkProtocolWithString(String aTypeString) {
    if (aTypeString.compareTo("smb") == 0)
      return NetworkProtocolType.SMB;

    if (aTypeString.compareTo("nfs") == 0)
      return NetworkProtocolType.NFS;

    return NetworkProtocolType.UNKNOWN;
  }
}
