// Stand-in for the ONVIF schema type org.onvif.ver10.schema.WhiteBalance: the white balance settings.
package org.onvif.ver10.schema;

public class WhiteBalance {

	private final WhiteBalanceMode mode;
	private final float crGain;
	private final float cbGain;

	public WhiteBalance(WhiteBalanceMode mode, float crGain, float cbGain) {
		this.mode = mode;
		this.crGain = crGain;
		this.cbGain = cbGain;
	}

	public WhiteBalanceMode getMode() {
		return this.mode;
	}

	public float getCrGain() {
		return this.crGain;
	}

	public float getCbGain() {
		return this.cbGain;
	}
}
