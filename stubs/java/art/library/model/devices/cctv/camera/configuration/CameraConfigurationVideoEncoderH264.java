// Stand-in for the device model library: H.264 settings; profile 1 main, 2 baseline, 3 extended, 4 high.
package art.library.model.devices.cctv.camera.configuration;

public class CameraConfigurationVideoEncoderH264 {
	public int govLength = 0;
	public int profile = 0;
}
