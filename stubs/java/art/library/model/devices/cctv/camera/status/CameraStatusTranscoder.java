// Stand-in for the device model library: whether a camera is shared on a transcoder.
package art.library.model.devices.cctv.camera.status;

public class CameraStatusTranscoder {
	public String transcoder = null;
	public boolean shared = false;
}
