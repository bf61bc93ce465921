// Stand-in for the ONVIF schema type org.onvif.ver10.schema.H264Configuration: the H.264 settings of an encoder.
package org.onvif.ver10.schema;

public class H264Configuration {

	private final int govLength;
	private final H264Profile h264Profile;

	public H264Configuration(int govLength, H264Profile h264Profile) {
		this.govLength = govLength;
		this.h264Profile = h264Profile;
	}

	public int getGovLength() {
		return this.govLength;
	}

	public H264Profile getH264Profile() {
		return this.h264Profile;
	}
}
