/*
 * Result of a status request, adding a PlayerStatus that is null until assigned. The other fields
 * start with the same defaults as the base no-argument constructor.
 */
package dune.remoteControl.client.commandSender.commandResult;

import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;
import dune.remoteControl.dataClasses.nowPlaying.PlayerStatus;

public class PlaybackStatusCommandResult extends CommandResult 
{
	public PlayerStatus playbackStatus;
	


	public PlaybackStatusCommandResult() 
	{

		playbackStatus=null;		
		resultType=CommandResultType.uninitialized;
		apiVersion=-1;
		commandStatus = CommandStatusType.noCommandStatusTag;

	}
	
	

}
