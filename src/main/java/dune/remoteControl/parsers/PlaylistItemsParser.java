/*
 * Collects playlist entries as PlaylistItem objects, one per <item>, each built from its url
 * param. Params outside an item supply command_status and protocol_version. Inside an item only
 * url is read, and a repeated url keeps the last value. An exception stops the walk and returns
 * the entries read so far with incorrectXmlResponse.
 */
package dune.remoteControl.parsers;

import dune.remoteControl.client.commandSender.commandResult.PlaylistItemsCommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;
import dune.remoteControl.dataClasses.playlist.PlaylistItem;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlaylistItemsParser {
  public synchronized static PlaylistItemsCommandResult getPlaylistItemsForDune(String stringToCheck) {
    PlaylistItemsCommandResult result = new PlaylistItemsCommandResult();

    ArrayList<PlaylistItem> items = new ArrayList<>();

    // Null until a url param is seen in the current item.
    String currentItemUrl = null;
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
                result.commandStatus = CommandStatusType.commandStatusFailed;
              }
              if (parser.getAttributeValue(null, "value").equalsIgnoreCase("ok")) {
                result.commandStatus = CommandStatusType.commandStatusOk;
              }
            }
            if (parser.getAttributeValue(null, "name").equalsIgnoreCase("protocol_version")) {
              result.apiVersion = Integer.parseInt(parser.getAttributeValue(null, "value"));
            }
            // end of parsing error code
          }
          if (parser.getName().equalsIgnoreCase("item")) {
            isItemParsing = true;
          }

          // The opposite of the header block's condition, so each param is read either as header
          // data or as item data, never both.
          if (parser.getName().equalsIgnoreCase("param") && isItemParsing == true) {
            if (parser.getAttributeValue(null, "name").equalsIgnoreCase("url")) {
              currentItemUrl = parser.getAttributeValue(null, "value");
            }
          }
        }

        if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("item")) {
          isItemParsing = false;
          PlaylistItem itemToAdd;

          /* Found new item */
          itemToAdd = new PlaylistItem(currentItemUrl);
          // No entry is rejected: an item without a url param still yields a PlaylistItem built
          // from null, and this parser keeps no rejected count.
          items.add(itemToAdd);

          // Reset so an item lacking a url does not reuse the previous item's URL.
          currentItemUrl = null;
        }
        eventType = parser.next();
      }
    } catch (Exception e) {
      result.resultType = CommandResultType.incorrectXmlResponse;
      // The working list is stored directly here, while the success path stores a copy.
      result.items = items;
      return result;
    }
    result.items = new ArrayList<>(items);
    result.resultType = CommandResultType.correctXmlResponse;
    return result;
  }
}
