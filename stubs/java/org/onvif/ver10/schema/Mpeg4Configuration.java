// Stand-in for the ONVIF schema type org.onvif.ver10.schema.Mpeg4Configuration: the MPEG-4 settings of an encoder.
package org.onvif.ver10.schema;

public class Mpeg4Configuration {

	private final int govLength;
	private final Mpeg4Profile mpeg4Profile;

	public Mpeg4Configuration(int govLength, Mpeg4Profile mpeg4Profile) {
		this.govLength = govLength;
		this.mpeg4Profile = mpeg4Profile;
	}

	public int getGovLength() {
		return this.govLength;
	}

	public Mpeg4Profile getMpeg4Profile() {
		return this.mpeg4Profile;
	}
}
