// Stand-in for the device model library: the cameras a transcoder has unshared.
package art.library.model.devices.cctv.transcoding;

import java.util.ArrayList;
import java.util.List;

public class VideoTranscoderStatus {
	public List<String> lunshared = new ArrayList<>();

	public boolean isCameraUnshared(String camera) {
		return lunshared.contains(camera);
	}
}
