// Stand-in for the device model library: the commands that can be sent to a camera.
package art.library.model.devices.cctv.camera;

import art.library.model.devices.cctv.camera.commands.CameraCommandsTranscoder;

import java.util.List;

public class CameraCommands {
	/** 1 reboots the camera. */
	public int reset = 0;
	public String preset = null;
	public String tour = null;
	public List<CameraCommandsTranscoder> ltranscoders = null;
}
