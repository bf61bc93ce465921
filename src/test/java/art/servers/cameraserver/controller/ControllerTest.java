/*
 * Starts one server for the whole class, with a camera per entry of PROTOCOLS named after its
 * protocol, plus two cameras whose ports point where nothing listens. The parameterised test
 * checks which controller class each protocol gets and what it does: DEFAULT refuses to move,
 * VIVOTEK only checks its HTTP port, and the ONVIF ones read their configuration and round-trip a
 * position. Another test feeds an MPEG-4 encoder straight to updateVideoEncoder. The last one
 * watches the offline alarm rise, clear once the closed port opens, and the status fall again.
 */
package art.servers.cameraserver.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.library.interop.InteropParameters;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationProfile;
import art.library.model.devices.cctv.camera.status.CameraStatusPosition;
import art.servers.cameraserver.Shared;
import art.servers.cameraserver.TestServer;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.onvif.ver10.schema.IPAddress;
import org.onvif.ver10.schema.Mpeg4Configuration;
import org.onvif.ver10.schema.Mpeg4Profile;
import org.onvif.ver10.schema.MulticastConfiguration;
import org.onvif.ver10.schema.Profile;
import org.onvif.ver10.schema.VideoEncoderConfiguration;
import org.onvif.ver10.schema.VideoEncoding;
import org.onvif.ver10.schema.VideoRateControl;
import org.onvif.ver10.schema.VideoResolution;

import standin.DeviceStandIn;

/**
 * The controller threads per camera protocol, running by themselves: one camera per protocol on
 * the stand-in (ONVIF on PORT0, HTTP on PORT1), and two cameras on a closed port for the offline
 * alarm ("Seconds for offline": 1).
 */
public class ControllerTest {
	/**
	 * These are also the camera identifiers, so controller(protocol) finds the camera of that
	 * protocol.
	 */
	static final List<String> PROTOCOLS = List.of("ONVIF", "ONVIF UNICON", "ONVIF HQVISION", "ONVIF BOSCH", "ONVIF AVENTURA", "VIVOTEK", "DEFAULT");
	@TempDir
	static Path folder;
	static TestServer server;
	static int down;
	static long started;

