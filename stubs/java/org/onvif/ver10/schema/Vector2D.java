// Stand-in for the ONVIF schema type org.onvif.ver10.schema.Vector2D: a pan/tilt position.
package org.onvif.ver10.schema;

public class Vector2D {

	private final float x;
	private final float y;

	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return this.x;
	}

	public float getY() {
		return this.y;
	}
}
