// Stand-in for the ONVIF schema type org.onvif.ver10.schema.H264Profile: the H.264 profiles.
package org.onvif.ver10.schema;

public enum H264Profile {
	BASELINE, MAIN, EXTENDED, HIGH
}
