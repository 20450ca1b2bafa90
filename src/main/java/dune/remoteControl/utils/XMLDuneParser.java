package dune.remoteControl.utils;

import dune.remoteControl.client.commandSender.commandResult.CommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;
import dune.remoteControl.parsers.CommandResultParser;

/**
 * Tells whether a reply to /cgi-bin/do?cmd=ir_code came from a player: it must be XML with a
 * command_status param, ok or failed (the empty presence probe is answered with failed).
 */
public class XMLDuneParser {

	public static boolean checkXmlResponseForDune(String aResponse) {
		if (aResponse == null || aResponse.length() == 0)
			return false;
		CommandResult result = CommandResultParser.getCommandResultForDune(aResponse);
		return result.resultType == CommandResultType.correctXmlResponse
				&& result.commandStatus != CommandStatusType.noCommandStatusTag;
	}
}
