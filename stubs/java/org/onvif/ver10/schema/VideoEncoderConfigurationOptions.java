// Stand-in for the ONVIF schema type org.onvif.ver10.schema.VideoEncoderConfigurationOptions: the options of a video encoder.
package org.onvif.ver10.schema;

/**
 * Lacks the ONVIF type's JPEG and MPEG-4 option members.
 */
public class VideoEncoderConfigurationOptions {

	private final IntRange qualityRange;
	private final H264Options h264;
	private final VideoEncoderOptionsExtension extension;

	public VideoEncoderConfigurationOptions(IntRange qualityRange, H264Options h264, VideoEncoderOptionsExtension extension) {
		this.qualityRange = qualityRange;
		this.h264 = h264;
		this.extension = extension;
	}

	public IntRange getQualityRange() {
		return this.qualityRange;
	}

	public H264Options getH264() {
		return this.h264;
	}

	public VideoEncoderOptionsExtension getExtension() {
		return this.extension;
	}
}