	@BeforeAll
	static void start() throws Exception {
		// Found free and then released, so nothing listens there until the offline test opens it.
		down = TestServer.freePort();
		StringBuilder cameras = new StringBuilder();
		for (String protocol : PROTOCOLS) {
			// The HTTP port moves to PORT1 while ONVIF stays on PORT0, which is why the snapshot
			// URL checked below carries the second port.
			cameras.append(TestServer.onvifCamera(protocol, protocol, "").replace("\"httpPort\":PORT0", "\"httpPort\":PORT1")).append(',');
		}
		// Replacing PORT0 here sets both onvifPort and httpPort to the closed port.
		cameras.append(TestServer.onvifCamera("off-onvif", "ONVIF", "").replace("PORT0", "" + down)).append(',');
		cameras.append(TestServer.onvifCamera("off-vivotek", "VIVOTEK", "").replace("PORT0", "" + down));
		// Taken before the server starts, so the offline test compares the alarm time against a
		// moment no later than the controllers' start.
		started = System.currentTimeMillis();
		// The two http:0 entries become PORT0 and PORT1 in that order.
		server = new TestServer(folder, "{\"Seconds for offline\":1}", "{\"Cameras\":[" + cameras + "]}", "http:0", "http:0");
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	static ControllerCamera controller(String identifier) throws Exception {
		return (ControllerCamera) Shared.getDeviceController(identifier);
	}

	@ParameterizedTest
	@CsvSource({"ONVIF, ControllerCameraOnvif", "ONVIF UNICON, ControllerCameraOnvifUnicon", "ONVIF HQVISION, ControllerCameraOnvifHQVISION",
			"ONVIF BOSCH, ControllerCameraOnvifBosch", "ONVIF AVENTURA, ControllerCameraOnvifAventura", "VIVOTEK, ControllerCameraVivotek",
			"DEFAULT, ControllerCameraDefault"})
	public void eachProtocolGetsItsControllerDoingItsJob(String protocol, String type) throws Exception {
		ControllerCamera controller = controller(protocol);
		assertEquals(type, controller.getClass().getSimpleName());
		Camera camera = controller.getCamera();
		ListenerImplementation listener = new ListenerImplementation();
		// The same parameters serve absoluteMove and getPosition: pan 270, tilt -30, zoom 40, with
		// camera naming the target.
		InteropParameters move = new InteropParameters("x=270&y=-30&z=40&camera=" + protocol);
		if (protocol.equals("DEFAULT")) {
			// No ONVIF and no PTZ protocol: online at once, and it refuses to move.
			assertEquals(1, camera.getStatus());
			// absoluteMove reports the refusal as a SerializationException carrying this message
			// key.
			assertEquals("Camera without PTZ", assertThrows(SerializationException.class, () -> listener.absoluteMove(move)).getMessage());
		} else if (protocol.equals("VIVOTEK")) {
			// Only a reachability check of the HTTP port, no ONVIF configuration.
			TestServer.await(() -> ((ControllerCameraVivotek) controller).isConnected(), 5000);
			assertTrue(camera.getDeviceConfiguration().lprofile.isEmpty());
		} else {
			// The ONVIF configuration read into the model; the position round trip through the
			// protocol's own mapping (pan 270 is a negative ONVIF x for the ONVIF and HQVISION ones).
			TestServer.controller(protocol);
			CameraConfigurationProfile profile = camera.getDeviceConfiguration().lprofile.get(0);
			assertEquals("Profile_1", profile.name);
			assertEquals("http://127.0.0.1:" + server.standIn.getPort(1) + "/onvif/snapshot.jpg", profile.snapshotURL);
			assertEquals(25, profile.videoEncoder.h264.govLength);
			assertEquals(1920, camera.getDeviceConfiguration().lvideoSource.get(0).resolution.width);
			assertEquals("1.0.0", camera.getDeviceInformation().firmwareVersion);
			assertEquals(true, listener.absoluteMove(move).getValue()[0]);
			CameraStatusPosition position = (CameraStatusPosition) listener.getPosition(move).getValue()[0];
			assertEquals("270,-30,40", position.pan + "," + position.tilt + "," + position.zoom);
		}
	}

	@Test
	public void mpeg4EncoderIsReadIntoTheProfile() throws Exception {
		ControllerCameraOnvif controller = TestServer.controller("ONVIF");
		VideoEncoderConfiguration encoder = new VideoEncoderConfiguration("VideoEncoder_2", "encoder_2", 1, VideoEncoding.MPEG_4, null, new Mpeg4Configuration(30, Mpeg4Profile.ASP),
				new MulticastConfiguration(new IPAddress("239.255.0.2", null), 5006, 1, false), new VideoResolution(704, 576), 4, new VideoRateControl(25, 1, 2048), Duration.ofSeconds(60));
		CameraConfigurationProfile profile = new CameraConfigurationProfile();
		profile.token = "profile_2";
		// A Profile built here, not read from the DeviceStandIn, goes straight through the
		// controller's conversion into an empty CameraConfigurationProfile.
		controller.updateVideoEncoder(new Profile("Profile_2", "profile_2", encoder), profile);
		// The test expects MPEG_4 stored as encoding 1, the Mpeg4Configuration's 30 as govLength,
		// and ASP as profile 1.
		assertEquals(1, profile.videoEncoder.encoding);
		assertEquals(30, profile.videoEncoder.mpeg4.govLength);
		assertEquals(1, profile.videoEncoder.mpeg4.profile);
	}

	@Test
	public void offlineAlarmAfterTheGracePeriodClearedWhenBack() throws Exception {
		Camera onvif = controller("off-onvif").getCamera(), vivotek = controller("off-vivotek").getCamera();
		// An alarm value above 0 counts as raised; both alarms must be raised within 5 s.
		TestServer.await(() -> onvif.getAlarm("alarm_offline") > 0 && vivotek.getAlarm("alarm_offline") > 0, 5000);
		// The alarm holds a time in milliseconds, at least one second after started, matching
		// "Seconds for offline": 1.
		assertTrue(onvif.getAlarm("alarm_offline") >= started + 1000, "ONVIF offline before the grace period");
		assertEquals(7, onvif.getStatus());
		assertEquals(7, vivotek.getStatus());
		// Opening an HTTP listener on the closed port makes both cameras reachable again.
		DeviceStandIn back = DeviceStandIn.start("http:" + down);
		try {
			TestServer.await(() -> onvif.getStatus() == 1 && vivotek.getStatus() == 1, 5000);
			assertEquals(0, onvif.getAlarm("alarm_offline"));
		} finally {
			// Stopped in finally, so the port is released even when a check above fails.
			back.stop();
		}
		// Gone again: each poll probes the camera once more.
		TestServer.await(() -> vivotek.getStatus() == 7, 5000);
	}
}
