// Stand-in for the ONVIF schema type org.onvif.ver10.schema.ExposurePriority: the exposure priority.
package org.onvif.ver10.schema;

public enum ExposurePriority {
	LOW_NOISE, FRAME_RATE
}
