/*
 * Reads a favorites listing into a FolderItemsCommandResult by walking the XML as pull events,
 * with isItemParsing tracking whether the walk is inside an <item>. Outside items, <param> tags
 * give command_status and protocol_version. Inside an item, the name, type and media_url params
 * fill the current item's fields, which become an item and are reset when </item> arrives.
 * isNetworkItem decides whether a kept entry is a FileBrowserNetworkItem or a plain
 * FileBrowserItem, and the entry is flagged as a favorite. Any exception ends the walk and returns
 * the items gathered so far as incorrectXmlResponse.
 */
package dune.remoteControl.parsers;

import android.util.Log;

import dune.remoteControl.client.commandSender.commandResult.FolderItemsCommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItem;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItemType;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserNetworkItem;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserNetworkItemType;
import dune.remoteControl.dataClasses.fileBrowser.NetworkProtocolType;
import dune.remoteControl.utils.Utils;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FavoritesParser {
  public synchronized static FolderItemsCommandResult getFavoritesItemsForDune(String stringToCheck) {
    FolderItemsCommandResult folderItemsCommandResult = new FolderItemsCommandResult();

    ArrayList<FileBrowserItem> items = new ArrayList<>();

    // Counts items whose name param is empty; it is stored on the result only when parsing reaches
    // the end of the document.
    Integer rejectedItems = 0;
    String currentItemName = null;
    String currentItemUrl = null;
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
          // Runs before the item check below, so a param is routed by the state left by earlier
          // tags. Because a param tag is never an item tag, exactly one of this block and the
          // in-item block applies to it.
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

          // Within one item, a repeated param name overwrites the earlier value.
          if (isItemParsing == true && parser.getName().equalsIgnoreCase("param")) {
            if (parser.getAttributeValue(null, "name").equalsIgnoreCase("name")) {
              currentItemName = parser.getAttributeValue(null, "value");
            }
            if (parser.getAttributeValue(null, "name").equalsIgnoreCase("type")) {
              currentItemType = parser.getAttributeValue(null, "value");
            }
            if (parser.getAttributeValue(null, "name").equalsIgnoreCase("media_url")) {
              currentItemUrl = parser.getAttributeValue(null, "value");
            }
          }
        }

        if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("item")) {
          isItemParsing = false;
          FileBrowserItem itemToAdd;
          // An item with no name param leaves currentItemName null, so this call throws and the
          // whole response is reported incorrect rather than counting the item as rejected.
          if ((currentItemName.equalsIgnoreCase("") == false)) {
            /* Found new item */
            FileBrowserItemType itemType = FileBrowserItem.getItemTypeForString(currentItemType);
            if (isNetworkItem(currentItemType, currentItemUrl)) {
              // Network items get no URL here; getNetworkType reads it only to choose SOURCE or
              // UNKNOWN, and the protocol is left UNKNOWN.
              itemToAdd = new FileBrowserNetworkItem(currentItemName, itemType, getNetworkType(currentItemUrl), NetworkProtocolType.UNKNOWN);
            } else {
              itemToAdd = new FileBrowserItem(currentItemName, currentItemUrl, itemType);
            }
            itemToAdd.setFavorite(true);

            items.add(itemToAdd);
          } else {
            rejectedItems++;
          }

          // Resetting after each item stops the next item, if it lacks a param, from inheriting
          // this item's value.
          currentItemName = null;
          currentItemUrl = null;
          currentItemType = null;
        }
        eventType = parser.next();
      }

      if (items != null) {
        Log.e("FavoritesParser", "items = " + items.toString());
      }
    } catch (Exception e) {
      folderItemsCommandResult.resultType = CommandResultType.incorrectXmlResponse;
      // On failure the working list itself is handed over and rejectedItems is not set; the
      // success path below stores a copy instead.
      folderItemsCommandResult.items = items;
      return folderItemsCommandResult;
    }
    folderItemsCommandResult.items = new ArrayList<>(items);
    folderItemsCommandResult.rejectedItems = rejectedItems;
    folderItemsCommandResult.resultType = CommandResultType.correctXmlResponse;
    return folderItemsCommandResult;
  }
  
  /**
   * Returns SOURCE when the URL is null or does not contain the sources browser prefix from Utils,
   * and UNKNOWN when it does; for example, a null URL gives SOURCE.
   */
  private static FileBrowserNetworkItemType getNetworkType(String aNetworkTypeString) {
    Boolean isCommonUrl = (aNetworkTypeString != null && aNetworkTypeString.indexOf(Utils.getSourcesFileBrowserPrefix()) > -1);
    if (isCommonUrl == false)
      return FileBrowserNetworkItemType.SOURCE;

    return FileBrowserNetworkItemType.UNKNOWN;
  }

  /**
   * Treats an item as networked unless it has a non-network type and also a null URL or one
   * containing the sources prefix. For example, type folder with a null URL gives false, so a
   * plain FileBrowserItem is built, while network_folder gives true for any URL. The type match is
   * case-sensitive, and a null type throws.
   */
  private static Boolean isNetworkItem(String aItemType, String aItemUrl) {
    Boolean isNetworkType = (aItemType.compareTo("network_browser") == 0 || aItemType.compareTo("network_folder") == 0);
    Boolean isCommonUrl = (aItemUrl == null || (aItemUrl.indexOf(Utils.getSourcesFileBrowserPrefix()) > -1));
    Boolean isNetworkItem = !(isNetworkType == false && isCommonUrl == true);
    return (isNetworkItem ? true : false);
  }

}
