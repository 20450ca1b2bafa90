/*
 * Runs a NanoHTTPD server on port 8088, rooted at the absolute current directory, and routes each
 * request to an image, video or audio response builder. Routing uses the cmd parameter, or the
 * image marker in the path when cmd is absent. The first sharedHttpServer call creates one
 * process-wide instance, and every call replaces the static Activity that builders later use to
 * query media. serve first checks that either cmd or the image path marker is present, then
 * dispatches. Unknown commands and requests with neither get an error response built by
 * BaseResponseBuilder.
 */
package dune.remoteControl.server;

import android.app.Activity;
import android.provider.MediaStore;
import android.util.Log;

import dune.remoteControl.server.responses.AudioResponseBuilder;
import dune.remoteControl.server.responses.BaseResponseBuilder;
import dune.remoteControl.server.responses.ImageResponseBuilder;
import dune.remoteControl.server.responses.VideoResponseBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class HttpServer extends NanoHTTPD {

	/**
	 * Static and overwritten by every sharedHttpServer call; each new builder receives whichever
	 * Activity was passed last.
	 */
	static Activity mActivity;
	/**
	 * Holds the header Properties text of the latest request that passed isUriCorrect.
	 */
	static String mLastRequestString;
	static long mTimeToUnblockAudioRequests;

	static final String EXECUTABLE_TO_PERFORM = "/server";

	final static Integer MAX_POSSIBLE_SCREEN_WIDTH = 2000;
	final static Integer MAX_POSSIBLE_SCREEN_HEIGHT = 2000;

	final static String[] POSSIBLE_REQUEST_COMMANDS = { "get_videos_list",
			"get_music_list", "get_photos_list", "get_video", "get_photo",
			"get_music", };

	/**
	 * Mixed element types, hence Object[]: the id column, the file path column, the content URI
	 * and the date-added column.
	 */
	final static Object[] VIDEO_PARAMETERS = { MediaStore.Video.VideoColumns._ID,
			MediaStore.Video.VideoColumns.DATA,
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Video.VideoColumns.DATE_ADDED };

	final static Object[] IMAGE_PARAMETERS = { MediaStore.Images.ImageColumns._ID,
			MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Images.ImageColumns.DATE_ADDED };

	final static Object[] AUDIO_PARAMETERS = { MediaStore.Audio.AudioColumns._ID,
			MediaStore.Audio.AudioColumns.DATA,
			MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Audio.AudioColumns.DATE_ADDED, MediaStore.Audio.AudioColumns.TITLE,
			MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.DURATION };

	private HttpServer() throws IOException {
		// Listens on 8088 and uses the process's current directory, made absolute, as the root
		// directory.
		super(8088, new File(".").getAbsoluteFile());
	}

	/**
	 * Can return null when the constructor threw. The Activity is stored even in that case.
	 */
	public static HttpServer sharedHttpServer(Activity aActivity) {
		mActivity = aActivity;
		return HttpServerHolder.getInstance();
	}

	@Override
	public Response serve(String uri, String method, Properties header, Properties parms,
			Properties files) {

		String command = parms.getProperty("cmd");

		Response response;

		if ( isUriCorrect(uri, parms)) {
			// Recorded only for accepted requests, before dispatching.
			mLastRequestString = header.toString();

			// Without a command, isUriCorrect passed on the image marker of the path.
			if (command == null || isImageRequest(command)) {
				response = makeImageResponse(uri, method, header, parms, files);
			} else if (isVideoRequest(command)) {
				response = makeVideoResponse(uri, method, header, parms, files);
			} else if (isAudioRequest(command)) {
				response = makeAudioResponse(uri, method, header, parms, files);
			} else {
				response = makeErrorResponseWithReason(BaseResponseBuilder.UNKNOWN_COMMAND_ERROR_DESCRIPTION);
			}
		} else {
			response = makeErrorResponseWithReason(BaseResponseBuilder.NO_COMMAND_ERROR_DESCRIPTION);
		}

		return response;
	}

	private boolean isImageRequest(String aCommand) {
		// The third test looks for the image path marker inside the command value itself.
		return aCommand.equalsIgnoreCase("get_photos_list") || aCommand.equalsIgnoreCase("get_photo") || (aCommand.indexOf("/server/image_") != -1);
	}

	private boolean isVideoRequest(String aCommand) {
		return aCommand.equalsIgnoreCase("get_videos_list") || aCommand.equalsIgnoreCase("get_video");
	}

	private boolean isAudioRequest(String aCommand) {
		// Also accepts the album and artist listing commands, which AudioResponseBuilder handles
		// separately.
		return aCommand.equalsIgnoreCase("get_music_list") ||aCommand.equalsIgnoreCase("get_music_albums") || aCommand.equalsIgnoreCase("get_music_artists") || aCommand.equalsIgnoreCase("get_music");
	}

	/**
	 * Example: "/server/image_12" with no cmd passes and goes to the image builder, while "/other"
	 * with no cmd fails and gets NO_COMMAND_ERROR_DESCRIPTION.
	 */
	private boolean isUriCorrect(String uri, Properties parms) {
		String command = parms.getProperty("cmd");
		return command != null || (uri.indexOf("/server/image_") != -1);
	}

	private Response makeErrorResponseWithReason(String aReason) {
		BaseResponseBuilder baseResponseBuilder = new BaseResponseBuilder();
		return baseResponseBuilder.makeErrorResponseWithReason(aReason);
	}

	private Response makeImageResponse(String uri, String method, Properties header, Properties parms, Properties files) {
		// A new builder is created per request, so no builder state carries over between requests.
		ImageResponseBuilder imageResponseBuilder = new ImageResponseBuilder(mActivity, this);
		return imageResponseBuilder.createResponse(uri, method, header, parms, files);
	}

	private Response makeVideoResponse(String uri, String method, Properties header, Properties parms, Properties files) {
		VideoResponseBuilder videoResponseBuilder = new VideoResponseBuilder(mActivity, this);
		return videoResponseBuilder.createResponse(uri, method, header, parms, files);
	}

	private Response makeAudioResponse(String uri, String method, Properties header, Properties parms, Properties files) {
		AudioResponseBuilder audioResponseBuilder = new AudioResponseBuilder(mActivity, this);
		return audioResponseBuilder.createResponse(uri, method, header, parms, files);
	}

	/**
	 * Caches the server after the first successful construction. A failed construction leaves
	 * instance null, so the next call tries again.
	 */
	private static class HttpServerHolder {
		static HttpServer instance = null;

		private static HttpServer getInstance() {
			if (instance == null) {
				try {
					instance = new HttpServer();
					return instance;
				} catch (Exception e1) {
					Log.v("DuneRemote", "Cannot initialize server");
					return null;
				}
			} else {
				return instance;
			}
		}
	}

}
