// Stand-in for the ONVIF schema type org.onvif.ver10.schema.VideoEncoding: the video encodings.
package org.onvif.ver10.schema;

public enum VideoEncoding {
	JPEG, MPEG_4, H_264
}
