// Stand-in for the ONVIF schema type org.onvif.ver10.schema.VideoEncoderConfiguration: a video encoder configuration.
package org.onvif.ver10.schema;

import java.time.Duration;

/**
 * The session timeout is a java.time.Duration in this stub, whereas JAXB maps the schema's
 * xs:duration to javax.xml.datatype.Duration; fields are also fixed by the constructor, with no
 * setters.
 */
public class VideoEncoderConfiguration {

	private final String name;
	private final String token;
	private final int useCount;
	private final VideoEncoding encoding;
	private final H264Configuration h264;
	private final Mpeg4Configuration mpeg4;
	private final MulticastConfiguration multicast;
	private final VideoResolution resolution;
	private final float quality;
	private final VideoRateControl rateControl;
	private final Duration sessionTimeout;

	public VideoEncoderConfiguration(String name, String token, int useCount, VideoEncoding encoding, H264Configuration h264, Mpeg4Configuration mpeg4, MulticastConfiguration multicast, VideoResolution resolution, float quality, VideoRateControl rateControl, Duration sessionTimeout) {
		this.name = name;
		this.token = token;
		this.useCount = useCount;
		this.encoding = encoding;
		this.h264 = h264;
		this.mpeg4 = mpeg4;
		this.multicast = multicast;
		this.resolution = resolution;
		this.quality = quality;
		this.rateControl = rateControl;
		this.sessionTimeout = sessionTimeout;
	}

	public String getName() {
		return this.name;
	}

	public String getToken() {
		return this.token;
	}

	public int getUseCount() {
		return this.useCount;
	}

	public VideoEncoding getEncoding() {
		return this.encoding;
	}

	public H264Configuration getH264() {
		return this.h264;
	}

	public Mpeg4Configuration getMPEG4() {
		return this.mpeg4;
	}

	public MulticastConfiguration getMulticast() {
		return this.multicast;
	}

	public VideoResolution getResolution() {
		return this.resolution;
	}

	public float getQuality() {
		return this.quality;
	}

	public VideoRateControl getRateControl() {
		return this.rateControl;
	}

	public Duration getSessionTimeout() {
		return this.sessionTimeout;
	}
}
