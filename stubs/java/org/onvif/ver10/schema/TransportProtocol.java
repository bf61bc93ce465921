// Stand-in for the ONVIF schema type org.onvif.ver10.schema.TransportProtocol: the transport protocols.
package org.onvif.ver10.schema;

public enum TransportProtocol {
	RTSP
}
