// Stand-in for the ONVIF client library art.libraries.onvif.OnvifDevice: one PTZ camera behind address:port, its PTZ position kept in memory.
package art.libraries.onvif;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.function.DoubleToIntFunction;

import org.onvif.ver10.schema.AutoFocusMode;
import org.onvif.ver10.schema.Exposure;
import org.onvif.ver10.schema.ExposureMode;
import org.onvif.ver10.schema.ExposurePriority;
import org.onvif.ver10.schema.FocusConfiguration;
import org.onvif.ver10.schema.H264Configuration;
import org.onvif.ver10.schema.H264Options2;
import org.onvif.ver10.schema.H264Profile;
import org.onvif.ver10.schema.IPAddress;
import org.onvif.ver10.schema.ImagingSettings;
import org.onvif.ver10.schema.IntRange;
import org.onvif.ver10.schema.IrCutFilterMode;
import org.onvif.ver10.schema.MulticastConfiguration;
import org.onvif.ver10.schema.PTZStatus;
import org.onvif.ver10.schema.PTZVector;
import org.onvif.ver10.schema.Profile;
import org.onvif.ver10.schema.Rectangle;
import org.onvif.ver10.schema.StreamType;
import org.onvif.ver10.schema.TransportProtocol;
import org.onvif.ver10.schema.Vector1D;
import org.onvif.ver10.schema.Vector2D;
import org.onvif.ver10.schema.VideoEncoderConfiguration;
import org.onvif.ver10.schema.VideoEncoderConfigurationOptions;
import org.onvif.ver10.schema.VideoEncoderOptionsExtension;
import org.onvif.ver10.schema.VideoEncoding;
import org.onvif.ver10.schema.VideoRateControl;
import org.onvif.ver10.schema.VideoResolution;
import org.onvif.ver10.schema.VideoSource;
import org.onvif.ver10.schema.WhiteBalance;
import org.onvif.ver10.schema.WhiteBalanceMode;
import org.onvif.ver10.schema.WideDynamicMode;
import org.onvif.ver10.schema.WideDynamicRange;

public class OnvifDevice {

	private final String address;
	private final int port;
	private volatile boolean connected;

	// ONVIF position (pan/tilt -1..1, zoom 0..1) when the current continuous move started, its
	// velocity in ONVIF units per second, and the start of that move.
	private float x, y, z;
	private float vx, vy, vz;
	private long since = System.currentTimeMillis();

	public OnvifDevice(String address, int port, String user, String password) throws IOException {
		this.address = address;
		this.port = port;
		this.probe();
		this.connected = true;
	}

