// Stand-in for the device model library: a stored PTZ position with its number on the camera.
package art.library.model.devices.cctv.camera.configuration;

public class CameraConfigurationPreset {
	public int identifier = 0;
	public String name = null;
	public float x = 0;
	public float y = 0;
	public float z = 0;
}
