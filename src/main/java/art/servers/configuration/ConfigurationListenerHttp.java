package art.servers.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

/**
 * The HTTP listener's port, and the user that reads from the other servers of this machine.
 */
@JsonRootName("Listener http")
public class ConfigurationListenerHttp {
	@JsonProperty("Port")
	public int port = 8080;
	@JsonProperty("Read user")
	public String readUser = null;
	@JsonProperty("Read password")
	public String readPassword = null;
}
