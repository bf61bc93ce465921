// Stand-in for the ONVIF schema type org.onvif.ver10.schema.WhiteBalanceMode: the white balance mode.
package org.onvif.ver10.schema;

public enum WhiteBalanceMode {
	AUTO, MANUAL
}
