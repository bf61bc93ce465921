// Stand-in for the ONVIF schema type org.onvif.ver10.schema.IrCutFilterMode: the IR cut filter mode.
package org.onvif.ver10.schema;

public enum IrCutFilterMode {
	ON, OFF, AUTO
}
