// Stand-in for the ONVIF schema type org.onvif.ver10.schema.MulticastConfiguration: the multicast settings of an encoder.
package org.onvif.ver10.schema;

public class MulticastConfiguration {

	private final IPAddress address;
	private final int port;
	private final int ttl;
	private final boolean autoStart;

	public MulticastConfiguration(IPAddress address, int port, int ttl, boolean autoStart) {
		this.address = address;
		this.port = port;
		this.ttl = ttl;
		this.autoStart = autoStart;
	}

	public IPAddress getAddress() {
		return this.address;
	}

	public int getPort() {
		return this.port;
	}

	public int getTTL() {
		return this.ttl;
	}

	public boolean isAutoStart() {
		return this.autoStart;
	}
}
