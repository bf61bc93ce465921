// Stand-in for the device model library: shares (1), unshares (0) or leaves (-1) a camera on a transcoder.
package art.library.model.devices.cctv.camera.commands;

public class CameraCommandsTranscoder {
	public String transcoder = null;
	public int shared = -1;
}
