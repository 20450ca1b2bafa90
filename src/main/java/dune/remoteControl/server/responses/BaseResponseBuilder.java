/*
 * Shared base for the server's XML response builders: it holds the activity and server that
 * subclasses use for content queries and file serving, and it writes a command_result XML
 * envelope. A reply is built by calling writeStartTags, then any writeParamTag or writeTag calls,
 * then writeFinishTags, all on the same serializer and in that order, because the start call opens
 * the document and root element that the finish call closes. makeErrorResponseWithReason chains
 * these helpers to produce the standard failure reply.
 */
package dune.remoteControl.server.responses;

import android.app.Activity;
import android.util.Xml;

import dune.remoteControl.server.NanoHTTPD;
import dune.remoteControl.server.Response;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Properties;

import org.xmlpull.v1.XmlSerializer;

public class BaseResponseBuilder extends Response {
	
	static public final String NO_COMMAND_ERROR_DESCRIPTION = "no command parameter";
	static public final String UNKNOWN_COMMAND_ERROR_DESCRIPTION = "unknown command parameter";
	static public final String UNKNOWN_PARAMETER_ERROR_DESCRIPTION = "no necessary parameter";
	static public final String ALBUM_ID_NOT_FOUND_ERROR_DESCRIPTION = "album with this index was not found";
	static public final String ITEM_ID_NOT_FOUND_ERROR_DESCRIPTION = "item with this index was not found";
	static public final String XML_MAKING_SERVER_ERROR_DESCRIPTION = "data did fetch, but xml generation was failed";
	
	/**
	 * Subclasses use it for getContentResolver queries; the no-argument constructor leaves it
	 * null.
	 */
	public Activity mActivity;
	public NanoHTTPD mServer;
	
	public BaseResponseBuilder(Activity aActivity, NanoHTTPD aServer) {
		super();
		mActivity = aActivity;
		mServer = aServer;
	}
	
	public BaseResponseBuilder() {
		super();
	}
	
	/**
	 * Default returns null; the image and video builders override it to route on request
	 * parameters.
	 */
	public Response createResponse(String aUri, String aMethod, Properties aHeader,
			Properties aParms, Properties files) {
		return null;
	}
	
    /**
     * Opens the document and the command_result root, then writes a param whose value is ok or
     * failed, leaving the root open for writeFinishTags. A serializer exception is swallowed and
     * reported only as a false return.
     */
    protected boolean writeStartTags(Boolean isCommandSuccessful, XmlSerializer aSerializer) {
    	boolean result = true;
    	try {
			aSerializer.startDocument("UTF-8", true);
			aSerializer.startTag("", "command_result");
				aSerializer.startTag("", "param");
				aSerializer.attribute("", "name", "command_result");
				aSerializer.attribute("", "value", isCommandSuccessful ? "ok" : "failed" );
				aSerializer.endTag("", "param");
		} catch (Exception e) {
			result = false;
		}
		return result;
    }
    
    protected boolean writeFinishTags(XmlSerializer aSerializer) {
    	boolean result = true;
    	try {
			aSerializer.endTag("", "command_result");
			aSerializer.endDocument();
		} catch (Exception e) {
			result = false;
		}
    	return result;
    }
    
    protected boolean writeParamTag(String aName, String aValue, XmlSerializer aSerializer) {
    	boolean result = true;
    	try {
			aSerializer.startTag("", "param");
			aSerializer.attribute("", "name", aName);
			aSerializer.attribute("", "value", aValue);
			aSerializer.endTag("", "param");
		} catch (Exception e) {
			result = false;
		}
    	return result;
    }
    
    protected XmlSerializer writeItems(ArrayList<Item> aItems, XmlSerializer aSerializer) {
    	return null;
    }
    
    /**
     * Writes the value as element text, unlike writeParamTag, which uses attributes; e.g. name id
     * with value 42 gives <id>42</id>.
     */
    protected boolean writeTag(String aName, String aValue, XmlSerializer aSerializer) {
    	boolean result = true;
    	try {
    		aSerializer.startTag("", aName);
    		aSerializer.text(aValue);
    		aSerializer.endTag("", aName);
		} catch (Exception e) {
			result = false;
		}
    	return result;
    }
    
    /**
     * Normally answers 200 OK with an XML body whose status param is failed, followed by an
     * error_description param carrying aReason. A 500 reply with an empty body is returned only if
     * an exception escapes the try block.
     */
    public Response makeErrorResponseWithReason(String aReason) {
        Response response = null;
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
     	try {
        	serializer.setOutput(writer);
        	writeStartTags(false, serializer);
        	writeParamTag("error_description", aReason, serializer);
        	writeFinishTags(serializer);
		} catch (Exception e) {
			response = new Response("500 Internal Server Error", "text/xml", "");
			return response;
		}
        response = new Response("200 OK", "text/xml", writer.toString());
        return response;
    }
    
    protected String getMimeType(String extension)
    {
    	// Lower-cases first so JPG and jpg map alike; an extension missing from the table falls
    	// back to the generic binary type.
    	String mimeType = NanoHTTPD.theMimeTypes.get(extension.toLowerCase());
   		if (mimeType == null)
   			mimeType = "application/octet-stream";
    	return mimeType;
    }
    
    /**
     * Empty common base for the list entries Image, Album and Video.
     */
    abstract class Item {
    }

}
