// Stand-in for the device model library: where the recordings of a camera are stored.
package art.library.model.devices.cctv.camera.information;

public class CameraInformationRecording {
	public String path = null;
	public int fps = 25;
}
