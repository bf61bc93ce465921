/*
 * Jackson-bound "Gddkia" section with user, password, external address and port; strings stay null
 * and the port stays 0 when absent.
 */
package art.servers.cameraserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("Gddkia")
public class ConfigurationGddkia {
	@JsonProperty("User")
	public String user = null;
	@JsonProperty("Password")
	public String password = null;
	@JsonProperty("External address")
	public String externalAddress = null;
	@JsonProperty("Port")
	public int port = 0;
}
