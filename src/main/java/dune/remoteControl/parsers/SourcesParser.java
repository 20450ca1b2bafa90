/*
 * Parses a device XML reply listing sources into a FolderItemsCommandResult, using the same single
 * pass as the other parsers. A param element outside an item sets the command status or protocol
 * version, and name and type params inside an item are collected until the item closes. A closed
 * item whose name is empty or starts with '.' is counted as rejected. Other items are built as
 * plain or network items depending on isNetworkItem, and only plain items are listed. An exception
 * ends parsing with incorrectXmlResponse and the partial list.
 */
package dune.remoteControl.parsers;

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

public class SourcesParser
{
	public synchronized static FolderItemsCommandResult getSourcesItemsForDune(String stringToCheck)
	{
		FolderItemsCommandResult folderItemsCommandResult = new FolderItemsCommandResult();

        ArrayList<FileBrowserItem> items = new ArrayList<FileBrowserItem>();
        // Counts items dropped by the name test; network items that are built but not listed are
        // not counted here.
        Integer rejectedItems = 0;

		String currentItemName = null;
		String currentItemUrl = null;
		String currentImageUrl = null;
		String currentItemMetadata = null;
		String currentItemType = null;
		// True between an item's start and end tags; it decides whether a param element is read as
		// a reply header or as a field of the current item.
		Boolean isItemParsing = false;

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
	    			if (isItemParsing == false && parser.getName().equalsIgnoreCase("param"))
	    			{
	    				if (parser
	    						.getAttributeValue(null, "name")
	    						.equalsIgnoreCase("command_status"))
	    				{
	    					if (parser
	    							.getAttributeValue(null, "value")
	    							.equalsIgnoreCase("failed"))
	    					{
	    						folderItemsCommandResult.commandStatus = CommandStatusType.commandStatusFailed;
	    					}
	    					
	    					if (parser
	    							.getAttributeValue(null, "value")
	    							.equalsIgnoreCase("ok"))
	    					{
	    						folderItemsCommandResult.commandStatus = CommandStatusType.commandStatusOk;
	    					}
	    				}
	    				
	    				if (parser
	    						.getAttributeValue(null, "name")
	    						.equalsIgnoreCase("protocol_version"))
	    				{
	    					// A non-numeric value throws, and the catch marks the whole reply as
	    					// incorrect.
	    					folderItemsCommandResult.apiVersion = 
	    							Integer.parseInt(parser.getAttributeValue(null, "value"));
	    				}
	    			}
  	    			
	    			if (parser.getName().equalsIgnoreCase("item"))
	    			{
	    				isItemParsing = true;
	    			}
	    			
	    			if (isItemParsing && parser.getName().equalsIgnoreCase("param"))
	    			{
	    				if (parser
	    						.getAttributeValue(null, "name")
	    						.equalsIgnoreCase("name"))
	    				{
	    					currentItemName = parser.getAttributeValue(null, "value");
	    				}
	    				
	    				if (parser
	    						.getAttributeValue(null, "name")
	    						.equalsIgnoreCase("type"))
	    				{
	    					currentItemType = parser.getAttributeValue(null, "value");
	    				}
	    			}
  	    		}
  	    	
  	    		if(eventType == XmlPullParser.END_TAG) 
  	    		{
  	    			if (parser.getName().equalsIgnoreCase("item"))
	    			{
	    				isItemParsing = false;

	    				// Uses '\0' for an empty name, so charAt is never called on an empty
	    				// string.
	    				char firstSymbol = currentItemName.isEmpty() ? '\0' : currentItemName.charAt(0);
	    				
	    				// This rejects names such as ".", ".." and ".hidden".
	    				if (currentItemName.equalsIgnoreCase("") || (firstSymbol == '.'))
	    				{
	    					rejectedItems++;
	    				}
	    				else
	    				{
							FileBrowserItem item = null; 
							FileBrowserItemType itemType = FileBrowserItem.getItemTypeForString(currentItemType);
							
							// Only name and type are read from params, so the URL passed here is
							// null. isNetworkItem then treats it as a common URL and decides by
							// type alone.
							if (isNetworkItem(currentItemType, currentItemUrl) == false)
							{
								item = new FileBrowserItem(
										currentItemName, 
										currentImageUrl,
										currentItemMetadata,
										itemType,
										false,
										0);
							}
							else
							{
								// A network_folder source is shown with FOLDER type rather than
								// the type mapped from its string.
								if (getNetworkType(currentItemType) == FileBrowserNetworkItemType.SOURCE)
								{
									itemType = FileBrowserItemType.FOLDER;
								}

								item = new FileBrowserNetworkItem(
										currentItemName,
										itemType,
										getNetworkType(currentItemType),
										NetworkProtocolType.UNKNOWN);
							}
							
							// network items are not listed among the sources
							if (!(item instanceof FileBrowserNetworkItem))
							{
								items.add(item);
							}
							
	    				}
	    				
	    				// Cleared after every item so values never carry over into the next one.
	    				currentItemName = null;
	    				currentImageUrl = null;
	    				currentItemMetadata = null;
	    				currentItemType = null;
	    			}
  	    		}
  	    		
  	    		eventType = parser.next();
  	    	}		
		} 
		catch (Exception e) 
		{
			// The partial list is handed over as is, and rejectedItems is left unset on this path.
			folderItemsCommandResult.resultType = CommandResultType.incorrectXmlResponse;
			folderItemsCommandResult.items = items;
			return folderItemsCommandResult;
		}
		
		// On success the result gets a new list containing the collected items.
		folderItemsCommandResult.items = new ArrayList<FileBrowserItem>(items);
		folderItemsCommandResult.rejectedItems = rejectedItems;
		folderItemsCommandResult.resultType = CommandResultType.correctXmlResponse;

		return folderItemsCommandResult;
	}

	/**
	 * Exact, case-sensitive match: "network_browser" gives BROWSER, "network_folder" gives SOURCE,
	 * and anything else gives UNKNOWN.
	 */
	private static FileBrowserNetworkItemType getNetworkType(String aNetworkTypeString)
	{
		return 
				aNetworkTypeString.compareTo("network_browser") == 0 ? 
						FileBrowserNetworkItemType.BROWSER : aNetworkTypeString.compareTo("network_folder") == 0 ? 
								FileBrowserNetworkItemType.SOURCE : FileBrowserNetworkItemType.UNKNOWN;
	}
	
	/**
	 * Returns false only when the type is neither network kind and the URL is null or contains the
	 * sources prefix. For example, type "folder" with null URL gives false, while type
	 * "network_folder" gives true whatever the URL.
	 */
	private static Boolean isNetworkItem(String aItemType, String aItemUrl)
	{
		Boolean isNetworkType = 
				(aItemType.compareTo("network_browser") == 0 || aItemType.compareTo("network_folder") == 0);
		
		Boolean isCommonUrl = aItemUrl == null || aItemUrl.indexOf(Utils.getSourcesFileBrowserPrefix()) > -1;
		
		// This is the same as isNetworkType || !isCommonUrl.
		return isNetworkType == false && isCommonUrl ? false : true;
	}
}
