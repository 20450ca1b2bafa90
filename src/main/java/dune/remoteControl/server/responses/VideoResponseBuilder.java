/*
 * Answers video requests from the media store: createResponse requires a cmd parameter and routes
 * get_videos_list and get_video to album lists, per-album video lists, micro thumbnails or the
 * full video file. A list request queries the external video provider, converts each row to a
 * Video entry and closes the cursor, then serializes the entries into the command_result XML
 * envelope. A single video is found by _id, after which either a thumbnail bitmap goes to the
 * parent's PNG encoder or the file path is split and handed to the server's serveFile with a MIME
 * type and an inline disposition header.
 */
package dune.remoteControl.server.responses;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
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

public class VideoResponseBuilder extends ImageVideoResponseBuilder {
	
	final static Uri VIDEO_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	final static String VIDEO_ALBUMS_ID_INDEX = MediaStore.Video.VideoColumns.BUCKET_ID;
	final static String VIDEO_ALBUMS_TITLE_INDEX = MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME;
	
	public VideoResponseBuilder(Activity aActivity, NanoHTTPD aServer) {
		super(aActivity, aServer);
	}

	@Override
	public Response createResponse(String aUri, String aMethod, Properties aHeader,
			Properties aParms, Properties files) {
		Response response = null;
        String command = aParms.getProperty("cmd");
        // No URI form is accepted without cmd. The null check is needed because the branches below
        // call equalsIgnoreCase on command itself.
        if(command == null) {
        	response = makeErrorResponseWithReason(NO_COMMAND_ERROR_DESCRIPTION);
        	return response;
        }
        
        if (command.equalsIgnoreCase("get_videos_list")) {
            String id = aParms.getProperty("root_id");
            if(id != null) {
            	// root_id 0 lists albums and any other number is a bucket id; non-numeric input
            	// makes parseInt throw NumberFormatException, which is not caught here.
            	if( Integer.parseInt(id) == 0 )
            		response = makeAlbumsListResponse(VIDEO_ALBUMS_ID_INDEX, VIDEO_ALBUMS_TITLE_INDEX, VIDEO_CONTENT_URI);
            	else {
            		response = makeVideosListResponse(Integer.parseInt(id));
            	} 
            }
            else {
            	response = makeErrorResponseWithReason(UNKNOWN_PARAMETER_ERROR_DESCRIPTION);
            }
        } else if (command.equalsIgnoreCase("get_video")) {
            String id = aParms.getProperty("index");
            if(id != null) {
            	// index is the media-store _id of the video, and thumbnail=true switches to the
            	// micro thumbnail.
            	response = makeVideoResponse(Integer.parseInt(id), isThumbnail(aParms), aHeader);
            } else {
            	response = makeErrorResponseWithReason(UNKNOWN_PARAMETER_ERROR_DESCRIPTION);
            }
        } else {
        	response = makeErrorResponseWithReason(UNKNOWN_COMMAND_ERROR_DESCRIPTION);
        }

        return response;
	}
	
    private Response makeVideosListResponse(int aAlbumId) {
    	Response response = null;
        
        String[] columns = new String[] {
        		MediaStore.MediaColumns._ID,
        		MediaStore.MediaColumns.DATA,
        		MediaStore.Video.VideoColumns.DURATION,
        		MediaStore.Video.VideoColumns.SIZE,
        		MediaStore.MediaColumns.DATE_ADDED,
        		MediaStore.MediaColumns.BUCKET_ID
        };

        // Built from an int, so only rows whose bucket_id equals the album id are returned.
        String selection = "bucket_id="+ String.valueOf(aAlbumId);
        
        Cursor cur = mActivity.getContentResolver().query(VIDEO_CONTENT_URI, columns, selection, null, "");
        
        if (cur != null) {
            int idIndex = cur.getColumnIndex(MediaStore.MediaColumns._ID);
            int dataIndex = cur.getColumnIndex(MediaStore.MediaColumns.DATA);
            int addIndex = cur.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
            int durationIndex = cur.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            
            // Sized from the row count; an album with no videos still gets a success reply with an
            // empty items element.
            ArrayList<Video> videosTree = new ArrayList<Video>(cur.getCount());
            if (cur.moveToFirst()) {
            	do {
            		int id =  cur.getInt(idIndex);
            		int date = cur.getInt(addIndex);
            		String ext = cur.getString(dataIndex);
            		// Keeps the text after the last dot, e.g. clip.mp4 gives mp4.
            		ext = ext.substring(ext.lastIndexOf(".")+1);
            		int duration = cur.getInt(durationIndex);
            		// The media store gives the duration in milliseconds; integer division turns
            		// it into whole seconds, truncating, e.g. 95500 becomes 95.
            		duration /= 1000;
            		Video video = new Video(id, date, duration, ext);
            		videosTree.add(video);
            	} while (cur.moveToNext());
            }
            cur.close();
            
            String xmlString = makeXmlStringWithVideos(videosTree);
            if(xmlString == null) {
				response = makeErrorResponseWithReason(XML_MAKING_SERVER_ERROR_DESCRIPTION);
            } else {
            	response = new Response("200 OK", "text/xml", xmlString);
            }
        } else {
			response = makeErrorResponseWithReason(XML_MAKING_SERVER_ERROR_DESCRIPTION);
        }
        return response;
    }
    
