// Stand-in for the ONVIF schema type org.onvif.ver10.schema.IPAddress: an IPv4 or IPv6 address.
package org.onvif.ver10.schema;

public class IPAddress {

	private final String ipv4Address;
	private final String ipv6Address;

	public IPAddress(String ipv4Address, String ipv6Address) {
		this.ipv4Address = ipv4Address;
		this.ipv6Address = ipv6Address;
	}

	public String getIPv4Address() {
		return this.ipv4Address;
	}

	public String getIPv6Address() {
		return this.ipv6Address;
	}
}
