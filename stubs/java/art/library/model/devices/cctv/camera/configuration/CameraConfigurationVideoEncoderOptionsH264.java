// Stand-in for the device model library: the H.264 ranges an encoder accepts.
package art.library.model.devices.cctv.camera.configuration;

import java.util.ArrayList;
import java.util.List;

public class CameraConfigurationVideoEncoderOptionsH264 {
	public int bitrateMin = 0;
	public int bitrateMax = 0;
	public int encodingIntervalMin = 0;
	public int encodingIntervalMax = 0;
	public int framerateMin = 0;
	public int framerateMax = 0;
	public int govLengthMin = 0;
	public int govLengthMax = 0;
	public List<String> profiles = new ArrayList<>();
	public List<CameraConfigurationResolution> resolutions = new ArrayList<>();
}
