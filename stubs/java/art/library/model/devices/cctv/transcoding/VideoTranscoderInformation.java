// Stand-in for the device model library: what describes a transcoder: its server and the cameras it takes.
package art.library.model.devices.cctv.transcoding;

import art.library.model.devices.DeviceInformation;

import java.util.ArrayList;
import java.util.List;

public class VideoTranscoderInformation extends DeviceInformation {
	public String address = null;
	public int port = 0;
	public List<VideoTranscoderInformationSource> lsource = new ArrayList<>();

	public VideoTranscoderInformationSource getSource(String camera) {
		for (VideoTranscoderInformationSource source : lsource) {
			if (source.camera.equals(camera)) return source;
		}
		return null;
	}

	public boolean isAlwaysShared(String camera) {
		VideoTranscoderInformationSource source = getSource(camera);
		return source != null && source.alwaysShared;
	}
}
