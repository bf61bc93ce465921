// Stand-in for the ONVIF schema type org.onvif.ver10.schema.PTZVector: a PTZ position.
package org.onvif.ver10.schema;

public class PTZVector {

	private final Vector2D panTilt;
	private final Vector1D zoom;

	public PTZVector(Vector2D panTilt, Vector1D zoom) {
		this.panTilt = panTilt;
		this.zoom = zoom;
	}

	public Vector2D getPanTilt() {
		return this.panTilt;
	}

	public Vector1D getZoom() {
		return this.zoom;
	}
}
