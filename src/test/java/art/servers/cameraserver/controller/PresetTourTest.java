/*
 * Builds one server with several ONVIF cameras. There is one camera per preset protocol in
 * PROTOCOLS, cctv-t for tours, cctv-c with configured presets, a tour and transcoders, cctv-s with
 * a positioned snapshot, and cctv-z with a PELCO-D PTZ protocol. Two transcoders list cctv-c as a
 * source: tr-up on the second port of server.standIn, and tr-down on a free port where nothing
 * listens. Operations go through ListenerImplementation.invoke. Giving each test its own camera
 * keeps one test's moves from changing another test's positions.
 */
package art.servers.cameraserver.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.library.interop.InteropParameters;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.cctv.camera.CameraConfiguration;
import art.library.model.devices.cctv.camera.status.CameraStatusPosition;
import art.servers.cameraserver.Shared;
import art.servers.cameraserver.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.FieldSource;

/**
 * Presets, tours and sendCommands of ONVIF cameras (one camera per test and preset protocol: each
 * keeps its own position), with a transcoder server up (the stand-in's PORT1) and one down (a closed port).
 */
public class PresetTourTest {
	@TempDir
	static Path folder;
	static TestServer server;
	/**
	 * Each entry yields a camera named cctv-p- plus the protocol with spaces turned into dashes,
	 * e.g. cctv-p-ONVIF-UNICON, and feeds the parameterized preset test.
	 */
	static final String[] PROTOCOLS = {"ONVIF", "ONVIF UNICON", "ONVIF HQVISION", "ONVIF BOSCH", "ONVIF AVENTURA"};

