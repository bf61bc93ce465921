// Stand-in for the device model library: the status of a camera: the transcoders it is shared on.
package art.library.model.devices.cctv.camera;

import art.library.model.devices.cctv.camera.status.CameraStatusTranscoder;

import java.util.ArrayList;
import java.util.List;

public class CameraStatus {
	public List<CameraStatusTranscoder> ltranscoder = new ArrayList<>();

	public CameraStatusTranscoder getTranscoder(String identifier) {
		for (CameraStatusTranscoder transcoder : ltranscoder) {
			if (transcoder.transcoder.equals(identifier)) return transcoder;
		}
		return null;
	}
}
