// Stand-in for the device model library: a named sequence of presets.
package art.library.model.devices.cctv.camera.configuration;

import java.util.ArrayList;
import java.util.List;

public class CameraConfigurationTour {
	public String name = null;
	public List<CameraConfigurationTourPreset> lpreset = new ArrayList<>();

	public CameraConfigurationTour() {
	}

	public CameraConfigurationTour(String name) {
		this.name = name;
	}
}
