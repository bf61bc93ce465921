// Stand-in for the device model library: a video encoder configuration; encoding 1 is H.264 or MPEG-4, 2 is JPEG.
package art.library.model.devices.cctv.camera.configuration;

public class CameraConfigurationVideoEncoder {
	public String name = null;
	public String token = null;
	public int useCount = 0;
	public int encoding = 0;
	public CameraConfigurationVideoEncoderH264 h264 = null;
	public CameraConfigurationVideoEncoderMPEG4 mpeg4 = null;
	public CameraConfigurationVideoEncoderMulticast multicast = null;
	public CameraConfigurationResolution resolution = null;
	public float quality = 0;
	public int frameRate = 0;
	public int encodingInterval = 0;
	public int bitRate = 0;
	public String sessionTimeout = null;
}
