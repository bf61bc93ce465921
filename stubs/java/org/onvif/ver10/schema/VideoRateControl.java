// Stand-in for the ONVIF schema type org.onvif.ver10.schema.VideoRateControl: the rate control of an encoder.
package org.onvif.ver10.schema;

public class VideoRateControl {

	private final int frameRateLimit;
	private final int encodingInterval;
	private final int bitrateLimit;

	public VideoRateControl(int frameRateLimit, int encodingInterval, int bitrateLimit) {
		this.frameRateLimit = frameRateLimit;
		this.encodingInterval = encodingInterval;
		this.bitrateLimit = bitrateLimit;
	}

	public int getFrameRateLimit() {
		return this.frameRateLimit;
	}

	public int getEncodingInterval() {
		return this.encodingInterval;
	}

	public int getBitrateLimit() {
		return this.bitrateLimit;
	}
}
