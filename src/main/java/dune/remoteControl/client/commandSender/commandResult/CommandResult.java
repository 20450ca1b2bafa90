/*
 * Base result of a sent command. It holds how the transport and XML check ended, plus the API
 * version and command status parsed from the reply, and two checks are built on these fields.
 */
package dune.remoteControl.client.commandSender.commandResult;

import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;

public  class CommandResult 
{
	public CommandResultType resultType;
	public Integer apiVersion;
	public CommandStatusType commandStatus;
	
	public CommandResult(CommandResultType aResultType,  Integer aApiVersion, CommandStatusType aCommandStatus) 
	{
		resultType=aResultType;		
		apiVersion = aApiVersion;
		commandStatus = aCommandStatus;

	}
	
	public CommandResult(CommandResultType aResultType) 
	{
		resultType=aResultType;		
		apiVersion = -1;
		commandStatus = CommandStatusType.noCommandStatusTag;

	}
	
	public CommandResult() 
	{
		
		resultType=CommandResultType.uninitialized;
		apiVersion=-1;
		commandStatus = CommandStatusType.noCommandStatusTag;

	}
	
	/**
	 * True only when the status is commandStatusOk and the reply was correct XML, so any transport
	 * or parse failure makes it false.
	 */
	public  boolean isCommandSuccessful()
	{
		return (commandStatus == CommandStatusType.commandStatusOk)
				&&(resultType == CommandResultType.correctXmlResponse);
		
	}
	
	/**
	 * Treats both correct and incorrect XML replies as XML, so notXmlResponse, noResponse and
	 * uninitialized all give false.
	 */
	public boolean isXmlResponse()
	{
		return     (resultType==CommandResultType.incorrectXmlResponse)
			    ||(resultType==CommandResultType.correctXmlResponse  );
	
	}

	@Override
	public String toString() 
	{
		return "CommandResult [resultType=" + resultType + ", apiVersion="
				+ apiVersion + ", commandStatus=" + commandStatus + "]";
	}

	
}
