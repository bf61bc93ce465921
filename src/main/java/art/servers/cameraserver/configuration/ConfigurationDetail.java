/*
 * Jackson-bound detail section of the camera server configuration, grouping protocols, cleaner,
 * Gddkia and preset subsections, offline timings and a recordings folder; any key left out keeps
 * the field default shown here.
 */
package art.servers.cameraserver.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

@JsonRootName("Configuration detail")
public class ConfigurationDetail {
	@JsonProperty("Protocols")
	public List<String> lprotocol = null;
	@JsonProperty("Cleaner")
	public ConfigurationCleaner cleaner = null;
	@JsonProperty("Gddkia")
	public ConfigurationGddkia gddkia = null;
	@JsonProperty("Presets")
	public ConfigurationPresets presets = null;
	/**
	 * Both offline timings are in seconds: 600 is ten minutes and 1800 is thirty minutes when the
	 * keys are missing.
	 */
	@JsonProperty("Seconds for offline")
	public int secondsForOffline = 600;
	@JsonProperty("Seconds for return offline image")
	public int secondsForOfflineImage = 1800;
	@JsonProperty("User recordings folder")
	public String userRecordingsFolder = null;
}
