/*
 * Sends one command to the player over HTTP and turns the reply into a CommandResult. Both send
 * methods build a URL from host, executable path, command and optional parameter. They then run a
 * GET, or a POST with an XML body, and retry only while no response arrives. A reply whose single
 * Content-Type header names text/xml is read into a string and passed to startParserForCommand,
 * which picks a parser by the exact command text. Transport failures, non-XML replies and encoding
 * errors come back as CommandResult objects with a matching CommandResultType, not as exceptions.
 */
package dune.remoteControl.client.commandSender;

import android.util.Log;

import dune.remoteControl.client.commandSender.commandResult.CommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.parsers.CommandResultParser;
import dune.remoteControl.parsers.FavoritesParser;
import dune.remoteControl.parsers.FileBrowserItemsXmlParser;
import dune.remoteControl.parsers.NetworkBrowserParser;
import dune.remoteControl.parsers.PlayerStatusXmlParser;
import dune.remoteControl.parsers.PlaylistItemsParser;
import dune.remoteControl.parsers.PlaylistsParser;
import dune.remoteControl.parsers.PluginStatusParser;
import dune.remoteControl.parsers.SourcesParser;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ConnectionManager
{

CommandSender mDelegate;
	
	public ConnectionManager(CommandSender aDelegate)
	{
		
		mDelegate=aDelegate;
	}
	
	/**
	 * Returns true only when there is exactly one Content-Type header and its value contains
	 * text/xml, so "text/xml; charset=utf-8" passes. A missing header or two such headers fail,
	 * and the caller then reports notXmlResponse.
	 */
	private Boolean isXmlResponse(HttpResponse aResponse)
	{

		Header [] contentTypeHeader=aResponse.getHeaders("Content-Type");
		if (contentTypeHeader.length!=1) return false;
		
		return contentTypeHeader[0].getValue().contains("text/xml");
		
		
		
	}

	public CommandResult synchronousCommandToIp(String aIpString,String aExecutable,
			String aCommand,String aParameter,
			Integer aTimeout,Integer aAttempts)
	{
		
		// A zero or negative count is raised to one, so the loop always sends at least one
		// request; for example 0 gives a single try.
		if (aAttempts<=0) aAttempts=1;
		
		String parameterString="";
		if (aParameter!=null) parameterString="&"+aParameter;
		String aUrl = "http://"+aIpString+aExecutable+"?"+aCommand+parameterString;
		
		
		Log.v("app_debug", aUrl);
		

		// aTimeout is in milliseconds and bounds only opening the connection; reading the reply
		// uses the client's default socket timeout.
		HttpParams httpParameters = new BasicHttpParams();

		/* setting the time out for open a connection */
		HttpConnectionParams.setConnectionTimeout(httpParameters,aTimeout);


		/* set the url with the class HttpGet */
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		// One request and one client serve every attempt, and the finally block shuts the client
		// down on every exit, including the returns inside the loop.
		HttpGet get = new HttpGet(aUrl);

		// A null response or a failed request leads to another attempt. Any non-null response
		// returns on the first try, XML or not.
		try
		{
			/* retry while no response is received, up to aAttempts times */
			for (Integer attempt=1;attempt<=aAttempts;attempt++)
			{

				/* store the result of the web site */
				HttpResponse response = null;
				try {
					response = httpClient.execute(get);
				} catch (IOException e) {
					// The IOException is swallowed so that response stays null and the loop counts
					// a failed attempt instead of leaving the method.
					e.printStackTrace();
				}

				if (response!=null)
				{


					if (isXmlResponse(response))
					{
										
						// get response string
						String responseString=EntityUtils.toString(response.getEntity());
						Log.e("Connection - - - - - ",""+responseString);
						
						// The body is read fully before parsing. A read error or an exception
						// thrown by a parser goes to the outer catch, which ends the loop and
						// returns noResponse. A null result from the dispatcher is returned as it
						// is.
						return startParserForCommand(aCommand, aParameter, responseString);
						
						

					} else
					{

						return new CommandResult(CommandResultType.notXmlResponse);

					}

				
				} else
				{
					Log.v(null, "Connection manager --- attempt failed");

				}
				
				

				}//(attempt<=aAttempts)





			} catch (Exception e) 
			{

				e.printStackTrace();
				

			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		
		// Also returned when every attempt gave a null response or failed.
		return new CommandResult(CommandResultType.noResponse);

	
		
	}
	
/**
 * Same flow as the GET version, but the XML is sent as the request body.
 */
public CommandResult synchronousPostCommandToIp(String aIpString,String aExecutable,
			String aCommand,String aParameter,
			Integer aTimeout,Integer aAttempts,
			String xmlToPost)
	{
		
		if (aAttempts<=0) aAttempts=1;
		
		String parameterString="";
		if (aParameter!=null) parameterString="&"+aParameter;
		String aUrl = "http://"+aIpString+aExecutable+"?"+aCommand+parameterString;
		
		
		HttpParams httpParameters = new BasicHttpParams();

		/* setting the time out for open a connection */
		HttpConnectionParams.setConnectionTimeout(httpParameters,aTimeout);


		/* set the url with the class HttpPost */
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost post = new HttpPost(aUrl);
		
		
		//add post entity
		StringEntity xmlStringEntity;
		
		try {
			
			// The body is encoded as UTF-8 with a text/xml content type once, before the loop. If
			// this throws, the method returns cannotEncodeParameter without sending anything.
			xmlStringEntity=new StringEntity(xmlToPost,"UTF-8");
			xmlStringEntity.setContentType("text/xml");
			post.setEntity(xmlStringEntity);
			
		}catch(Exception e)
		{
			return new CommandResult(CommandResultType.cannotEncodeParameter);
		}
		

		

		try
		{
			/* retry while no response is received, up to aAttempts times */
			for (Integer attempt=1;attempt<=aAttempts;attempt++)
			{

				/* store the result of the web site */
				HttpResponse response = null;
				try {
					response = httpClient.execute(post);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (response!=null)
				{


					if (isXmlResponse(response))
					{
										
						// get response string
						
						String responseString=EntityUtils.toString(response.getEntity());
						
						return startParserForCommand(aCommand, aParameter, responseString);
						

					} else
					{

						return new CommandResult(CommandResultType.notXmlResponse);

					}

				
				} else
				{
					Log.v(null, "Connection manager --- attempt failed");

				}
				
				

				}//(attempt<=aAttempts)





			} catch (Exception e) 
			{

				e.printStackTrace();
				

			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		
		return new CommandResult(CommandResultType.noResponse);

	
		
	}
	
	/**
	 * Compares aCommand with exact strings such as "cmd=status" and returns the chosen parser's
	 * result, or null when no branch matches, so callers must handle null. The parameter is
	 * consulted only for favorites and playlists.
	 */
	private CommandResult startParserForCommand(String aCommand,String aParameter,String stringToParse)
	{
		
		//start parser for response
		CommandResult result=null;
		if (aCommand.compareTo("cmd=ls")==0)
		{
			result=FileBrowserItemsXmlParser.getFileBrowserItemsForDune(stringToParse);

		}else if (aCommand.compareTo("cmd=network_browser")==0)
		{
			result=NetworkBrowserParser.getNetworkBrowserItemsForDune(stringToParse);
						
		}else if (aCommand.compareTo("cmd=sources")==0)
		{
			result=SourcesParser.getSourcesItemsForDune(stringToParse);

		}else if (aCommand.compareTo("cmd=favorites")==0)
		{
			// With no parameter, the favorites list itself is parsed. A parameter containing
			// menu=add or menu=remove gets a plain command result, and any other parameter leaves
			// the result null.
			if (aParameter==null)
			{
				result=FavoritesParser.getFavoritesItemsForDune(stringToParse);
			}//(aParameter==null)
			else
			{
				if(aParameter.indexOf("menu=add")>=0||
				   aParameter.indexOf("menu=remove")>=0)
				{
					result=CommandResultParser.getCommandResultForDune(stringToParse);
					
				}//contains menu=add or menu=remove 
				else
				{
					Log.v("debug", "Connection manager - cannot start parser, command unknown");
				}
				
			}//(aParameter!=null)

		}else if (aCommand.compareTo("cmd=pls")==0)
		{
			if (aParameter==null)
			{
				result=PlaylistsParser.getPlaylistsForDune(stringToParse);
			}//(aParameter==null)
			else
			{
				// Matching is by substring, and ctr=get is tested first. So "ctr=append&name=x"
				// selects CommandResultParser, while a parameter holding both ctr=get and ctr=put
				// goes to PlaylistItemsParser.
				if(aParameter.indexOf("ctr=get")>=0)
				{
					result=PlaylistItemsParser.getPlaylistItemsForDune(stringToParse);
				}// contains ctr=get
				else
				if(aParameter.indexOf("ctr=make")>=0||
				   aParameter.indexOf("ctr=move")>=0||
				   aParameter.indexOf("ctr=append")>=0||
				   aParameter.indexOf("ctr=remove")>=0||
				   aParameter.indexOf("ctr=put")>=0)
				{
					result=CommandResultParser.getCommandResultForDune(stringToParse);
					
				}// contains ctr=make or ctr=move or ctr=append or ctr=remove or ctr=put
				else
				{
					Log.v("debug", "Connection manager - cannot start parser, command unknown");
				}
				
				
			}//(aParameter!=null)
		
		}else if (
				aCommand.compareTo("cmd=start_file_playback")==0||
				aCommand.compareTo("cmd=start_playlist_playback")==0||
				aCommand.compareTo("cmd=launch_media_url")==0
				)
		{
			
			result=CommandResultParser.getCommandResultForDune(stringToParse);
			
			
			
		}else if (aCommand.compareTo("cmd=status")==0)
		{
			result=PlayerStatusXmlParser.getPlayerStatusForDune(stringToParse);
		
			
		}else if (aCommand.compareTo("cmd=rc_extension")==0)
		{
			result=PluginStatusParser.getPluginStatusForDune(stringToParse);
			
			
		} else 
		{
			Log.v("debug", "Connection manager - cannot start parser, command unknown");
		}
		
		return result;
		
		
	}
	 	 

}
