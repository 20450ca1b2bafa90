/*
 * Sends commands to cgi-bin paths on the selected device and returns each outcome as a
 * CommandResult. Each public method first checks that networking is on and a device IP is
 * selected; if either check fails, it returns a local noNetwork or noSelectedDevice result and
 * never contacts the device. Otherwise it URL-encodes its string arguments, builds a query
 * parameter, and passes the IP, executable path, command, parameter, timeout and attempt count to
 * the shared ConnectionManager, returning whatever that call yields. Calls to the common
 * executable control playback, and calls to the plugin executable manage favorites, sources,
 * folders and playlists. Listing and playlist replies that parse as XML also go through the
 * API-version check, which can warn the user once.
 */
package dune.remoteControl.client.commandSender;

import android.util.Log;

import dune.remoteControl.R;
import dune.remoteControl.client.commandSender.commandResult.CommandResult;
import dune.remoteControl.client.commandSender.commandResult.enums.CommandResultType;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItem;
import dune.remoteControl.dataClasses.fileBrowser.FileBrowserItemType;
import dune.remoteControl.dataClasses.playlist.PlaylistItem;
import dune.remoteControl.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Only one instance exists, reached through sharedCommandSender, so the connection manager and the
 * once-only version warning flag are shared by every caller.
 */
public class CommandSender {
	/**
	 * The private constructor forces callers to go through sharedCommandSender instead of creating
	 * their own instances.
	 */
	private CommandSender () {

	}
	
	public static CommandSender sharedCommandSender (){
		return CommandSenderHolder.instance;
	}
	
	/**
	 * This is a lazy holder. The JVM creates the instance the first time sharedCommandSender
	 * touches this class, and class initialisation guarantees it is created once even across
	 * threads.
	 */
	private static class CommandSenderHolder {
        private static final CommandSender instance = new CommandSender ();
    }
	
	/**
	 * The common executable handles playback commands such as status, seeking and launching media.
	 * The plugin executable handles favorites, sources, folder listing and playlists.
	 */
	public static final String COMMON_EXECUTABLE = "/cgi-bin/do";
	public static final String PLUGIN_EXECUTABLE = "/cgi-bin/plugins/remote-control/do";

    /**
     * The manager is created with a back-reference to this sender. Every network call in this
     * class goes through it.
     */
    ConnectionManager mConnectionManager = new ConnectionManager( this );
    /**
     * This flag stays true once set, so each instance shows the API-version mismatch toast at most
     * once for its lifetime.
     */
    boolean mIsApiVersionMessageShown = false;
    
    /**
     * A negative apiVersion is treated as "not reported" and ignored. Example: if the reply
     * reports 2 and the app expects 3, the "plugin older than application" message appears. If it
     * reports 4, the opposite message appears. Equal versions show nothing.
     */
    private void handleParsedApiVersion ( CommandResult aResult ){
    	if (aResult.apiVersion >= 0 && aResult.apiVersion != Utils.getRemoteControlPluginApiVersion()){
    		if (!mIsApiVersionMessageShown){
	    		if (aResult.apiVersion < Utils.getRemoteControlPluginApiVersion()){
	    			Utils.getActivity().showQuickMessage(Utils.getActivity().getResources ().getString(R.string.rc_plugin_elder_then_application));
	    		}else {
	    			Utils.getActivity().showQuickMessage(Utils.getActivity().getResources ().getString(R.string.application_elder_then_rc_plugin));
	    		}
	        	mIsApiVersionMessageShown = true;
    		}
    	}
    }
    
    /**
     * This returns the third segment from the end. Example: "a/b/myplugin/playlists/x.m3u" splits
     * into five parts, and index 2 gives "myplugin". Fewer than three segments makes the index
     * negative and the lookup throws. Trailing empty segments are dropped by split, so a trailing
     * slash shifts the result.
     */
    private String getPluginName (String aPlaylistUrl){
		String[] tmp = aPlaylistUrl.split("/");
		return tmp[tmp.length-3];
	}
	
