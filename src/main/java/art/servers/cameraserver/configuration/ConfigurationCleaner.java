/*
 * Jackson-bound "Cleaner" section holding one integer "Trigger", 0 when the key is absent.
 */
package art.servers.cameraserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("Cleaner")
public class ConfigurationCleaner {
	@JsonProperty("Trigger")
	public int trigger = 0;
}
