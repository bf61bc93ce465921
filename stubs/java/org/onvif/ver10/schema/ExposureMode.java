// Stand-in for the ONVIF schema type org.onvif.ver10.schema.ExposureMode: the exposure mode.
package org.onvif.ver10.schema;

public enum ExposureMode {
	AUTO, MANUAL
}
