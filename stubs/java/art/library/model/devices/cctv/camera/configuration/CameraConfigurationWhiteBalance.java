// Stand-in for the device model library: white balance settings; mode 1 auto, 2 manual.
package art.library.model.devices.cctv.camera.configuration;

public class CameraConfigurationWhiteBalance {
	public int mode = 0;
	public float cbGain = 0;
	public float crGain = 0;
}