	/**
	 * This returns the text after the last slash. Example: ".../playlists/x.m3u" gives "x.m3u".
	 */
	private String getPlaylistName ( String aPlaylistUrl ){
		String[] tmp = aPlaylistUrl.split("/");
		return tmp[tmp.length-1];
	}

	/**
	 * This seeks the current playback to the given second. It uses a short timeout of 1000 with
	 * two attempts, so a lost seek is retried once.
	 */
	public CommandResult setNowPlayingMediaPosition ( Integer secondsFromStart ){
		CommandResult result;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}else if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}else {
			String ipString = Utils.getCurrentDuneIp();
			String parameter = "position=" + secondsFromStart;
			// The position is appended unencoded because it is a number. A null Integer becomes
			// the literal text "null".
			result = mConnectionManager.synchronousCommandToIp(ipString, COMMON_EXECUTABLE, "cmd=set_playback_state", parameter, 1000, 2);
		}
		return result;
	}
	
	/**
	 * This asks the device to launch a URL as media, which is used to open plugin entries. The
	 * whole URL is encoded so its own slashes and query characters survive as one parameter value.
	 */
	public CommandResult runPlugin ( String aFileUrl ) {
		CommandResult result;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}else if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}else {
			String ipString = Utils.getCurrentDuneIp();

			String encodedUrl;
			try {
				Log.v("command sender", "aFileUrl: "+aFileUrl);
				encodedUrl = URLEncoder.encode(aFileUrl, "UTF-8");
			}catch (Exception e){
				Log.v("command sender", "plugin file: encode url error");
				// On an encoding failure, the method returns immediately without contacting the
				// device.
				return new CommandResult( CommandResultType.cannotEncodeParameter );
			}

			String parameter = "media_url=" + encodedUrl;
			result = mConnectionManager.synchronousCommandToIp(ipString, COMMON_EXECUTABLE, "cmd=launch_media_url", parameter, 5000, 1);
		}
		return result;
	}
	
	/**
	 * When aPosition is 0, playback starts without a position. Any other value is sent as
	 * position. Example: 120 produces "media_url=...&position=120". Because Integer is compared
	 * with 0 by unboxing, the argument must not be null.
	 */
	public CommandResult playFile ( String aFileUrl, Integer aPosition ){
		CommandResult result;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}else if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}else {
			String ipString = Utils.getCurrentDuneIp();

			Log.v("command sender", "aFileUrl"+aFileUrl);
			String encodedUrl;
			try {
				encodedUrl = URLEncoder.encode(aFileUrl, "UTF-8");
			}catch (Exception e){
				Log.v("command sender", "play file: encode url error");
				return new CommandResult( CommandResultType.cannotEncodeParameter );
			}
			String parameter;
			if (aPosition == 0){
				parameter = "media_url=" + encodedUrl;
			}else{
				parameter = "media_url=" + encodedUrl + "&position="+aPosition;
			}
			result = mConnectionManager.synchronousCommandToIp(ipString, COMMON_EXECUTABLE, "cmd=start_file_playback", parameter, 5000, 1);
		}
		return result;
	}
	
	/**
	 * An inner playlist is one stored under a plugin's playlists directory. Its URL is rebuilt to
	 * point at that directory on the device's own address. Any other playlist URL is sent as-is
	 * after encoding.
	 */
	public CommandResult playPlaylist (String aPlaylistUrl, Integer aFileIndex, boolean aIsInnerPlaylist){
		CommandResult result;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}else if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}else {
			String ipString = Utils.getCurrentDuneIp();
			String encodedUrl;
			try {
				if (aIsInnerPlaylist) {
					// Only the file name is encoded here. The prefix added below is left raw so
					// the device receives a usable http URL.
					encodedUrl = URLEncoder.encode(getPlaylistName(aPlaylistUrl), "UTF-8");
				} else {
					encodedUrl = URLEncoder.encode(aPlaylistUrl, "UTF-8");
				}
			}catch (Exception e){
				return new CommandResult( CommandResultType.cannotEncodeParameter );
			}
			String parameter;
			if (aIsInnerPlaylist){
				parameter = "media_url=" + "http://" + ipString + "/cgi-bin/plugins/" + getPluginName (aPlaylistUrl) + "/playlists/" + encodedUrl + "&start_index=" + aFileIndex;
			}else{
				parameter = "media_url=" + encodedUrl + "&start_index="+aFileIndex;
			}

			result = mConnectionManager.synchronousCommandToIp(ipString, COMMON_EXECUTABLE, "cmd=start_playlist_playback", parameter, 5000, 1);
		}
		return result;
	}
	
	/**
	 * Both the display name and the URL are encoded. Either failing aborts before any request is
	 * made.
	 */
	public CommandResult addToFavorites (String aName, String aUrl, FileBrowserItemType aType){
		CommandResult result;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}else if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}else {
			String ipString = Utils.getCurrentDuneIp();
			String encodedName;
			String encodedUrl;
			try {
				encodedName = URLEncoder.encode(aName, "UTF-8");
				encodedUrl = URLEncoder.encode(aUrl, "UTF-8");
			}catch (Exception e){
				return new CommandResult( CommandResultType.cannotEncodeParameter );
			}
			// USB drives and folders get media_action=browse appended, so the favorite opens for
			// browsing. Every other item type gets no action parameter.
			String parameter = "menu=add&name=" + encodedName + "&media_url=" + encodedUrl +
					((aType == FileBrowserItemType.USB_DRIVE) || (aType == FileBrowserItemType.FOLDER) ? "&media_action=browse" : "");
			result = mConnectionManager.synchronousCommandToIp(ipString, PLUGIN_EXECUTABLE, "cmd=favorites", parameter, 5000, 1);
		}
		return result;
	}
	
	/**
	 * The favorite is identified only by its name, so the name must match the one used when it was
	 * added.
	 */
	public CommandResult removeFromFavorites ( String aName ){
		CommandResult result;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}else if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}else {
			String ipString = Utils.getCurrentDuneIp();
			String encodedName;
			try {
				encodedName = URLEncoder.encode(aName, "UTF-8");
			}catch (Exception e){
				return new CommandResult( CommandResultType.cannotEncodeParameter );
			}
			String parameter = "menu=remove&name=" + encodedName;
			result = mConnectionManager.synchronousCommandToIp(ipString, PLUGIN_EXECUTABLE, "cmd=favorites", parameter, 5000, 1);
		}
		return result;
	}
	
	/**
	 * The caller supplies the timeout and attempt count, unlike the fixed values used by most
	 * commands here.
	 */
	public CommandResult getItemsInFavorites ( int aTimeout, int aAttempts ){
		CommandResult result;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}else if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}else {
			String ipString = Utils.getCurrentDuneIp();
			result = mConnectionManager.synchronousCommandToIp(ipString, PLUGIN_EXECUTABLE, "cmd=favorites", null, aTimeout, aAttempts);
			// The version check runs only on XML replies, since other result types carry no parsed
			// apiVersion.
			if ( result.isXmlResponse() ){
				handleParsedApiVersion (result);				
			}
		}
		return result;
	}
	
	public CommandResult getItemsInSources ( int aTimeout, int aAttempts ){
		CommandResult result;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}else if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}else {
			String ipString = Utils.getCurrentDuneIp();
			result = mConnectionManager.synchronousCommandToIp(ipString, PLUGIN_EXECUTABLE, "cmd=sources", null, aTimeout, aAttempts);
			if ( result.isXmlResponse() ){
				handleParsedApiVersion (result);				
			}
		}
		return result;
	}
	
	/**
	 * aHead and aTail are passed through unchanged as the head and tail query values, presumably
	 * selecting a slice of the listing.
	 */
	public CommandResult getItemsInFolder ( String folderUrl, int aHead, int aTail, int aTimeout, int aAttempts ){
		CommandResult result;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}else if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}else {
			// Every occurrence of the app's sources prefix is removed, so the device receives only
			// its own path. Example: prefix + "/media/usb" becomes "/media/usb".
			String aFolderUrl = folderUrl.replace(Utils.getSourcesFileBrowserPrefix(), "");
			String ipString = Utils.getCurrentDuneIp();
			String encodedUrl;
			try {
				encodedUrl = URLEncoder.encode(aFolderUrl, "UTF-8");
			}catch (Exception e){
				return new CommandResult( CommandResultType.cannotEncodeParameter );
			}
			String parameter =  "folder_url=" + encodedUrl + "&head=" + aHead + "&tail=" + aTail;
			result = mConnectionManager.synchronousCommandToIp(ipString, PLUGIN_EXECUTABLE, "cmd=ls", parameter, aTimeout, aAttempts);
			if ( result.isXmlResponse() ){
				handleParsedApiVersion (result);				
			}
		}
		return result;
	}
	
	/**
	 * This fetches the contents of one playlist with ctr=get. Like getPlaylists, it uses a 2000
	 * timeout with three attempts.
	 */
	public CommandResult getPlaylistItems ( String aPlaylistUrl ){
		CommandResult result;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}else if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}else {
			String ipString = Utils.getCurrentDuneIp();
			String encodedUrl;
			try {
				encodedUrl = URLEncoder.encode(aPlaylistUrl, "UTF-8");
			}catch (Exception e){
				return new CommandResult( CommandResultType.cannotEncodeParameter );
			}
			String parameter =  "ctr=get&url=" + encodedUrl;
			result = mConnectionManager.synchronousCommandToIp(ipString, PLUGIN_EXECUTABLE, "cmd=pls", parameter, 2000, 3);
			if ( result.isXmlResponse() ){
				handleParsedApiVersion (result);				
			}
		}
		return result;
	}
	
	/**
	 * This creates a playlist from a bare name. The device decides its URL.
	 */
	public CommandResult createNewPlaylist ( String aPlaylistName ){
		CommandResult result;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}else if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}else {
			String ipString = Utils.getCurrentDuneIp();
			String encodedUrl = null;
			try {
				encodedUrl = URLEncoder.encode(aPlaylistName, "UTF-8");
			}catch (Exception e){
				// The result built in this catch is discarded. Execution continues with encodedUrl
				// still null.
				new CommandResult( CommandResultType.cannotEncodeParameter );
			}
			// If encoding failed, the parameter here ends in the text "null".
			String parameter = "ctr=make&name=" + encodedUrl;
			result = mConnectionManager.synchronousCommandToIp(ipString, PLUGIN_EXECUTABLE, "cmd=pls", parameter, 5000, 1);
			if ( result.isXmlResponse() ){
				handleParsedApiVersion (result);				
			}
		}
		return result;
	}
	
	/**
	 * The playlist is renamed with ctr=move, which takes the existing URL and the new name. Both
	 * are encoded separately.
	 */
	public CommandResult renamePlaylist (String aPlaylistUrl, String aNewPlaylistName){
		CommandResult result;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}else if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}else {
			String ipString = Utils.getCurrentDuneIp();
			String encodedUrl, encodedName;
			try {
				encodedUrl = URLEncoder.encode(aPlaylistUrl, "UTF-8");
				encodedName = URLEncoder.encode(aNewPlaylistName, "UTF-8");
			}catch (Exception e){
				return new CommandResult( CommandResultType.cannotEncodeParameter );
			}
			String parameter = "ctr=move&url=" + encodedUrl + "&name=" + encodedName;
			result = mConnectionManager.synchronousCommandToIp(ipString, PLUGIN_EXECUTABLE, "cmd=pls", parameter, 5000, 1);
			if ( result.isXmlResponse() ){
				handleParsedApiVersion (result);				
			}
		}
		return result;
	}
	
	public CommandResult deletePlaylist ( String aPlaylistUrl ){
		CommandResult result;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}else if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}else {
			String ipString = Utils.getCurrentDuneIp();
			String encodedUrl;
			try {
				encodedUrl = URLEncoder.encode(aPlaylistUrl, "UTF-8");
			}catch (Exception e){
				return new CommandResult( CommandResultType.cannotEncodeParameter );
			}
			String parameter = "ctr=remove&url=" + encodedUrl;
			result = mConnectionManager.synchronousCommandToIp(ipString, PLUGIN_EXECUTABLE, "cmd=pls", parameter, 5000, 1);
			if ( result.isXmlResponse() ){
				handleParsedApiVersion (result);				
			}
		}
		return result;
	}
	
	/**
	 * The device's playlist is overwritten with the given items. The items are serialised to an
	 * XML document and sent as a POST body, while the playlist URL stays in the query string.
	 */
	public CommandResult replacePlaylist ( String aPlaylistUrl, ArrayList<PlaylistItem> aNewItems){
		CommandResult result;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}else if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}else {
			String ipString = Utils.getCurrentDuneIp();
			String encodedUrl;
			try {
				encodedUrl = URLEncoder.encode(aPlaylistUrl, "UTF-8");
			}catch (Exception e){
				return new CommandResult( CommandResultType.cannotEncodeParameter );
			}
			String parameter = "ctr=put&url=" + encodedUrl;
			String xmlString = XmlMessageMaker.getXMLDocumentFromPlaylistItems (aNewItems);
			result = mConnectionManager.synchronousPostCommandToIp(ipString, PLUGIN_EXECUTABLE, "cmd=pls", parameter, 5000, 1, xmlString);
			
			if ( result.isXmlResponse() ){
				handleParsedApiVersion (result);				
			}
		}
		return result;
	}
	
	/**
	 * This appends file-browser items to the playlist with ctr=append. It uses a different XML
	 * builder from replacePlaylist because the input type differs.
	 */
	public CommandResult addElementsToPlaylist ( String aPlaylistUrl, ArrayList<FileBrowserItem> aNewItems){
		CommandResult result;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}else if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}else {
			String ipString = Utils.getCurrentDuneIp();
			String encodedUrl;
			try {
				encodedUrl = URLEncoder.encode(aPlaylistUrl, "UTF-8");
			}catch (Exception e){
				return new CommandResult( CommandResultType.cannotEncodeParameter );
			}
			String parameter = "ctr=append&url=" + encodedUrl;
			String xmlString = XmlMessageMaker.getXMLDocumentFromFileBrowserItems (aNewItems);
			// The full outgoing XML is logged at verbose level.
			Log.v("app_debug", xmlString);
			result = mConnectionManager.synchronousPostCommandToIp(ipString, PLUGIN_EXECUTABLE, "cmd=pls", parameter, 5000, 1, xmlString);
			if ( result.isXmlResponse() ){
				handleParsedApiVersion (result);				
			}
		}
		return result;
	}
	
	/**
	 * Called without a parameter, cmd=pls returns the list of playlists rather than one playlist's
	 * items.
	 */
	public CommandResult getPlaylists (){
		CommandResult result;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}else if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}else {
			String ipString = Utils.getCurrentDuneIp();
			result = mConnectionManager.synchronousCommandToIp(ipString, PLUGIN_EXECUTABLE, "cmd=pls", null, 2000, 3);
			if ( result.isXmlResponse() ){
				handleParsedApiVersion (result);				
			}
		}
		return result;
	}
	
	/**
	 * The two checks are not chained. When both fail, the noSelectedDevice result overwrites
	 * noNetwork. A null result afterwards means both checks passed.
	 */
	public CommandResult getPlayerStatus (){
		CommandResult result = null;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}
		
		if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}
		
		if (result == null){
			String ipString = Utils.getCurrentDuneIp();
			// This status query has the shortest budget in the class: one attempt with timeout
			// 800.
			result = mConnectionManager.synchronousCommandToIp(ipString, COMMON_EXECUTABLE, "cmd=status", null, 800, 1);
		}
		return result;
	}
	
	/**
	 * This queries whether the remote-control extension responds, using the same independent
	 * checks as getPlayerStatus. Its reply is not passed to the version check.
	 */
	public CommandResult getRemoteControlPluginStatus (){
		CommandResult result = null;
		if ( !Utils.isNetworkEnabled() ){
			result = new CommandResult(CommandResultType.noNetwork);
		}
		
		if ( !Utils.isCurrentIpEnabled() ){
			result = new CommandResult(CommandResultType.noSelectedDevice);
		}
		
		if (result == null){
			String ipString = Utils.getCurrentDuneIp();
			result = mConnectionManager.synchronousCommandToIp(ipString, PLUGIN_EXECUTABLE, "cmd=rc_extension", null, 5000, 1);
		}
		return result;
	}
	
}