    private Response makeVideoResponse(int aVideoId, Boolean aIsThumbnail, Properties aHeader) {
    	Response response = null;
        
        String[] columns = new String[] {
        		MediaStore.MediaColumns._ID,
        		MediaStore.MediaColumns.DATA,
        };

        String selection = "_id="+ String.valueOf(aVideoId);
        
        Cursor cursor = mActivity.getContentResolver().query(VIDEO_CONTENT_URI, columns, selection, null, "");
        
        // A null cursor or an id with no matching row gives the item-not-found error, and every
        // path closes the cursor before building the response.
        if (cursor != null && cursor.moveToFirst()) {
        	
        	String videoUrl = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        	
        	if(aIsThumbnail) {
            	// The _id is read from the cursor before it is closed on the next line.
            	Bitmap b  = MediaStore.Video.Thumbnails.getThumbnail(mActivity.getContentResolver(), 
						cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)),
						MediaStore.Video.Thumbnails.MICRO_KIND, null);
            	cursor.close();
            	response = makeThumbnailResponse(b); 
        	}
        	else {
        		cursor.close();
            	response = makeVideoResponse(videoUrl, aHeader);
        	}
        } 
        else {
        	if (cursor != null) cursor.close();
        	response = makeErrorResponseWithReason(ITEM_ID_NOT_FOUND_ERROR_DESCRIPTION);
        }
        
        return response;
    }

    /**
     * This overload takes the file path. It splits e.g. /sdcard/Movies/clip.mp4 into the filename
     * clip.mp4 and the directory /sdcard/Movies/ for serveFile, then sets the MIME type from the
     * extension and names the inline file video.mp4.
     */
    private Response makeVideoResponse(String aVideoUrl, Properties aHeader) {
    	
    	String[] filenameArray = aVideoUrl.split("/");
    	String filename = filenameArray[filenameArray.length-1];
    	
    	File myFile = new File (aVideoUrl.replace(filename, ""));
        Response response = mServer.serveFile( filename, aHeader, myFile , false );
        String ext = aVideoUrl.substring(aVideoUrl.lastIndexOf(".")+1);
        response.mimeType = getMimeType(ext);
        String extension = "."+ext;
        response.addHeader("Content-Disposition", "inline; filename=video" + extension);		
        return response;
    }
    
    /**
     * One list entry: the media-store id, the DATE_ADDED timestamp, the duration in seconds and
     * the file extension.
     */
    class Video extends BaseResponseBuilder.Item {
    	public Video(int aId, int aTs, int aDuration, String aExtension) {
    		super();
    		id = aId;
    		ts = aTs;
    		duration = aDuration;
    		extension = aExtension;
    	}
    	public int id;
    	public int ts;
    	public int duration;
    	public String extension;
    }

    protected String makeXmlStringWithVideos(ArrayList<Video> aItems) {
    	String result = null;
    	
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
     	try {
        	serializer.setOutput(writer);
        	writeStartTags(true, serializer);
		    serializer.startTag("", "items");
		    // Each video becomes an item with type, id, ts and length children, where length holds
		    // the seconds computed in the list method. A serializer exception yields null, which
		    // the caller turns into an error reply.
		    for( Video item : aItems )
		    {
		        serializer.startTag("", "item");
		        writeTag("type", "video", serializer);
		        writeTag("id", String.valueOf(item.id), serializer);
		        writeTag("ts", String.valueOf(item.ts), serializer);
		        writeTag("length", String.valueOf(item.duration), serializer);
		        serializer.endTag("", "item");
		    }
		    serializer.endTag("", "items");
        	writeFinishTags(serializer);
    		result = writer.toString();
		} catch (Exception e) {
			result = null;
		}		
		return result;
    }
}
