// Stand-in for the ONVIF schema type org.onvif.ver10.schema.VideoEncoderOptionsExtension: the extended encoder options.
package org.onvif.ver10.schema;

public class VideoEncoderOptionsExtension {

	private final H264Options2 h264;

	public VideoEncoderOptionsExtension(H264Options2 h264) {
		this.h264 = h264;
	}

	public H264Options2 getH264() {
		return this.h264;
	}
}
