package dune.remoteControl.server;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * One HTTP reply of the media server: status line text (such as "200 OK"), MIME type, body and
 * extra headers. NanoHTTPD hands it to the HTTP engine.
 */
public class Response {

	public String status;
	public String mimeType;
	public InputStream data;
	/** Body length in bytes, or -1 when unknown (the body is then sent chunked). */
	long length = -1;
	Properties header = new Properties();

	public Response() {
		status = "200 OK";
	}

	public Response(String status, String mimeType, InputStream data) {
		this.status = status;
		this.mimeType = mimeType;
		this.data = data;
	}

	/** The text is sent as UTF-8. */
	public Response(String status, String mimeType, String txt) {
		this.status = status;
		this.mimeType = mimeType;
		try {
			byte[] bytes = txt.getBytes("UTF-8");
			data = new ByteArrayInputStream(bytes);
			length = bytes.length;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void addHeader(String name, String value) {
		header.put(name, value);
	}
}
