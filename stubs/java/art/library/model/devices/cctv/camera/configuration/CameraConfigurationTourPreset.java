// Stand-in for the device model library: a preset of a tour and the seconds it is held.
package art.library.model.devices.cctv.camera.configuration;

public class CameraConfigurationTourPreset {
	public String name = null;
	public int time = 0;
}
