// Stand-in for the ONVIF schema type org.onvif.ver10.schema.H264Options2: the H.264 encoder options with the bitrate range.
package org.onvif.ver10.schema;

import java.util.List;

public class H264Options2 extends H264Options {

	private final IntRange bitrateRange;

	public H264Options2(List<VideoResolution> resolutionsAvailable, IntRange govLengthRange, IntRange frameRateRange, IntRange encodingIntervalRange, List<H264Profile> h264ProfilesSupported, IntRange bitrateRange) {
		super(resolutionsAvailable, govLengthRange, frameRateRange, encodingIntervalRange, h264ProfilesSupported);
		this.bitrateRange = bitrateRange;
	}

	public IntRange getBitrateRange() {
		return this.bitrateRange;
	}
}