	@BeforeAll
	static void start() throws Exception {
		// The camera's information ends early to add its configuration (onvifCamera closes it).
		String configuration = "},\"configuration\":{\"lpreset\":[{\"name\":\"Gate\",\"x\":90,\"y\":10,\"z\":20},{\"name\":\"Far\",\"x\":300,\"y\":-20,\"z\":40}],"
				+ "\"ltour\":[{\"name\":\"Round\",\"lpreset\":[{\"name\":\"Far\",\"time\":0}]}]";
		// Template for a transcoder whose single source is cctv-c; the two %s take the identifier
		// and then the port, either PORT1 or a free port number.
		String transcoder = "{\"information\":{\"identifier\":\"%s\",\"address\":\"127.0.0.1\",\"port\":%s,\"lsource\":[{\"camera\":\"cctv-c\"}]}}";
		String devices = "{\"Cameras\":[";
		for (String protocol : PROTOCOLS) devices += TestServer.onvifCamera("cctv-p-" + protocol.replace(' ', '-'), protocol, "") + ",";
		devices += TestServer.onvifCamera("cctv-t", "ONVIF", "") + ","
				+ TestServer.onvifCamera("cctv-c", "ONVIF", configuration) + ","
				// A snapshot at a position, captured when asked for; a PTZ protocol on the stand-in's PORT2.
				+ TestServer.onvifCamera("cctv-s", "ONVIF", ",\"lsnapshot\":[{\"name\":\"n\",\"profile\":\"Profile_1\",\"localURL\":\"FOLDER/n\",\"period\":3600,"
						+ "\"position\":{\"pan\":45,\"tilt\":5,\"zoom\":0}}]" + configuration) + ","
				+ TestServer.onvifCamera("cctv-z", "ONVIF", ",\"ptz\":{\"protocol\":\"PELCO-D\",\"ipAddress\":\"127.0.0.1\",\"port\":PORT2,\"address\":1}" + configuration)
				+ "],\"Transcoders\":[" + String.format(transcoder, "tr-up", "PORT1") + "," + String.format(transcoder, "tr-down", TestServer.freePort()) + "]}";
		// Opens three listeners on server.standIn, in this order: two HTTP and one TCP. The tests
		// read the second one's port back with getPort(1).
		server = new TestServer(folder, "{}", devices, "http:0", "http:0", "tcp:0");
		// Looks up the controller of every configured camera before any test runs.
		for (Device camera : Shared.model.getDevices()) TestServer.controller(camera.getIdentifier());
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	static Object[] call(String operation, InteropParameters parameters) throws Exception {
		return new ListenerImplementation().invoke(operation, parameters).getValue();
	}

	static Object[] call(String operation, String query) throws Exception {
		return call(operation, new InteropParameters(query));
	}

	static String position(String camera) {
		try {
			CameraStatusPosition position = (CameraStatusPosition) call("getPosition", "camera=" + camera)[0];
			return position.pan + "," + position.tilt + "," + position.zoom;
		} catch (Exception e) {
			// Returns the exception's text instead of throwing, so a failed read makes a
			// comparison false instead of ending a wait with an exception.
			return e.toString();
		}
	}

	static CameraConfiguration configuration(String camera) {
		// Reads the configuration object held in Shared.model; the tests use it to check that
		// removed presets and tours are gone.
		return (CameraConfiguration) Shared.model.getDevice(camera).getDeviceConfiguration();
	}

	/** sendCommands as the HTTP listener calls it for a POST of that JSON body. */
	static DeviceAction[] commands(String body) throws Exception {
		// sendCommands names the camera with device=, not camera= as the other operations do.
		InteropParameters parameters = new InteropParameters("device=cctv-c");
		parameters.addParameter("body-content", body);
		return (DeviceAction[]) call("sendCommands", parameters);
	}

	/** Each ONVIF protocol's controller reads the position its own way: the preset follows it. */
	@ParameterizedTest
	@FieldSource("PROTOCOLS")
	public void gotoPresetReturnsToTheStoredPosition(String protocol) throws Exception {
		String camera = "cctv-p-" + protocol.replace(' ', '-');
		call("absoluteMove", "camera=" + camera + "&x=200&y=-20&z=30");
		assertEquals(true, call("addPreset", "camera=" + camera + "&preset=A")[0]);
		call("absoluteMove", "camera=" + camera + "&x=10&y=40&z=0");
		assertEquals(true, call("gotoPreset", "camera=" + camera + "&preset=A")[0]);
		// The preset restores all three stored values, 200,-20,30, not the 10,40,0 moved to
		// afterwards.
		assertEquals("200,-20,30", position(camera));
		assertEquals(true, call("removePreset", "camera=" + camera + "&preset=A")[0]);
		assertNull(configuration(camera).getPreset("A"));
		SerializationException e = assertThrows(SerializationException.class, () -> call("gotoPreset", "camera=" + camera + "&preset=A"));
		// Once removed, the preset is unknown and gotoPreset fails with this message.
		assertEquals("Preset does not exist in camera", e.getMessage());
	}

	@Test
	public void tourVisitsItsPresets() throws Exception {
		call("absoluteMove", "camera=cctv-t&x=10&y=0&z=0");
		call("addPreset", "camera=cctv-t&preset=P1");
		call("absoluteMove", "camera=cctv-t&x=250&y=-20&z=40");
		call("addPreset", "camera=cctv-t&preset=P2");
		// Starts at pan 100, which matches neither preset, so reaching 10,0,0 below shows that the
		// tour moved the camera.
		call("absoluteMove", "camera=cctv-t&x=100&y=0&z=0");
		assertEquals(true, call("addTour", "camera=cctv-t&tour=T&presets=P1,P2&times=0,0")[0]);
		assertEquals(true, call("gotoTour", "camera=cctv-t&tour=T")[0]);
		// With dwell times of 0, the tour goes P1, P2 and back to P1, which shows that it loops;
		// each position is awaited in turn.
		for (String expected : new String[] {"10,0,0", "250,-20,40", "10,0,0"}) {
			TestServer.await(() -> position("cctv-t").equals(expected), 5000);
		}
		assertEquals(true, call("removeTour", "camera=cctv-t&tour=T")[0]);
		assertNull(configuration("cctv-t").getTour("T"));
	}

	@Test
	public void aSnapshotRoundLeavesTheTourRunning() throws Exception {
		ControllerCameraOnvif controller = TestServer.controller("cctv-s");
		// Waits until the snapshot controller has its period, so it is ready to capture when
		// asked.
		TestServer.await(() -> controller.controllerSnapshot.periodmillis > 0, 5000);
		assertEquals(true, call("gotoTour", "camera=cctv-s&tour=Round")[0]);
		assertEquals(true, call("takeSnapshotCamera", "camera=cctv-s")[0]);
		// cctv-s's snapshot carries a position of pan 45, tilt 5, zoom 0; taking it must still
		// leave controllerTour.tour set.
		assertNotNull(controller.controllerTour.tour);
	}

	@Test
	public void gotoPresetThroughAPtzProtocolStopsTheTour() throws Exception {
		ControllerCameraOnvif controller = TestServer.controller("cctv-z");
		assertEquals(true, call("gotoTour", "camera=cctv-z&tour=Round")[0]);
		assertNotNull(controller.controllerTour.tour);
		assertEquals(true, call("gotoPreset", "camera=cctv-z&preset=Gate")[0]);
		// Going to a preset on a camera with the PELCO-D protocol clears the running tour.
		assertNull(controller.controllerTour.tour);
	}

	@Test
	public void sendCommandsReportsEachAction() throws Exception {
		DeviceAction[] actions = commands("{\"preset\":\"Gate\",\"ltranscoders\":[{\"transcoder\":\"tr-up\",\"shared\":1},{\"transcoder\":\"tr-down\",\"shared\":1}]}");
		// One action for the preset and one for the sharing across all listed transcoders.
		assertEquals(2, actions.length);
		assertEquals("Select preset", actions[0].actionName);
		assertEquals(1, actions[0].result.type);
		// Gate is stored as 90,10,20 in cctv-c's configuration.
		assertEquals("90,10,20", position("cctv-c"));
		assertEquals("Sharing/Unsharing camera in transcoders", actions[1].actionName);
		assertEquals(2, actions[1].result.type);
		// The sharing action reports type 2 and names tr-down, the transcoder on a port where
		// nothing listens; the preset action reported type 1.
		assertEquals("tr-down", actions[1].result.description);
		// tr-up, on server.standIn's second port, must have received a share request that names
		// itself and cctv-c.
		assertTrue(server.standIn.log().stream().anyMatch(line -> line.startsWith("http:" + server.standIn.getPort(1) + " GET /transcoder/set?")
				&& line.contains("operation=share") && line.contains("device=tr-up") && line.contains("cameras=cctv-c")), server.standIn.log().toString());

		actions = commands("{\"tour\":\"Round\"}");
		assertEquals("Select tour", actions[0].actionName);
		assertEquals(1, actions[0].result.type);
		// Round's only preset is Far, stored as 300,-20,40.
		TestServer.await(() -> position("cctv-c").equals("300,-20,40"), 5000);

		ControllerCameraOnvif controller = TestServer.controller("cctv-c");
		// Keeps the session from before the reset, so the wait can detect that a new one replaced
		// it.
		Object session = controller.onvifdevice;
		actions = commands("{\"reset\":1}");
		assertEquals("Reset", actions[0].actionName);
		assertEquals(1, actions[0].result.type);
		TestServer.await(() -> controller.onvifdevice != session && controller.initialised, 5000);
	}
}
