// Stand-in for the ONVIF schema type org.onvif.ver10.schema.VideoResolution: a picture size in pixels.
package org.onvif.ver10.schema;

public class VideoResolution {

	private final int width;
	private final int height;

	public VideoResolution(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}
}
