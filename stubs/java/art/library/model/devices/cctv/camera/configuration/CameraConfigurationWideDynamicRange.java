// Stand-in for the device model library: wide dynamic range settings; mode 1 on, 2 off.
package art.library.model.devices.cctv.camera.configuration;

public class CameraConfigurationWideDynamicRange {
	public int mode = 0;
	public float level = 0;
}
