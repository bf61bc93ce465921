// Stand-in for the device model library: how a camera is reached.
package art.library.model.devices.cctv.camera.information;

public class CameraInformationConnection {
	public String address = null;
	public int onvifPort = 80;
	public int httpPort = 80;
	public int rtspPort = 554;
	public String user = null;
	public String password = null;
}
