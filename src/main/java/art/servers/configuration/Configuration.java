/*
 * Root object of the shared settings, holding only the HTTP listener section.
 */
package art.servers.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

/**
 * Settings every server shares, read from data/<application>/configuration.json.
 */
@JsonRootName("Configuration")
public class Configuration {
	/**
	 * Without this key in the file, the listener defaults apply.
	 */
	@JsonProperty("Listener http")
	public ConfigurationListenerHttp listenerHttp = new ConfigurationListenerHttp();
}
