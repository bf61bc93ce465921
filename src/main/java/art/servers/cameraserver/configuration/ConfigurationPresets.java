/*
 * Jackson-bound "Presets" section giving a preset number, a start minute and an interval in
 * minutes, each defaulting to 1 when absent.
 */
package art.servers.cameraserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("Presets")
public class ConfigurationPresets {
	@JsonProperty("Preset")
	public int preset = 1;
	@JsonProperty("Start minute")
	public int startMinute = 1;
	@JsonProperty("Interval in minutes")
	public int intervalMinutes = 1;
}
