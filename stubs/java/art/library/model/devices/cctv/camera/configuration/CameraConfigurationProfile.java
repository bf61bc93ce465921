// Stand-in for the device model library: an ONVIF media profile of the camera.
package art.library.model.devices.cctv.camera.configuration;

public class CameraConfigurationProfile {
	public String name = null;
	public String token = null;
	public String rtspUnicastURL = null;
	public String rtspMulticastURL = null;
	public String snapshotURL = null;
	public CameraConfigurationVideoEncoder videoEncoder = null;
	public CameraConfigurationVideoEncoderOptions videoEncoderOptions = null;
}
