// Stand-in for the ONVIF schema type org.onvif.ver10.schema.VideoSource: a video source.
package org.onvif.ver10.schema;

/**
 * Set only by the constructor here, unlike the generated class's setters.
 */
public class VideoSource {

	private final String token;
	private final float framerate;
	private final VideoResolution resolution;
	private final ImagingSettings imaging;

	public VideoSource(String token, float framerate, VideoResolution resolution, ImagingSettings imaging) {
		this.token = token;
		this.framerate = framerate;
		this.resolution = resolution;
		this.imaging = imaging;
	}

	public String getToken() {
		return this.token;
	}

	public float getFramerate() {
		return this.framerate;
	}

	public VideoResolution getResolution() {
		return this.resolution;
	}

	public ImagingSettings getImaging() {
		return this.imaging;
	}
}
