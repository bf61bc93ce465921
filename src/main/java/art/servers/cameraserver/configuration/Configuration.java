/*
 * Jackson-bound root of the camera server configuration, adding a "Detail" section to the general
 * server configuration.
 */
package art.servers.cameraserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("Configuration")
public class Configuration extends art.servers.configuration.Configuration {
	@JsonProperty("Detail")
	public ConfigurationDetail detail = null;
}
