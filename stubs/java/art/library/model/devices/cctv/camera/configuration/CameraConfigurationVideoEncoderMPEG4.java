// Stand-in for the device model library: MPEG-4 settings; profile 1 ASP, 2 SP.
package art.library.model.devices.cctv.camera.configuration;

public class CameraConfigurationVideoEncoderMPEG4 {
	public int govLength = 0;
	public int profile = 0;
}
