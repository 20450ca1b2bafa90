/*
 * Answers the server's audio commands from the device's external audio MediaStore, either
 * streaming one file or returning an XML list of tracks, albums or artists. createResponse reads
 * cmd and its parameters and picks one of four handlers. The track list builds a selection from
 * optional artist, album and search filters joined by getMainPredicate. Every list handler copies
 * cursor rows into small inner item objects and serializes them with the base class's
 * writeStartTags, writeTag and writeFinishTags helpers. Albums and artists come from per-track
 * rows merged by id, with a track count kept for each. Missing or unknown commands and null
 * cursors become error responses from the base class.
 */
package dune.remoteControl.server.responses;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Xml;

import dune.remoteControl.server.NanoHTTPD;
import dune.remoteControl.server.Response;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Properties;

import org.xmlpull.v1.XmlSerializer;

public class AudioResponseBuilder extends BaseResponseBuilder {
	
	final static Uri AUDIO_CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; 
	
	public AudioResponseBuilder(Activity aActivity, NanoHTTPD aServer) {
		super(aActivity, aServer);
	}

	public Response createResponse(String aUri, String aMethod, Properties aHeader, Properties aParms, Properties files) {
		
		String command = aParms.getProperty("cmd");
		
		Response response;
		if (command == null) {
			response = makeErrorResponseWithReason("no command parameter");
		} else if (command.equalsIgnoreCase("get_music_list")) {
			
			String albumId = null;
			String artistId = null;
			String search = null;
			// A root_id of 0 drops every filter, so the root view lists all tracks. For example,
			// root_id=0&album=5 returns everything, while root_id=7&album=5 returns only album 5.
			// A non-numeric root_id makes parseInt throw.
			String rootIdAsString = aParms.getProperty("root_id");
			
			boolean isIdZero = false;
			
			if (rootIdAsString != null) {
				if (Integer.parseInt(rootIdAsString) == 0) {
					isIdZero = true;
				}
			}
			
			if (!isIdZero) {
				albumId = aParms.getProperty("album");
			}
			
			if (!isIdZero) {
				artistId = aParms.getProperty("artist");
			}
			
			if (!isIdZero) {
				search = aParms.getProperty("search");
			}
			
			response = makeMusicListResponse(albumId, artistId, search);
		} else if (command.equalsIgnoreCase("get_music_albums")) {
			response = makeMusicAlbumsResponse();
		} else if (command.equalsIgnoreCase("get_music_artists")) {
			response = makeMusicArtistsResponse();
		} else if (command.equalsIgnoreCase("get_music")) {
			// index is a MediaStore _ID, not a position in a list, and parseInt throws on
			// non-numeric input.
			String itemIndex = aParms.getProperty("index");
			
			if (itemIndex != null) {
				response = makeAudioResponse(Integer.parseInt(itemIndex), aHeader); 
			} else {
				response = makeErrorResponseWithReason("no necessary parameter");
			}
		} else {
			response = makeErrorResponseWithReason("unknown command parameter");
		}
		
		return response;
		
	}
	
	private Response makeAudioResponse(int aAudioId, Properties aHeader) {
		
		final String[] projection = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DATA};
		// The id comes from an int, so it needs no quoting or escaping.
		String selection = MediaStore.Audio.AudioColumns._ID + "=" + String.valueOf(aAudioId);
		final Cursor cur = mActivity.getContentResolver().query(AUDIO_CONTENT_URI, projection, selection, null, "");
		
		Response response;
		
		if (cur != null && cur.moveToFirst()) {
			String audioUrl = cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
			// Only the file path is needed, so the cursor is closed as soon as it has been read.
			cur.close();
			
			// Splits the path into file name and directory. For example, "/sdcard/Music/a.mp3"
			// gives name "a.mp3" and directory "/sdcard/Music/".
			String[] mediaNodes = audioUrl.split("/");
			String name = mediaNodes[mediaNodes.length - 1];
			File homeDirPath = new File(audioUrl.replace(name, ""));
			
			// Delegates streaming to the server's serveFile with the request header, then replaces
			// the MIME type it chose with one derived from the extension.
			response = mServer.serveFile(name, aHeader, homeDirPath, false);
			// Everything after the last dot. Without a dot, lastIndexOf returns -1, so the whole
			// path becomes the extension.
			String extension = audioUrl.substring(audioUrl.lastIndexOf(".") + 1);
			response.mimeType = getMimeType(extension);
			
			// The client sees a generic name such as "audio.mp3" instead of the real file name.
			String nameToShow =  "audio." + extension;
			
			response.addHeader("Content-Disposition", "inline; filename=" + nameToShow);
			
		} else {
			if (cur != null) {
				cur.close();
			}
			response = makeErrorResponseWithReason("item with this index was not found");
		}
		
