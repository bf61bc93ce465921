// Stand-in for the ONVIF schema type org.onvif.ver10.schema.WideDynamicMode: the wide dynamic range mode.
package org.onvif.ver10.schema;

public enum WideDynamicMode {
	OFF, ON
}
