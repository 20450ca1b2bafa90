/*
 * Turns a command response string into a CommandResult by pulling XML events and reading only the
 * name and value attributes of <param> tags. A command_status param sets commandStatus to failed
 * or ok, a protocol_version param sets apiVersion, and every other tag or parameter is skipped.
 * Any exception ends parsing and returns the result marked incorrectXmlResponse. Such an exception
 * can come from the parser, from a missing attribute or from a non-numeric version. Otherwise the
 * result is marked correctXmlResponse.
 */
package dune.remoteControl.parsers;

import android.util.Log;

import dune.remoteControl.client.commandSender.commandResult.CommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CommandResultParser {
  private static final String TAG = CommandResultParser.class.getSimpleName();

  /**
   * Holds the class lock for the whole parse, so concurrent callers of this method run one at a
   * time.
   */
  public synchronized static CommandResult getCommandResultForDune(String stringToCheck) {
    CommandResult result = new CommandResult();
    try {
      XmlPullParserFactory factory;
      factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser parser;
      parser = factory.newPullParser();
      parser.setInput(new StringReader(stringToCheck));
      int eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
          case XmlPullParser.START_TAG:
            String name = parser.getName();
            if (name.equalsIgnoreCase("param")) {
              // getAttributeValue returns null when an attribute is absent, so a param without a
              // name or value attribute throws here, and the catch marks the response incorrect.
              if (parser.getAttributeValue(null, "name").equalsIgnoreCase("command_status")) {
                if (parser.getAttributeValue(null, "value").equalsIgnoreCase("failed")) {
                  Log.e(TAG, "command status = " + parser.getAttributeValue(null, "value"));
                  result.commandStatus = CommandStatusType.commandStatusFailed;
                }
                // A value other than failed or ok, compared ignoring case, leaves commandStatus as
                // the CommandResult constructor set it.
                if (parser.getAttributeValue(null, "value").equalsIgnoreCase("ok")) {
                  result.commandStatus = CommandStatusType.commandStatusOk;
                }
              }
              if (parser.getAttributeValue(null, "name").equalsIgnoreCase("protocol_version")) {
                // A value such as 1.0 makes parseInt throw, which ends parsing. Fields set before
                // that point stay on the returned result, but it is marked incorrectXmlResponse.
                result.apiVersion = Integer.parseInt(parser.getAttributeValue(null, "value"));
              }
            }
            break;
          case XmlPullParser.END_TAG:
            break;
          default:
            break;
        }
        eventType = parser.next();
      }
    } catch (Exception e) {
      result.resultType = CommandResultType.incorrectXmlResponse;
      return result;
    }
    result.resultType = CommandResultType.correctXmlResponse;
    Log.e(TAG, "command result = " + result);
    return result;
  }
}
