// Stand-in for the ONVIF schema type org.onvif.ver10.schema.Rectangle: a window in normalised coordinates.
package org.onvif.ver10.schema;

public class Rectangle {

	private final float top;
	private final float left;
	private final float bottom;
	private final float right;

	public Rectangle(float top, float left, float bottom, float right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	public float getTop() {
		return this.top;
	}

	public float getLeft() {
		return this.left;
	}

	public float getBottom() {
		return this.bottom;
	}

	public float getRight() {
		return this.right;
	}
}
