/*
 * Holds the logic shared by the image and video builders: reading the thumbnail flag, turning a
 * thumbnail bitmap into a PNG reply, and listing albums. makeAlbumsListResponse queries one row
 * per media item using the bucket id and name columns the subclass passes in. It folds those rows
 * into Album entries counted per id, then serializes them through makeXmlStringWithAlbums into the
 * command_result envelope.
 */
package dune.remoteControl.server.responses;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Xml;

import dune.remoteControl.server.NanoHTTPD;
import dune.remoteControl.server.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Properties;

import org.xmlpull.v1.XmlSerializer;

public class ImageVideoResponseBuilder extends BaseResponseBuilder {
	static public final String THUMBNAIL_GENERATION_ERROR_DESCRIPTION = "failed to generate thumbnail, maybe original item format is invalid";
	
	public ImageVideoResponseBuilder(Activity aActivity, NanoHTTPD aServer) {
		super(aActivity, aServer);
	}

	protected boolean isThumbnail(Properties aParams) {
		boolean thumbnail = false;
		
    	// The null check runs first, so a missing thumbnail parameter reads as false rather than
    	// throwing.
    	if( (aParams.getProperty("thumbnail") != null) &&
        		aParams.getProperty("thumbnail").equalsIgnoreCase("true")) {
    		thumbnail = true;
        }
		return thumbnail;
	}
	
	protected Response makeThumbnailResponse(Bitmap aThumbnail) {
		Response response = null;
    	if( aThumbnail!= null ) {
        	ByteArrayOutputStream stream = new ByteArrayOutputStream();
        	// PNG is lossless, so Bitmap.compress ignores the quality argument 0. The whole
        	// encoded image is buffered in memory and served from a byte stream as image/png, with
        	// the name thumbnail.png.
        	aThumbnail.compress(Bitmap.CompressFormat.PNG, 0, stream);      	
        	byte[] byteArray = stream.toByteArray();       	
        	ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
        	String filenameString = "thumbnail.png";	
        	response = new Response("200 OK", "image/png", bis);
    		response.addHeader("Content-Disposition", "inline; filename=" + filenameString);	
    	}else {
    		response = makeErrorResponseWithReason(THUMBNAIL_GENERATION_ERROR_DESCRIPTION);
    	}
    	return response;
	}

   protected Response makeAlbumsListResponse(String aAlbumIdIndex, String aAlbumTitleIndex, Uri aContentUri) {
    	Response response = null;
    	
    	String[] projection = {
                aAlbumIdIndex,
                aAlbumTitleIndex
        };
        
        // The empty selection applies no filter, so the provider returns one row per media item
        // rather than one per album.
        Cursor cur = mActivity.getContentResolver().query(aContentUri, projection, "",null,"");
        ArrayList<Album> albumsTree = null;
        if (cur != null) {
        	albumsTree = new ArrayList<Album>();
            if (cur.moveToFirst()) {
            	do {
            		int id =  cur.getInt(cur.getColumnIndex(aAlbumIdIndex));
            		String title = cur.getString(cur.getColumnIndex(aAlbumTitleIndex));
            		Album album = new Album(id, title, 1);
            		// one row per item: count items per album id
            		if(albumsTree.contains(album)) {
            			albumsTree.get(albumsTree.indexOf(album)).itemCount++;
            		}
            		else {
            			albumsTree.add(album);
            		}
            	} while (cur.moveToNext());
            }
            cur.close();
            
            String xmlString = makeXmlStringWithAlbums(albumsTree);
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
    
    class Album extends BaseResponseBuilder.Item {
    	public Album(int aId, String aTitle, int aItemCount) {
    		super();
    		id = aId;
    		title = aTitle;
    		itemCount = aItemCount;
    	}
    	public int id;
    	public String title;
    	public int itemCount;
    	
    	@Override
    	public boolean equals(Object obj) {
    		// Equality is by bucket id alone, which lets the album list merge rows that belong to
    		// the same album.
    		Album otherAlbum = (Album)obj;
    		if( this.id == otherAlbum.id)
    			return true;
    		else 
    			return false;
    	}
    }
    
    protected String makeXmlStringWithAlbums(ArrayList<Album> aItems) {
    	String result = null;
    	
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
     	try {
        	serializer.setOutput(writer);
        	writeStartTags(true, serializer);
		    serializer.startTag("", "items");
		    for( Album item : aItems )
		    {
		        serializer.startTag("", "item");
		        // Each album is written as a leaf node with type, id, items_count and title
		        // children; a serializer exception yields null, which the caller turns into an
		        // error reply.
		        writeTag("node", "leaf", serializer);  
		        writeTag("type", "album", serializer);
		        writeTag("id", String.valueOf(item.id), serializer);
		        writeTag("items_count", String.valueOf(item.itemCount), serializer);
		        writeTag("title", item.title, serializer);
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
