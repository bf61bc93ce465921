// Stand-in for the device model library: focus settings; mode 1 auto, 2 manual.
package art.library.model.devices.cctv.camera.configuration;

public class CameraConfigurationFocus {
	public int mode = 0;
	public float speed = 0;
	public float nearLimit = 0;
	public float farLimit = 0;
}
