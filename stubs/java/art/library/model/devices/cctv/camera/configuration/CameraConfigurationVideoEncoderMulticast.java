// Stand-in for the device model library: multicast settings of an encoder.
package art.library.model.devices.cctv.camera.configuration;

public class CameraConfigurationVideoEncoderMulticast {
	public String address4 = null;
	public String address6 = null;
	public int port = 0;
	public int ttl = 0;
	public boolean autoStart = false;
}
