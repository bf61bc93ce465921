// Stand-in for the ONVIF schema type org.onvif.ver10.schema.Vector1D: a zoom position.
package org.onvif.ver10.schema;

public class Vector1D {

	private final float x;

	public Vector1D(float x) {
		this.x = x;
	}

	public float getX() {
		return this.x;
	}
}
