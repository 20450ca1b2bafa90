/*
 * Parses a folder listing into a FolderItemsCommandResult using a pull-event walk. Params outside
 * an <item> carry command_status and protocol_version, and params inside fill the name, type, icon
 * URL and metadata of the item being read. On </item> the collected values become a
 * FileBrowserItem, whose type string getFileBrowserItemType maps. An empty name or one that starts
 * with a dot is only counted as rejected. Parsing stops at the first exception, and the partial
 * list is returned as incorrectXmlResponse.
 */
package dune.remoteControl.parsers;

import dune.remoteControl.client.commandSender.commandResult.FolderItemsCommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItem;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItemType;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FileBrowserItemsXmlParser {
  public synchronized static FolderItemsCommandResult getFileBrowserItemsForDune(String stringToCheck) {
    FolderItemsCommandResult folderItemsCommandResult = new FolderItemsCommandResult();

    ArrayList<FileBrowserItem> items = new ArrayList<>();

    Integer rejectedItems = 0;
    String currentItemName = null;
    String currentImageUrl = null;
    String currentItemMetadata = null;
    String currentItemType = null;
    // True between an item's start tag and its end tag; it decides whether a param belongs to the
    // response header or to the current item.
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

          // Inside an item, any param name not matched below is ignored.
          if (isItemParsing == true && parser.getName().equalsIgnoreCase("param")) {
            if (parser.getAttributeValue(null, "name").equalsIgnoreCase("ls_name")) {
              currentItemName = parser.getAttributeValue(null, "value");
            }
            if (parser.getAttributeValue(null, "name").equalsIgnoreCase("ls_type")) {
              currentItemType = parser.getAttributeValue(null, "value");
            }
            if (parser.getAttributeValue(null, "name").equalsIgnoreCase("ls_icon_url")) {
              currentImageUrl = parser.getAttributeValue(null, "value");
            }

            if (parser.getAttributeValue(null, "name").equalsIgnoreCase("ls_metadata")) {
              currentItemMetadata = parser.getAttributeValue(null, "value");
            }
          }
        }

        // Example: names Movies and .cache give one item and one rejection. The empty-name test
        // runs first, so charAt(0) is never reached on an empty string. If the name param is
        // absent, the name is null and the test throws, which fails the whole response.
        if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("item")) {
          isItemParsing = false;
          FileBrowserItem itemToAdd;
          // hidden entries (leading '.') are rejected
          if ((currentItemName.equalsIgnoreCase("") == false) && (currentItemName.charAt(0) != '.')) {
            /* Found new item */

            if (currentImageUrl.equalsIgnoreCase("")) {
              // A blank icon URL is stored as null. If an item has no ls_icon_url param at all,
              // the URL is already null and the equalsIgnoreCase check above throws.
              currentImageUrl = null;
            }
            FileBrowserItemType itemType = getFileBrowserItemType(currentItemType);
            // Metadata is passed through as read, and is null when the item had no ls_metadata
            // param.
            itemToAdd = new FileBrowserItem(currentItemName, currentImageUrl, currentItemMetadata, itemType, false, 0);
            items.add(itemToAdd);
          } else {
            rejectedItems++;
          }

          // Clearing every field keeps a param missing from the next item from carrying over this
          // item's value.
          currentItemName = null;
          currentImageUrl = null;
          currentItemMetadata = null;
          currentItemType = null;
        }
        eventType = parser.next();
      }
    } catch (Exception e) {
      folderItemsCommandResult.resultType = CommandResultType.incorrectXmlResponse;
      // The failure path stores the working list itself and leaves rejectedItems unset; the
      // success path stores a copy and the count.
      folderItemsCommandResult.items = items;
      return folderItemsCommandResult;
    }
    folderItemsCommandResult.items = new ArrayList<>(items);
    folderItemsCommandResult.rejectedItems = rejectedItems;
    folderItemsCommandResult.resultType = CommandResultType.correctXmlResponse;
    return folderItemsCommandResult;
  }

  /**
   * Maps the type string by exact, case-sensitive match: image becomes PICTURE and usb_storage
   * becomes USB_DRIVE, while Folder or any unlisted string falls to UNKNOWN. A null string throws,
   * which the caller's catch reports as an incorrect response.
   */
  private static FileBrowserItemType getFileBrowserItemType(String aTypeString) {
    if (aTypeString.compareTo("folder") == 0)
      return FileBrowserItemType.FOLDER;

    if (aTypeString.compareTo("usb_storage") == 0)
      return FileBrowserItemType.USB_DRIVE;

    if (aTypeString.compareTo("plugin") == 0)
      return FileBrowserItemType.PLUGIN;

    if (aTypeString.compareTo("audio") == 0)
      return FileBrowserItemType.AUDIO;

    if (aTypeString.compareTo("video") == 0)
      return FileBrowserItemType.VIDEO;

    if (aTypeString.compareTo("playlist") == 0)
      return FileBrowserItemType.PLAYLIST;

    if (aTypeString.compareTo("image") == 0)
      return FileBrowserItemType.PICTURE;

    return FileBrowserItemType.UNKNOWN;
  }
}
