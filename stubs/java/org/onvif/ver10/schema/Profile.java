// Stand-in for the ONVIF schema type org.onvif.ver10.schema.Profile: a media profile.
package org.onvif.ver10.schema;

/**
 * Lacks the source, audio and PTZ configurations of ONVIF profiles.
 */
public class Profile {

	private final String name;
	private final String token;
	private final VideoEncoderConfiguration videoEncoderConfiguration;

	public Profile(String name, String token, VideoEncoderConfiguration videoEncoderConfiguration) {
		this.name = name;
		this.token = token;
		this.videoEncoderConfiguration = videoEncoderConfiguration;
	}

	public String getName() {
		return this.name;
	}

	public String getToken() {
		return this.token;
	}

	public VideoEncoderConfiguration getVideoEncoderConfiguration() {
		return this.videoEncoderConfiguration;
	}
}