	private void probe() throws IOException {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(this.address, this.port), 3000);
		}
	}

	public boolean heartbeat() {
		try {
			this.probe();
			return true;
		} catch (IOException e) {
			this.connected = false;
			return false;
		}
	}

	public boolean isConnected() {
		return this.connected;
	}

	public void disconnect() {
		this.connected = false;
	}

	/* Degrees the matching controller's getPosition() reads from an ONVIF position, with the same
	 * float arithmetic, and their inverse. Subclasses change them to their controller's mapping. */

	protected int pan(float x) {
		return (int) (x * 180 + 180);
	}

	protected int tilt(float y) {
		return (int) (y * -90);
	}

	protected int zoom(float z) {
		return (int) (z * 100);
	}

	protected double toX(int pan) {
		return (pan - 180) / 180.0;
	}

	protected double toY(int tilt) {
		return tilt / -90.0;
	}

	// The float nearest to value that read gives back exactly degrees, so integer degrees survive
	// the round trip through the float position despite the truncating casts.
	private static float fit(double value, int degrees, DoubleToIntFunction read) {
		float up = (float) value, down = up;
		for (int i = 0; i < 64; i++) {
			if (read.applyAsInt(up) == degrees) return up;
			if (read.applyAsInt(down) == degrees) return down;
			up = Math.nextUp(up);
			down = Math.nextDown(down);
		}
		return (float) value;
	}

	private static float at(float position, float velocity, float seconds, float min) {
		if (velocity == 0) return position;
		return Math.max(min, Math.min(1, position + velocity * seconds));
	}

	private synchronized float[] position() {
		float seconds = (System.currentTimeMillis() - this.since) / 1000f;
		return new float[] { at(this.x, this.vx, seconds, -1), at(this.y, this.vy, seconds, -1), at(this.z, this.vz, seconds, 0) };
	}

	private synchronized void set(float x, float y, float z, float vx, float vy, float vz) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.vx = vx;
		this.vy = vy;
		this.vz = vz;
		this.since = System.currentTimeMillis();
	}

	public PTZStatus getPTZStatus() {
		float[] p = this.position();
		return new PTZStatus(new PTZVector(new Vector2D(p[0], p[1]), new Vector1D(p[2])));
	}

	/** pan 0..360 degrees (others wrap), tilt -90..90 degrees, zoom 0..100 percent; the move is immediate. */
	public synchronized boolean absoluteMove(int pan, int tilt, int zoom, int speed) {
		if (!this.connected) return false;
		int p = (pan < 0 || pan > 360) ? Math.floorMod(pan, 360) : pan;
		int t = Math.max(-90, Math.min(90, tilt));
		int zm = Math.max(0, Math.min(100, zoom));
		this.set(fit(this.toX(p), p, v -> this.pan((float) v)), fit(this.toY(t), t, v -> this.tilt((float) v)), fit(zm / 100.0, zm, v -> this.zoom((float) v)), 0, 0, 0);
		return true;
	}

	/** Adds degrees (zoom percent) to the current position. */
	public synchronized boolean relativeMove(int pan, int tilt, int zoom, int speed) {
		float[] p = this.position();
		return this.absoluteMove(this.pan(p[0]) + pan, this.tilt(p[1]) + tilt, this.zoom(p[2]) + zoom, speed);
	}

	/** Velocities in percent of full speed; full speed crosses one ONVIF unit per second. */
	public synchronized boolean continousMove(int pan, int tilt, int zoom) {
		if (!this.connected) return false;
		float[] p = this.position();
		this.set(p[0], p[1], p[2], pan / 100f, tilt / 100f, zoom / 100f);
		return true;
	}

	public synchronized boolean stopMove() {
		if (!this.connected) return false;
		float[] p = this.position();
		this.set(p[0], p[1], p[2], 0, 0, 0);
		return true;
	}

	/** GotoHomePosition: home is the origin of the ONVIF space, where the camera starts. */
	public synchronized boolean setHomePosition() {
		if (!this.connected) return false;
		this.set(0, 0, 0, 0, 0, 0);
		return true;
	}

	/** The camera restarts at its home position and this session ends. */
	public synchronized boolean reboot() {
		boolean accepted = this.setHomePosition();
		this.connected = false;
		return accepted;
	}

	/* The one camera: device information, one H.264 profile and one video source. */

	public OnvifDeviceInformation getDeviceInformation() {
		OnvifDeviceInformation information = new OnvifDeviceInformation();
		information.firmwareVersion = "1.0.0";
		information.hardwareId = "PTZ-1080";
		information.serialNumber = "SN-" + this.address + "-" + this.port;
		return information;
	}

	public List<Profile> getProfiles() {
		VideoEncoderConfiguration encoder = new VideoEncoderConfiguration("VideoEncoder_1", "encoder_1", 1, VideoEncoding.H_264,
				new H264Configuration(25, H264Profile.MAIN), null,
				new MulticastConfiguration(new IPAddress("239.255.0.1", null), 5004, 1, false),
				new VideoResolution(1920, 1080), 5, new VideoRateControl(25, 1, 4096), Duration.ofSeconds(60));
		return List.of(new Profile("Profile_1", "profile_1", encoder));
	}

	public String getRTSPStreamUri(String token, StreamType type, TransportProtocol protocol) {
		String stream = (type == StreamType.RTP_MULTICAST) ? "multicast" : "unicast";
		return "rtsp://" + this.address + ":" + this.port + "/onvif/" + token + "/" + stream + "?transport=" + protocol.name().toLowerCase();
	}

	public String getSnapshotUri(String token) {
		return "http://" + this.address + ":" + this.port + "/onvif/snapshot.jpg";
	}

	public Media getMedia() {
		return new Media();
	}

	public class Media {

		public List<VideoSource> getVideoSources() {
			Exposure exposure = new Exposure(ExposureMode.AUTO, ExposurePriority.FRAME_RATE, new Rectangle(0, 0, 1, 1), 10, 40000, 0, 100, 0, 10, 10000, 50, 5);
			FocusConfiguration focus = new FocusConfiguration(AutoFocusMode.AUTO, 1, 0.3f, 0);
			ImagingSettings imaging = new ImagingSettings(50, 50, 50, 50, exposure, focus, IrCutFilterMode.AUTO,
					new WhiteBalance(WhiteBalanceMode.AUTO, 128, 128), new WideDynamicRange(WideDynamicMode.ON, 50));
			return List.of(new VideoSource("videosource_1", 25, new VideoResolution(1920, 1080), imaging));
		}

		public VideoEncoderConfigurationOptions getVideoEncoderConfigurationOptions(String configurationToken, String profileToken) {
			H264Options2 h264 = new H264Options2(
					List.of(new VideoResolution(1920, 1080), new VideoResolution(1280, 720), new VideoResolution(640, 360)),
					new IntRange(1, 150), new IntRange(1, 30), new IntRange(1, 30),
					List.of(H264Profile.BASELINE, H264Profile.MAIN, H264Profile.HIGH), new IntRange(64, 16384));
			return new VideoEncoderConfigurationOptions(new IntRange(1, 10), h264, new VideoEncoderOptionsExtension(h264));
		}
	}
}
