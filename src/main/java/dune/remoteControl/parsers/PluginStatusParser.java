/*
 * Reads a plugin status reply into a PluginStatusCommandResult by scanning every param element for
 * four names: command_status, protocol_version, setup and run. The setup param decides the plugin
 * status while parsing. After parsing, a missing or unsuccessful run param overrides that status
 * with pluginStatusRunFailed. Any exception ends parsing with incorrectXmlResponse and skips that
 * run check.
 */
package dune.remoteControl.parsers;

import dune.remoteControl.client.commandSender.commandResult.PluginStatusCommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;
import dune.remoteControl.client.commandSender.commandResult.enums.PluginStatusType;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PluginStatusParser 
{
	public synchronized static PluginStatusCommandResult getPluginStatusForDune(String stringToCheck)
    {
		PluginStatusCommandResult pluginStatusCommandResult = new PluginStatusCommandResult();
		
		// Starts false, so a reply with no run param is treated as a run failure.
		boolean mIsRun = false;

		try 
		{
    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    	    factory.setNamespaceAware(true);
    	    XmlPullParser parser = factory.newPullParser();
    	    parser.setInput(new StringReader(stringToCheck));

    	    int eventType = parser.getEventType();
    	    while (eventType != XmlPullParser.END_DOCUMENT )
  	    	{
  	    		if(eventType == XmlPullParser.START_TAG) 
  	    		{
	    			// Param elements are read at any depth, since this parser does not track item
	    			// elements.
	    			if (parser.getName().equalsIgnoreCase("param"))
	    			{
	    				if (parser
	    						.getAttributeValue(null, "name")
	    						.equalsIgnoreCase("command_status"))
	    				{
	    					if (parser
	    							.getAttributeValue(null, "value")
	    							.equalsIgnoreCase("failed"))
	    					{
	    						pluginStatusCommandResult.commandStatus = CommandStatusType.commandStatusFailed;
	    					}
	    					
	    					if (parser
	    							.getAttributeValue(null, "value")
	    							.equalsIgnoreCase("ok"))
	    					{
	    						pluginStatusCommandResult.commandStatus = CommandStatusType.commandStatusOk;
	    					}
	    				}
	    				
	    				if (parser
	    						.getAttributeValue(null, "name")
	    						.equalsIgnoreCase("protocol_version"))
	    				{
	    					// A non-numeric protocol_version throws here, and the catch then marks
	    					// the reply as incorrect.
	    					pluginStatusCommandResult.apiVersion = Integer.parseInt(parser.getAttributeValue(null, "value"));
	    				}
	    				
	    				if (parser
	    						.getAttributeValue(null, "name")
	    						.equalsIgnoreCase("setup"))
	    				{
	    					String setupString = parser.getAttributeValue(null, "value");
	    					
	    					// Case-insensitive mapping: SUCCESS gives pluginStatusOk and
	    					// FIRST_TIME_SUCCESS gives PluginStatusOkFirstTime. Any other value,
	    					// for example FAILED, gives pluginStatusSetupFailed.
	    					pluginStatusCommandResult.pluginStatus = 
	    							setupString.equalsIgnoreCase("SUCCESS") ? PluginStatusType.pluginStatusOk : 
	    							setupString.equalsIgnoreCase("FIRST_TIME_SUCCESS") ? PluginStatusType.PluginStatusOkFirstTime :
	    							PluginStatusType.pluginStatusSetupFailed;
	    				}
	    				
	    				if (parser
	    						.getAttributeValue(null, "name")
	    						.equalsIgnoreCase("run"))
	    				{
	    					// If several run params appear, the last one decides.
	    					mIsRun = parser
	    							.getAttributeValue(null, "value")
	    							.equalsIgnoreCase("SUCCESS");
	    				}
	    			}
  	    		}
  	    	
  	    		eventType = parser.next();
  	    	}
		} 
		catch (Exception e) 
		{
			pluginStatusCommandResult.resultType = CommandResultType.incorrectXmlResponse;
			// Returning here skips the run check, so pluginStatus keeps whatever the setup param
			// gave it, or its initial value.
			return pluginStatusCommandResult;
		}
        
    	pluginStatusCommandResult.resultType = CommandResultType.correctXmlResponse;
    	
    	// A run failure takes precedence over setup: setup SUCCESS with run FAILED ends as
    	// pluginStatusRunFailed.
    	if (!mIsRun)
    	{
    		pluginStatusCommandResult.pluginStatus = PluginStatusType.pluginStatusRunFailed;
    	}
    	
		return pluginStatusCommandResult;
    }
}
