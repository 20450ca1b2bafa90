/*
 * Result of reading one playlist's contents: a list of playlist items, null until assigned, plus a
 * rejectedItems counter starting at zero, on top of the base fields.
 */
package dune.remoteControl.client.commandSender.commandResult;

import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;
import dune.remoteControl.dataClasses.playlist.PlaylistItem;

import java.util.ArrayList;

public  class PlaylistItemsCommandResult extends CommandResult 
{
	
	public ArrayList<PlaylistItem> items;
	public Integer rejectedItems;
	
	public PlaylistItemsCommandResult() 
	{

		items=null;		
		rejectedItems=0;
		resultType=CommandResultType.uninitialized;
		apiVersion=-1;
		commandStatus = CommandStatusType.noCommandStatusTag;
	}
	
	
	
	

}
