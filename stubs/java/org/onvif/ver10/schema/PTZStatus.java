// Stand-in for the ONVIF schema type org.onvif.ver10.schema.PTZStatus: the PTZ status of a camera.
package org.onvif.ver10.schema;

public class PTZStatus {

	private final PTZVector position;

	public PTZStatus(PTZVector position) {
		this.position = position;
	}

	public PTZVector getPosition() {
		return this.position;
	}
}
