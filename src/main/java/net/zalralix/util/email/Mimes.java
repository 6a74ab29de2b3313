package net.zalralix.util.email;

/**
 * Holds three MIME type strings as constants.
 */
public final class Mimes {

	public static final String TEXT_PLAIN = "text/plain";
	public static final String VIDEO_MP4 = "video/mp4";
	public static final String AUDIO_MPEG = "audio/mpeg";


	/**
	 * Private, so no instances can be created.
	 */
	private Mimes() {
		//Utility Class
	}

}
