package dune.remoteControl.server;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The media server's HTTP engine in the form its subclasses use: serve() gets the request as
 * Properties and returns a Response. The HTTP work itself is done by the nanohttpd library.
 */
public abstract class NanoHTTPD {

	/** Lower-case file extension to MIME type. */
	public static final Map<String, String> theMimeTypes = new HashMap<String, String>();
	static {
		String[] types = { "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
				"gif", "image/gif", "bmp", "image/bmp", "webp", "image/webp",
				"mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "ogg", "audio/ogg",
				"wav", "audio/x-wav", "flac", "audio/flac", "amr", "audio/amr", "wma", "audio/x-ms-wma",
				"mid", "audio/midi", "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp",
				"mkv", "video/x-matroska", "webm", "video/webm", "avi", "video/x-msvideo",
				"mov", "video/quicktime", "wmv", "video/x-ms-wmv", "mpg", "video/mpeg",
				"mpeg", "video/mpeg", "ts", "video/mp2t" };
		for (int i = 0; i < types.length; i += 2)
			theMimeTypes.put(types[i], types[i + 1]);
	}

	private final Engine mEngine;

	/** Starts listening on the port at once. */
	public NanoHTTPD(int port, File wwwroot) throws IOException {
		mEngine = new Engine(port);
		mEngine.start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, true);
	}

	public abstract Response serve(String uri, String method, Properties header, Properties parms,
			Properties files);

	/**
	 * Sends the file uri inside homeDir: the part asked for by a Range header with 206, else the
	 * whole file with 200, or 404 when there is no such file.
	 */
	public Response serveFile(String uri, Properties header, File homeDir, boolean allowDirectoryListing) {
		File file = new File(homeDir, uri);
		if (!file.isFile())
			return new Response("404 Not Found", "text/plain", "Error 404, file not found.");
		long fileLength = file.length();
		long start = 0;
		long end = fileLength - 1;
		String range = header.getProperty("range");
		boolean partial = range != null && range.startsWith("bytes=");
		try {
			if (partial) {
				String[] bounds = range.substring("bytes=".length()).split("-", -1);
				if (bounds[0].length() > 0) {
					start = Long.parseLong(bounds[0].trim());
					if (bounds[1].trim().length() > 0)
						end = Math.min(end, Long.parseLong(bounds[1].trim()));
				} else {
					start = Math.max(0, fileLength - Long.parseLong(bounds[1].trim()));
				}
				if (start > end) {
					Response response = new Response("416 Requested Range Not Satisfiable", "text/plain", "");
					response.addHeader("Content-Range", "bytes */" + fileLength);
					return response;
				}
			}
			InputStream in = new FileInputStream(file);
			in.skip(start);
			Response response = new Response(partial ? "206 Partial Content" : "200 OK",
					theMimeTypes.get(extensionOf(uri)), in);
			response.length = end - start + 1;
			response.addHeader("Accept-Ranges", "bytes");
			if (partial)
				response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileLength);
			return response;
		} catch (Exception e) {
			return new Response("500 Internal Server Error", "text/plain", "Error 500, cannot read the file.");
		}
	}

	private static String extensionOf(String aName) {
		return aName.substring(aName.lastIndexOf('.') + 1).toLowerCase();
	}

	/** Converts each request of the library server to serve()'s form and its Response back. */
	private class Engine extends fi.iki.elonen.NanoHTTPD {

		Engine(int port) {
			super(port);
		}

		@Override
		public fi.iki.elonen.NanoHTTPD.Response serve(IHTTPSession session) {
			Properties files = new Properties();
			Properties parms = new Properties();
			Properties header = new Properties();
			try {
				if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
					Map<String, String> bodyFiles = new HashMap<String, String>();
					session.parseBody(bodyFiles);
					files.putAll(bodyFiles);
				}
			} catch (Exception e) {
				return newFixedLengthResponse(fi.iki.elonen.NanoHTTPD.Response.Status.BAD_REQUEST, "text/plain", "Cannot read the request body.");
			}
			for (Map.Entry<String, List<String>> parm : session.getParameters().entrySet())
				parms.setProperty(parm.getKey(), parm.getValue().get(0));
			header.putAll(session.getHeaders());

			dune.remoteControl.server.Response response = NanoHTTPD.this.serve(session.getUri(), session.getMethod().name(), header, parms, files);
			if (response == null)
				return newFixedLengthResponse(fi.iki.elonen.NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", "No response.");
			fi.iki.elonen.NanoHTTPD.Response.IStatus status = statusOf(response.status);
			fi.iki.elonen.NanoHTTPD.Response result = response.length >= 0
					? newFixedLengthResponse(status, response.mimeType, response.data, response.length)
					: newChunkedResponse(status, response.mimeType, response.data);
			for (String name : response.header.stringPropertyNames())
				result.addHeader(name, response.header.getProperty(name));
			return result;
		}

		private fi.iki.elonen.NanoHTTPD.Response.IStatus statusOf(final String aStatus) {
			return new fi.iki.elonen.NanoHTTPD.Response.IStatus() {
				public String getDescription() {
					return aStatus;
				}

				public int getRequestStatus() {
					return Integer.parseInt(aStatus.split(" ")[0]);
				}
			};
		}
	}
}
