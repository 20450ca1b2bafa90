/*
 * Reads a player status response into a PlaybackStatusCommandResult. Every <param> tag, at any
 * depth, is checked against seven names. command_status and protocol_version go straight onto the
 * result, while player state, playback state, URL, duration and position are held in locals. After
 * the walk, or after an exception, those locals are wrapped in a PlayerStatus, so the result
 * always carries a status object, and resultType tells whether the whole response was read.
 */
package dune.remoteControl.parsers;

import dune.remoteControl.client.commandSender.commandResult.PlaybackStatusCommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;
import dune.remoteControl.dataClasses.nowPlaying.PlayerStatus;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlayerStatusXmlParser {
  public synchronized static PlaybackStatusCommandResult getPlayerStatusForDune(String stringToCheck) {
    PlaybackStatusCommandResult result = new PlaybackStatusCommandResult();

    String playerStateParsed = null;
    String playbackStateParsed = null;
    String playbackUrlParsed = null;
    // -1 marks a duration or position the response did not supply; a later param with the same
    // name overwrites an earlier one.
    Integer playbackDurationParsed = -1;
    Integer playbackPositionParsed = -1;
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
              // A param missing its name attribute throws here, because getAttributeValue returns
              // null for an absent attribute.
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
              if (parser.getAttributeValue(null, "name").equalsIgnoreCase("player_state")) {
                playerStateParsed = parser.getAttributeValue(null, "value");
              }
              if (parser.getAttributeValue(null, "name").equalsIgnoreCase("playback_state")) {
                playbackStateParsed = parser.getAttributeValue(null, "value");
              }
              if (parser.getAttributeValue(null, "name").equalsIgnoreCase("playback_url")) {
                playbackUrlParsed = parser.getAttributeValue(null, "value");
              }
              if (parser.getAttributeValue(null, "name").equalsIgnoreCase("playback_duration")) {
                // Example: playback_duration set to abc makes parseInt throw, so the catch builds
                // a PlayerStatus with the duration still -1 and with no values from params after
                // this one.
                playbackDurationParsed = Integer.parseInt(parser.getAttributeValue(null, "value"));
              }
              if (parser.getAttributeValue(null, "name").equalsIgnoreCase("playback_position")) {
                playbackPositionParsed = Integer.parseInt(parser.getAttributeValue(null, "value"));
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

      PlayerStatus status = new PlayerStatus(playerStateParsed, playbackStateParsed, playbackUrlParsed, playbackDurationParsed, playbackPositionParsed);
      result.playbackStatus = status;
      result.resultType = CommandResultType.correctXmlResponse;
    } catch (Exception e) {
      // Built the same way as on the success path, so callers still get the values parsed so far;
      // only resultType differs.
      PlayerStatus status = new PlayerStatus(playerStateParsed, playbackStateParsed, playbackUrlParsed, playbackDurationParsed, playbackPositionParsed);
      result.playbackStatus = status;
      result.resultType = CommandResultType.incorrectXmlResponse;
    }
    return result;
  }
}
