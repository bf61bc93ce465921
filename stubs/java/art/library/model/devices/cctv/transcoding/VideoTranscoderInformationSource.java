// Stand-in for the device model library: a camera a transcoder takes, and whether it is shared at all times.
package art.library.model.devices.cctv.transcoding;

public class VideoTranscoderInformationSource {
	public String camera = null;
	public boolean alwaysShared = false;
}
