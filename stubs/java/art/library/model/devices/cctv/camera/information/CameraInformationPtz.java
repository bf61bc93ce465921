// Stand-in for the device model library: the PTZ protocol of a camera, the serial server it is behind and its address on the line.
package art.library.model.devices.cctv.camera.information;

public class CameraInformationPtz {
	public String protocol = null;
	public String ipAddress = null;
	public int port = 0;
	public int address = 1;
	public int panSpeed = 50;
}
