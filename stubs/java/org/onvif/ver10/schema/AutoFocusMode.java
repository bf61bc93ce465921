// Stand-in for the ONVIF schema type org.onvif.ver10.schema.AutoFocusMode: the focus mode.
package org.onvif.ver10.schema;

public enum AutoFocusMode {
	AUTO, MANUAL
}
