/*
 * Answers image requests from the media store: createResponse reads the cmd, root_id, index and
 * thumbnail parameters and routes each request to an album list, a per-album image list, a
 * thumbnail or the full image file. A list is built by querying the external images provider into
 * Image entries and closing the cursor, then serializing the entries inside the shared
 * command_result envelope; a null XML string becomes an error reply. A single image is looked up
 * by _id, after which either a micro thumbnail goes to the parent's PNG encoder or the file goes
 * to the server's serveFile with a MIME type and an inline disposition header.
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

public class ImageResponseBuilder extends ImageVideoResponseBuilder {
	
	final static Uri IMAGES_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	final static String IMAGE_ALBUMS_ID_INDEX = MediaStore.Images.ImageColumns.BUCKET_ID;
	final static String IMAGE_ALBUMS_TITLE_INDEX = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
	
	public ImageResponseBuilder(Activity aActivity, NanoHTTPD aServer) {
		super(aActivity, aServer);
	}

	@Override
	public Response createResponse(String aUri, String aMethod, Properties aHeader,
			Properties aParms, Properties files) {
		Response response = null;
        String command = aParms.getProperty("cmd");
        // A URI containing /server/image_ may omit cmd and then reaches the get_photo branch,
        // because the equalsIgnoreCase calls use the literal as receiver and simply return false
        // for a null command.
        if(command == null && aUri.indexOf("/server/image_") == -1) {
        	response = makeErrorResponseWithReason(NO_COMMAND_ERROR_DESCRIPTION);
        	return response;
        }
        
        if ("get_photos_list".equalsIgnoreCase(command)) {
            String id = aParms.getProperty("root_id");
            if(id != null) {
            	// root_id 0 asks for the album list; any other number is taken as a bucket id,
            	// e.g. root_id=42 lists images whose bucket_id is 42. A non-numeric value makes
            	// parseInt throw NumberFormatException, which this method does not catch.
            	if( Integer.parseInt(id) == 0 )
            		response = makeAlbumsListResponse(IMAGE_ALBUMS_ID_INDEX, IMAGE_ALBUMS_TITLE_INDEX, IMAGES_CONTENT_URI);
            	else
            		response = makeImagesListResponse(Integer.parseInt(id));
            } 
            else {
            	response = makeErrorResponseWithReason(UNKNOWN_PARAMETER_ERROR_DESCRIPTION);
            }
        } else if ("get_photo".equalsIgnoreCase(command) || aUri.indexOf("/server/image_") != -1 ) {
            String id = aParms.getProperty("index");
            if(id != null) {
            	// thumbnail=true, in any case, selects the micro thumbnail; an absent or different
            	// value serves the full file.
            	boolean thumbnail = isThumbnail(aParms);
            	response = makeImageResponse(Integer.parseInt(id), thumbnail, aHeader);
            } else {
            	response = makeErrorResponseWithReason(UNKNOWN_PARAMETER_ERROR_DESCRIPTION);
            }
        } else {
        	response = makeErrorResponseWithReason(UNKNOWN_COMMAND_ERROR_DESCRIPTION);
        }

        return response;
	}
	
    private Response makeImagesListResponse(int aAlbumId) {
    	Response response = null;
        
        String[] columns = new String[] {
        		MediaStore.MediaColumns._ID,
        		MediaStore.MediaColumns.DATA,
        		MediaStore.MediaColumns.DATE_ADDED,
        		MediaStore.MediaColumns.BUCKET_ID,
        };

        String selection = "bucket_id="+ String.valueOf(aAlbumId);
        
        Cursor cur = mActivity.getContentResolver().query(IMAGES_CONTENT_URI, columns, selection, null,"");
        
        if (cur != null) {
            int idIndex = cur.getColumnIndex(MediaStore.MediaColumns._ID);
            int dataIndex = cur.getColumnIndex(MediaStore.MediaColumns.DATA);
            int addIndex = cur.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
            
            ArrayList<Image> imagesTree = new ArrayList<Image>(cur.getCount());
            // An album with no matching rows still gets a success reply with an empty items
            // element.
            if (cur.moveToFirst()) {
            	do {
            		int id =  cur.getInt(idIndex);
            		int date = cur.getInt(addIndex);
            		String ext = cur.getString(dataIndex);
            		// Keeps the text after the last dot, e.g. /sdcard/DCIM/a.b.jpg gives jpg; a
            		// path with no dot is kept whole, because lastIndexOf returns -1.
            		ext = ext.substring(ext.lastIndexOf(".")+1);
            		Image image = new Image(id, date, ext);
            		imagesTree.add(image);
            	} while (cur.moveToNext());
            }
            cur.close();
            
            String xmlString = makeXmlStringWithImages(imagesTree);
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
    
    private Response makeImageResponse(int aImageId, Boolean aIsThumbnail, Properties aHeader) {
    	Response response = null;
        
        String[] columns = new String[] {
        		MediaStore.MediaColumns._ID,
        		MediaStore.MediaColumns.DATA,
        };

        String selection = "_id="+ String.valueOf(aImageId);
        
        Cursor cursor = mActivity.getContentResolver().query(IMAGES_CONTENT_URI, columns, selection, null,"");
        
        // A null cursor or an id with no matching row gives the item-not-found error, and every
        // path closes the cursor before the response is built.
        if (cursor != null && cursor.moveToFirst()) {
        	
        	String imageUrl = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        	
        	// The thumbnail is looked up by the row's _id while the cursor is still open; a null
        	// bitmap is turned into an error reply by makeThumbnailResponse.
        	if(aIsThumbnail) {
            	Bitmap b  = MediaStore.Images.Thumbnails.getThumbnail(mActivity.getContentResolver(), 
						cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)),
						MediaStore.Images.Thumbnails.MICRO_KIND, null);
            	cursor.close();
            	response = makeThumbnailResponse(b); 
        	}
        	else {
        		cursor.close();
            	response = makeCommonImageResponse(imageUrl, aHeader);
        	}
        } 
        else {
        	if (cursor != null) cursor.close();
        	response = makeErrorResponseWithReason(ITEM_ID_NOT_FOUND_ERROR_DESCRIPTION);
        }
        
        return response;
    }
    
    private Response makeCommonImageResponse(String aImageUrl, Properties aHeader) {
    	// Splits the stored path into a file name and a directory for serveFile, e.g.
    	// /sdcard/DCIM/a.jpg gives the filename a.jpg and the directory /sdcard/DCIM/.
    	String[] filenameArray = aImageUrl.split("/");
    	String filename = filenameArray[filenameArray.length-1];
    	
    	File myFile = new File (aImageUrl.replace(filename, ""));
        Response response = mServer.serveFile( filename, aHeader, myFile , false );
        String ext = aImageUrl.substring(aImageUrl.lastIndexOf(".")+1);
        // Sets the MIME type from the path's extension and names the inline file image.<ext>, e.g.
        // image.jpg.
        response.mimeType = getMimeType(ext);
        String extension = "."+ext;
        response.addHeader("Content-Disposition", "inline; filename=image" + extension);		
        return response;
    }
    
    /**
     * One list entry: the media-store id, the DATE_ADDED timestamp and the file extension.
     */
    class Image extends BaseResponseBuilder.Item {
    	public Image(int aId, int aTs, String aExtension) {
    		super();
    		id = aId;
    		ts = aTs;
    		extension = aExtension;
    	}
    	public int id;
    	public int ts;
    	public String extension;
    }
    
    /**
     * Each image becomes an item with type, id, ts and extension children inside items. Returns
     * null if the serializer throws, so that the caller sends the XML-generation error.
     */
    protected String makeXmlStringWithImages(ArrayList<Image> aItems) {
    	String result = null;
    	
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
     	try {
        	serializer.setOutput(writer);
        	writeStartTags(true, serializer);
		    serializer.startTag("", "items");
		    for( Image item : aItems )
		    {
		        serializer.startTag("", "item");
		        writeTag("type", "image", serializer);
		        writeTag("id", String.valueOf(item.id), serializer);
		        writeTag("ts", String.valueOf(item.ts), serializer);
		        writeTag("extension", String.valueOf(item.extension), serializer);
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
