/*
 * Result of a plugin status request, adding a PluginStatusType that defaults to
 * pluginStatusUnknown. Both constructors leave commandStatus at noCommandStatusTag, so
 * isCommandSuccessful stays false unless that public field is set afterwards.
 */
package dune.remoteControl.client.commandSender.commandResult;

import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;
import dune.remoteControl.client.commandSender.commandResult.enums.PluginStatusType;

public class PluginStatusCommandResult extends CommandResult 
{
	
	public PluginStatusType pluginStatus;	
	
	public PluginStatusCommandResult() 
	{
		
		resultType=CommandResultType.uninitialized;
		apiVersion=-1;
		commandStatus = CommandStatusType.noCommandStatusTag;
		pluginStatus = PluginStatusType.pluginStatusUnknown; 
		
	}
	
	public PluginStatusCommandResult(CommandResultType aResultType, int aApiversion,PluginStatusType aPluginStatus) 
	{		
		resultType=aResultType;
		apiVersion=aApiversion;
		commandStatus = CommandStatusType.noCommandStatusTag;
		pluginStatus = aPluginStatus;
		
	}
	
	

}
