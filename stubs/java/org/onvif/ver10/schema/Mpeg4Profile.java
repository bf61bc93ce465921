// Stand-in for the ONVIF schema type org.onvif.ver10.schema.Mpeg4Profile: the MPEG-4 profiles.
package org.onvif.ver10.schema;

public enum Mpeg4Profile {
	SP, ASP
}
