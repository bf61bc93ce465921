// Stand-in for the device model library: the ranges an encoder accepts.
package art.library.model.devices.cctv.camera.configuration;

public class CameraConfigurationVideoEncoderOptions {
	public float qualityMin = 0;
	public float qualityMax = 0;
	public CameraConfigurationVideoEncoderOptionsH264 h264 = null;
}
