// Stand-in for the ONVIF schema type org.onvif.ver10.schema.H264Options: the H.264 encoder options.
package org.onvif.ver10.schema;

import java.util.List;

/**
 * List getters return the constructor's list, possibly null, unlike JAXB-generated ones, which
 * create an empty live list.
 */
public class H264Options {

	private final List<VideoResolution> resolutionsAvailable;
	private final IntRange govLengthRange;
	private final IntRange frameRateRange;
	private final IntRange encodingIntervalRange;
	private final List<H264Profile> h264ProfilesSupported;

	public H264Options(List<VideoResolution> resolutionsAvailable, IntRange govLengthRange, IntRange frameRateRange, IntRange encodingIntervalRange, List<H264Profile> h264ProfilesSupported) {
		this.resolutionsAvailable = resolutionsAvailable;
		this.govLengthRange = govLengthRange;
		this.frameRateRange = frameRateRange;
		this.encodingIntervalRange = encodingIntervalRange;
		this.h264ProfilesSupported = h264ProfilesSupported;
	}

	public List<VideoResolution> getResolutionsAvailable() {
		return this.resolutionsAvailable;
	}

	public IntRange getGovLengthRange() {
		return this.govLengthRange;
	}

	public IntRange getFrameRateRange() {
		return this.frameRateRange;
	}

	public IntRange getEncodingIntervalRange() {
		return this.encodingIntervalRange;
	}

	public List<H264Profile> getH264ProfilesSupported() {
		return this.h264ProfilesSupported;
	}
}
