/*
 * Parses a device XML reply into a PlaylistsCommandResult in a single pass over pull-parser
 * events. A param element outside an item sets the command status or protocol version, and a param
 * element inside an item fills that item's name, URL, type or icon fields. When the item closes,
 * those fields become a Playlist or count as rejected, and then they are cleared. Any exception
 * stops the pass and yields an incorrectXmlResponse result holding the playlists gathered so far;
 * the method is class-synchronized, so calls run one at a time.
 */
package dune.remoteControl.parsers;

import dune.remoteControl.client.commandSender.commandResult.PlaylistsCommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandStatusType;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItemType;
import dune.remoteControl.dataClasses.playlist.Playlist;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlaylistsParser 
{
	public synchronized static PlaylistsCommandResult getPlaylistsForDune(String stringToCheck)
    {
		PlaylistsCommandResult playlistsCommandResult = new PlaylistsCommandResult();

		ArrayList<Playlist> items = new ArrayList<Playlist>();
        // Counts closed items that fail the name or type test. It is copied into the result only
        // when parsing completes.
        Integer rejectedItems = 0;
        
    	// Hold the values of the item being read between its start and end tags, and are reset
    	// when it closes so one item's values never carry into the next.
    	String currentItemName = null;
    	String currentItemUrl = null;
    	String currentImageUrl = null;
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
  	    			// Attribute names and values here are matched case-insensitively, so "OK" and
  	    			// "ok" both set commandStatusOk.
  	    			if (isItemParsing == false && parser.getName().equalsIgnoreCase("param"))
  	    			{
  	    				if (parser
  	    						.getAttributeValue(null, "name")
  	    						.equalsIgnoreCase("command_status"))
  	    				{
  	    					// A value other than failed or ok leaves commandStatus as the result
  	    					// object was constructed.
  	    					if (parser
  	    							.getAttributeValue(null, "value")
  	    							.equalsIgnoreCase("failed"))
  	    					{
  	    						playlistsCommandResult.commandStatus = CommandStatusType.commandStatusFailed;
  	    					}
  	    					
  	    					if (parser
  	    							.getAttributeValue(null, "value")
  	    							.equalsIgnoreCase("ok"))
  	    					{
  	    						playlistsCommandResult.commandStatus = CommandStatusType.commandStatusOk;
  	    					}
  	    				}
  	    				
  	    				if (parser
  	    						.getAttributeValue(null, "name")
  	    						.equalsIgnoreCase("protocol_version"))
  	    				{
  	    					// A non-numeric value makes parseInt throw, and the catch below then
  	    					// marks the whole reply as incorrect.
  	    					playlistsCommandResult.apiVersion = Integer.parseInt(parser.getAttributeValue(null, "value"));
  	    				}
  	    			}
  	    			
  	    			if (parser.getName().equalsIgnoreCase("item"))
	    			{
  	    				isItemParsing = true;
	    			}

  	    			if (parser.getName().equalsIgnoreCase("param") && isItemParsing == true)
  	    			{
  	    				if (parser
  	    						.getAttributeValue(null, "name")
  	    						.equalsIgnoreCase("ls_name"))
  	    				{
  	    					currentItemName = parser.getAttributeValue(null, "value");
  	    				}
  	    				
  	    				if (parser
  	    						.getAttributeValue(null, "name")
  	    						.equalsIgnoreCase("ls_pls_url"))
  	    				{
  	    					currentItemUrl = parser.getAttributeValue(null, "value");
  	    				}

  	    				if (parser
  	    						.getAttributeValue(null, "name")
  	    						.equalsIgnoreCase("ls_type"))
  	    				{
  	    					currentItemType = parser.getAttributeValue(null, "value");
  	    				}
  	    				
  	    				if (parser
  	    						.getAttributeValue(null, "name")
  	    						.equalsIgnoreCase("ls_icon_url"))
  	    				{
  	    					currentImageUrl = parser.getAttributeValue(null, "value");
  	    				}
  	    			}

  	    		}
  	    	
  	    		if(eventType == XmlPullParser.END_TAG) 
  	    		{
  	    			if (parser.getName().equalsIgnoreCase("item"))
  	    			{
  	    				isItemParsing = false;

	    				// A missing ls_type param maps to UNKNOWN, and so does a type string that
	    				// differs in case, such as "Playlist".
	    				FileBrowserItemType itemType = currentItemType == null ? FileBrowserItemType.UNKNOWN : getFileBrowserItemType(currentItemType);
	    				
 	    				// Names that are missing, empty, "." or "..", and any type other than playlist
 	    				// (a missing one too), are counted as rejected rather than listed.
 	    				if (currentItemName == null || currentItemName.equalsIgnoreCase("") || 
	    						currentItemName.equalsIgnoreCase(".") ||  
	    						currentItemName.equalsIgnoreCase("..") || 
	    						!(itemType == FileBrowserItemType.PLAYLIST))
	    				{ 
	    					rejectedItems++;
	    				}
	    				else
	    				{
	    					String iconUrl = currentImageUrl;
	    					
	    					if (currentImageUrl == null || currentImageUrl.equalsIgnoreCase(""))
	    					{
	    						iconUrl = null;
	    					}
	
	    					// The URL is null when the item had no ls_pls_url param.
	    					Playlist currentPlaylist = new Playlist(currentItemName, currentItemUrl, null);
	    					items.add(currentPlaylist);
	    				}
	    				
	    				// Cleared after both kept and rejected items, so a field absent from the
	    				// next item reads as null rather than the previous value.
	    				currentItemName = null;
	    		    	currentItemUrl = null;
	    		    	currentImageUrl = null;
	    		    	currentItemType = null;
  	    			}
  	    		}
  	    		
  	    		eventType = parser.next();
  	    	}		
		} 
		catch (Exception e) 
		{
			// The partial list is handed over as is, and rejectedItems is left unset on this path.
			playlistsCommandResult.resultType = CommandResultType.incorrectXmlResponse;
			playlistsCommandResult.items = items;
			
			return playlistsCommandResult;
		}
        
    	// On success the result gets a new list containing the collected playlists.
    	playlistsCommandResult.items = new ArrayList<Playlist>(items);
    	playlistsCommandResult.rejectedItems = rejectedItems;
    	playlistsCommandResult.resultType = CommandResultType.correctXmlResponse;
    	
		return playlistsCommandResult;
    }

	/**
	 * Maps a type string by exact, case-sensitive comparison: for example "image" gives PICTURE,
	 * while "Image" or any unlisted string gives UNKNOWN.
	 */
	private static FileBrowserItemType getFileBrowserItemType(String aTypeString)
	{
		FileBrowserItemType type = FileBrowserItemType.UNKNOWN;
		
		if (aTypeString.compareTo("folder") == 0)
		{
			type = FileBrowserItemType.FOLDER;
		}
		else if (aTypeString.compareTo("audio") == 0)
		{
			type = FileBrowserItemType.AUDIO;
		}
		else if (aTypeString.compareTo("video") == 0)
		{
			type = FileBrowserItemType.VIDEO;
		}
		else if (aTypeString.compareTo("playlist") == 0)
		{
			type = FileBrowserItemType.PLAYLIST;
		}
		else if (aTypeString.compareTo("image") == 0)
		{
			type = FileBrowserItemType.PICTURE;
		}
		
		return type;
	}
}
