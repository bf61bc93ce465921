// Stand-in for the ONVIF schema type org.onvif.ver10.schema.StreamType: the stream types.
package org.onvif.ver10.schema;

public enum StreamType {
	RTP_UNICAST, RTP_MULTICAST
}
