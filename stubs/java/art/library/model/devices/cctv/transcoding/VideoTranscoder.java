// Stand-in for the device model library: a video transcoder, a device of another server that streams cameras.
package art.library.model.devices.cctv.transcoding;

import art.library.interop.InteropParameters;
import art.library.model.devices.Device;

import java.net.HttpURLConnection;
import java.net.URL;

public class VideoTranscoder extends Device<VideoTranscoderInformation, Object, VideoTranscoderStatus> {
	public VideoTranscoder() {
		this.information = new VideoTranscoderInformation();
		this.status = new VideoTranscoderStatus();
	}

	/** Calls the operation on the transcoder's server; throws unless it answers 200. */
	public void invoke(String operation, InteropParameters parameters, int timeout) throws Exception {
		URL url = new URL("http://" + information.address + ":" + information.port + "/transcoder/" + operation + "?" + parameters.getQuery());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		try {
			int code = connection.getResponseCode();
			if (code != 200) throw new Exception(getIdentifier() + ": " + operation + " answered " + code);
		} finally {
			connection.disconnect();
		}
	}
}