		return response;
	}
	
	// Doubles single quotes so a value can be placed inside an SQL string literal
	private String escapeQuotes(String aValue) {
		return aValue.replace("'", "''");
	}
	
	/**
	 * Returns "" for null so getMainPredicate skips it. Otherwise the keyword is matched as a
	 * substring of the title, the artist or the album, each clause escaped with escapeQuotes.
	 */
	private String getSearchPredicate(String aKeyword) {
		return aKeyword != null ? "((" + MediaStore.Audio.AudioColumns.TITLE + " LIKE '%" + escapeQuotes(aKeyword) + "%') OR (" + MediaStore.Audio.AudioColumns.ARTIST + " LIKE '%" + escapeQuotes(aKeyword) + "%') OR (" + MediaStore.Audio.AudioColumns.ALBUM + " LIKE '%" + escapeQuotes(aKeyword) + "%'))" : "";
	}
	
	private String getAlbumPredicate(String aKeyword) {
		// The id is compared as a quoted string literal. Like getArtistPredicate, it yields ""
		// when no filter is given.
		return aKeyword != null ? "(" + MediaStore.Audio.AudioColumns.ALBUM_ID + "='" + escapeQuotes(aKeyword) + "')" : "";
	}
	
	private String getArtistPredicate(String aKeyword) {
		return aKeyword != null ? "(" + MediaStore.Audio.AudioColumns.ARTIST_ID + "='" + escapeQuotes(aKeyword) + "')" : "";
	}
	
	/**
	 * Joins the non-empty predicates with AND and skips empty ones. Example: ["(artist_id='3')",
	 * "", "((title ...))"] becomes "(artist_id='3') AND ((title ...))". If every entry is empty it
	 * returns null, so the query selects every row.
	 */
	private String getMainPredicate(String[] aPredicates) {
		String result = "";
		
		for (String currentPredicate : aPredicates) 	{
			String separator = currentPredicate.equalsIgnoreCase("") ? "" : " AND ";
			if (result.equalsIgnoreCase("")) {
				result = currentPredicate;
			} else {
				result += separator + currentPredicate;
			}
		}
		
		return result.equalsIgnoreCase("") ? null : result;
	}
	
	private Response makeMusicListResponse(String aAlbumId, String aArtistId, String aSearch) {
		
		final String[] projection = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.TITLE, 
				MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.DATE_ADDED,
				MediaStore.Audio.AudioColumns.ARTIST_ID, MediaStore.Audio.AudioColumns.ARTIST, 
				MediaStore.Audio.AudioColumns.ALBUM_ID, MediaStore.Audio.AudioColumns.ALBUM};
      
        // The order artist, album, search fixes the order of the clauses in the WHERE text.
        String selection = getMainPredicate (new String[] {getArtistPredicate(aArtistId), getAlbumPredicate(aAlbumId), getSearchPredicate(aSearch)});
        final Cursor cur = mActivity.getContentResolver().query(AUDIO_CONTENT_URI, projection, selection, null, "");
        
        Response response;
        
        // A null cursor is reported with the same error text as a serializer failure.
        if (cur == null) {
			response = makeErrorResponseWithReason("data did fetch, but xml generation was failed");
        } else {
	        ArrayList<Audio> itemsList = new ArrayList<Audio>();
	        
	        if (cur.moveToFirst()) {
				do {
					int id = cur.getInt(cur.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
					// Kept in the Audio item but not written to the XML.
					int date = cur.getInt(cur.getColumnIndex(MediaStore.Audio.AudioColumns.DATE_ADDED));
					// Milliseconds to whole seconds, truncated: 185432 becomes 185.
					int duration = cur.getInt(cur.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)) / 1000;
					String title = cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
					String author = cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
					String album = cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
					
					String path = cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
					String extension = path.substring(path.lastIndexOf(".") + 1);
					
	                // The Audio constructor turns null strings into "", so every text field in the
	                // item is non-null.
	                Audio imageItem = new Audio(id, date, duration, extension, title, author, album);
	                itemsList.add(imageItem);
				} while (cur.moveToNext());
			}
	        
	        cur.close();
	        
	        String xmlString = makeXmlStringWithAudios(itemsList);
	        if (xmlString != null) {
	            response = new Response("200 OK", "text/xml", xmlString);
	        } else {
				response = makeErrorResponseWithReason("data did fetch, but xml generation was failed");
	        }
        }
		
		return response;
	}
	
	private Response makeMusicAlbumsResponse() {
		
		final String[] projection = {MediaStore.Audio.AudioColumns.ALBUM_ID, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ARTIST};
      
        // An empty selection reads the whole table, one row per track, and the albums are derived
        // from those rows.
        final Cursor cur = mActivity.getContentResolver().query(AUDIO_CONTENT_URI, projection, "", null, "");
        
        Response response;
        
        if (cur == null) {
			response = makeErrorResponseWithReason("data did fetch, but xml generation was failed");
        } else {
	        ArrayList<Album> albumsList = new ArrayList<Album>();
	        
	        if (cur.moveToFirst()) {
				do {
					int idAlbum = cur.getInt(cur.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
					String albumTitle = cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
					String albumAuthor = cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
					// Starts with a count of 1. contains and indexOf use Album.equals, which
					// compares id only, so three tracks of album 4 end up as one entry with
					// itemCount 3. Title and author come from the first track seen.
					Album album = new Album(idAlbum, albumTitle, 1, albumAuthor);
					
					if (albumsList.contains(album)) {
						int itemIndex = albumsList.indexOf(album);
						albumsList.get(itemIndex).itemCount++;
					} else {
						albumsList.add(album);
					}
				} while (cur.moveToNext());
			}
	        
	        cur.close();
	        
	        String xmlString = makeXmlStringWithAlbums(albumsList);
	        if (xmlString != null) {
	            response = new Response("200 OK", "text/xml", xmlString);
	        } else {
				response = makeErrorResponseWithReason("data did fetch, but xml generation was failed");
	        }
        }
		
		return response;
	}
	
	private Response makeMusicArtistsResponse() {
		
		final String[] projection = {MediaStore.Audio.AudioColumns.ARTIST_ID, MediaStore.Audio.AudioColumns.ARTIST};
      
        final Cursor cur = mActivity.getContentResolver().query(AUDIO_CONTENT_URI, projection, "", null, "");
        
        Response response;
        
        if (cur == null) {
			response = makeErrorResponseWithReason("data did fetch, but xml generation was failed");
        } else {
	        ArrayList<Artist> artistsList = new ArrayList<Artist>();
	        
	        if (cur.moveToFirst()) {
				do {
					int idArtist = cur.getInt(cur.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID));
					String artistTitle = cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
					// Merged by id in the same way as albums: each further track by an artist
					// increments that artist's itemCount.
					Artist artist = new Artist(idArtist, artistTitle, 1);
					
					if (artistsList.contains(artist)) {
						int itemIndex = artistsList.indexOf(artist);
						artistsList.get(itemIndex).itemCount++;
					} else {
						artistsList.add(artist);
					}
				} while (cur.moveToNext());
			}
	        
	        cur.close();
	        
	        String xmlString = makeXmlStringWithArtists(artistsList);
	        if (xmlString != null) {
	            response = new Response("200 OK", "text/xml", xmlString);
	        } else {
				response = makeErrorResponseWithReason("data did fetch, but xml generation was failed");
	        }
        }
		
		return response;
	}
	
	/**
	 * Returns null if the serializer throws at any point, and callers turn that null into an error
	 * response.
	 */
	protected String makeXmlStringWithArtists(ArrayList<Artist> aItems) {
	    
	    String result = null;

	    XmlSerializer serializer = Xml.newSerializer();
	    StringWriter writer = new StringWriter();
	    try {
	        serializer.setOutput(writer);
	        
	        writeStartTags(true, serializer);
	        
	        serializer.startTag("", "items");
	        
	        for (Artist artist : aItems) {
	        	
		        serializer.startTag("", "item");
		        // Artists are written as leaf items, with the artist name in the author tag.
		        // itemCount is not written.
		        writeTag("node", "leaf", serializer);
		        writeTag("type", "artist", serializer);
		        writeTag("id", String.valueOf(artist.id), serializer);
		        writeTag("author", artist.title, serializer);
		        serializer.endTag("", "item");
	        }
	        
	        serializer.endTag("", "items");
	        
	        writeFinishTags(serializer);
	        
	    } catch (Exception e) {
	        return result;
	    }

	    result = writer.toString();
	    
	    return result;
	}


	protected String makeXmlStringWithAlbums(ArrayList<Album> aItems) {
	    
	    String result = null;

	    XmlSerializer serializer = Xml.newSerializer();
	    StringWriter writer = new StringWriter();
	    try {
	        serializer.setOutput(writer);
	        
	        writeStartTags(true, serializer);
	        
	        serializer.startTag("", "items");
	        
	        for (Album album : aItems) {
	        	
		        serializer.startTag("", "item");
		        writeTag("node", "leaf", serializer);
		        // Same layout as artists, plus an album tag. The merged track count is not written
		        // either.
		        writeTag("type", "album", serializer);
		        writeTag("id", String.valueOf(album.id), serializer);
		        writeTag("album", album.title, serializer);
		        writeTag("author", album.author, serializer);
		        serializer.endTag("", "item");
	        }
	        
	        serializer.endTag("", "items");
	        
	        writeFinishTags(serializer);
	        
	    } catch (Exception e) {
	        return result;
	    }

	    result = writer.toString();
	    
	    return result;
	}

	protected String makeXmlStringWithAudios(ArrayList<Audio> aItems) {
	    
	    String result = null;

	    XmlSerializer serializer = Xml.newSerializer();
	    StringWriter writer = new StringWriter();
	    try {
	        serializer.setOutput(writer);
	        
	        writeStartTags(true, serializer);
	        
	        serializer.startTag("", "items");
	        
	        for (Audio audio : aItems) {
	        	
		        serializer.startTag("", "item");
		        // Track items carry no node tag, and ts and extension are not written.
		        writeTag("type", "audio", serializer);
		        writeTag("id", String.valueOf(audio.id), serializer);
		        writeTag("length", String.valueOf(audio.duration), serializer);
		        writeTag("title", audio.title, serializer);
		        writeTag("author", audio.author, serializer);
		        writeTag("album", audio.album, serializer);
		        serializer.endTag("", "item");
	        }
	        
	        serializer.endTag("", "items");
	        
	        writeFinishTags(serializer);
	        
	    } catch (Exception e) {
	        return result;
	    }

	    result = writer.toString();
		
		return result;
	}
	
	/**
	 * Inner non-static class, so each instance holds a reference to its enclosing builder.
	 */
	class Album extends Item {
		
		public int id;
		public String title;
		public int itemCount;
		public String author;
		
		public Album(int aId, String aTitle, int aItemCount, String aArtist) {
			id = aId;
			title = aTitle;
			itemCount = aItemCount;
			author = aArtist;
		}
		
		/**
		 * Equality by id only, which is what the merging in makeMusicAlbumsResponse depends on.
		 */
		public boolean equals (Object obj) {
			Album album = (Album)obj;
			return this.id == album.id;
		}

	}
	
	class Artist extends Item {
		
		public int id;
		public String title;
		public int itemCount;
		
		public Artist(int aId, String aTitle, int aItemCount) {
			id = aId;
			title = aTitle;
			itemCount = aItemCount;
		}
		
		/**
		 * Equality by id only, used by the merging in makeMusicArtistsResponse.
		 */
		public boolean equals (Object obj) {
			Artist artist = (Artist)obj;
			return this.id == artist.id;
		}

	}

	/**
	 * One track row. duration is in seconds, already divided by makeMusicListResponse.
	 */
	class Audio extends Item {  	
    	public int id;
		public int ts;
		public int duration;
		public String extension;
		public String title;
		public String author;
		public String album;
		
		public Audio(int aId, int aTs, int aDuration, String aExtension, String aTitle, String aAuthor, String aAlbum) {
			id = aId;
			ts = aTs;
			duration = aDuration;
			extension = aExtension == null ? "" : aExtension;
			title = aTitle == null ? "" : aTitle;
			author = aAuthor == null ? "" : aAuthor;
			album = aAlbum == null ? "" : aAlbum;
		}

	}



}
