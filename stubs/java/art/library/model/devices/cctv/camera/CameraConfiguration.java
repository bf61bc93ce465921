// Stand-in for the device model library: how a camera is set up: presets, tours, ONVIF profiles and video sources.
package art.library.model.devices.cctv.camera;

import art.library.model.devices.cctv.camera.configuration.CameraConfigurationPreset;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationProfile;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationTour;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationTourPreset;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationVideoSource;

import java.util.ArrayList;
import java.util.List;

public class CameraConfiguration {
	public List<CameraConfigurationPreset> lpreset = new ArrayList<>();
	public List<CameraConfigurationTour> ltour = new ArrayList<>();
	public List<CameraConfigurationProfile> lprofile = new ArrayList<>();
	public List<CameraConfigurationVideoSource> lvideoSource = new ArrayList<>();

	public CameraConfigurationPreset getPreset(String name) {
		for (CameraConfigurationPreset preset : lpreset) {
			if (preset.name.equals(name)) return preset;
		}
		return null;
	}

	/** A new preset, not yet listed, numbered one above the highest identifier. */
	public CameraConfigurationPreset createPreset(String name) {
		int identifier = 0;
		for (CameraConfigurationPreset preset : lpreset) {
			identifier = Math.max(identifier, preset.identifier);
		}
		CameraConfigurationPreset preset = new CameraConfigurationPreset();
		preset.name = name;
		preset.identifier = identifier + 1;
		return preset;
	}

	public void removePreset(String name) {
		lpreset.remove(getPreset(name));
	}

	public CameraConfigurationTour getTour(String name) {
		for (CameraConfigurationTour tour : ltour) {
			if (tour.name.equals(name)) return tour;
		}
		return null;
	}

	/** Pairs each preset name with its time in seconds; every preset must exist. */
	public List<CameraConfigurationTourPreset> getPresetsTours(String[] presets, String[] times) throws Exception {
		List<CameraConfigurationTourPreset> result = new ArrayList<>();
		for (int i = 0; i < presets.length; i++) {
			if (getPreset(presets[i]) == null) throw new Exception("Preset does not exist in camera");
			CameraConfigurationTourPreset preset = new CameraConfigurationTourPreset();
			preset.name = presets[i];
			preset.time = Integer.parseInt(times[i].trim());
			result.add(preset);
		}
		return result;
	}
}
