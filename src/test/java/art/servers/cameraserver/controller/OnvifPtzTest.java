/*
 * Runs one server with a single ONVIF camera, cctv-1, configured with the ONVIF and DEFAULT
 * protocols and no separate PTZ protocol. Each operation goes through
 * ListenerImplementation.invoke with a query string, as the HTTP listener does. All tests work on
 * the same camera, so each test that checks a position first sets a known start with absoluteMove
 * instead of relying on where another test left it. Positions are read back through getPosition
 * and compared as "pan,tilt,zoom" strings.
 */
package art.servers.cameraserver.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.library.interop.InteropParameters;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.cctv.camera.status.CameraStatusPosition;
import art.servers.cameraserver.TestServer;

import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PTZ of an ONVIF camera (no separate PTZ protocol) through the listener's operations, called as
 * the HTTP listener calls them.
 */
public class OnvifPtzTest {
	@TempDir
	static Path folder;
	static TestServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new TestServer(folder, "{\"Protocols\":[\"ONVIF\",\"DEFAULT\"]}", "{\"Cameras\":[" + TestServer.onvifCamera("cctv-1", "ONVIF", "") + "]}", "http:0");
		TestServer.controller("cctv-1");
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	/** The value of the listener's operation of that name, or the exception it throws. */
	static Object[] call(String operation, String query) throws Exception {
		// Uses a fresh ListenerImplementation per call and returns the operation's result array.
		// Any exception from invoke propagates, so assertThrows can catch it.
		return new ListenerImplementation().invoke(operation, new InteropParameters(query)).getValue();
	}

	static String position() throws Exception {
		CameraStatusPosition position = (CameraStatusPosition) call("getPosition", "camera=cctv-1")[0];
		// Joins pan, tilt and zoom with commas so one assertEquals checks all three, e.g.
		// "90,10,20".
		return position.pan + "," + position.tilt + "," + position.zoom;
	}

	@Test
	public void absoluteMoveThenGetPositionGivesTheSameDegrees() throws Exception {
		assertEquals(true, call("absoluteMove", "camera=cctv-1&x=90&y=10&z=20")[0]);
		assertEquals("90,10,20", position());
	}

	@Test
	public void relativeMoveAndMove180AddToThePosition() throws Exception {
		call("absoluteMove", "camera=cctv-1&x=90&y=10&z=20");
		assertEquals(true, call("relativeMove", "camera=cctv-1&x=30&y=-5&z=10")[0]);
		// Relative values add to the absolute start: 90+30=120, 10-5=5, 20+10=30.
		assertEquals("120,5,30", position());
		assertEquals(true, call("move180", "camera=cctv-1")[0]);
		// move180 turns the pan half a circle: 120+180=300, with tilt and zoom unchanged.
		assertEquals("300,5,30", position());
	}

	@Test
	public void continousMoveTurnsUntilStopMove() throws Exception {
		call("absoluteMove", "camera=cctv-1&x=0&y=0&z=0");
		assertEquals(true, call("continousMove", "camera=cctv-1&x=50")[0]);
		// Lets the camera turn for a while; the distance depends on timing, so only a range is
		// checked below.
		Thread.sleep(300);
		assertEquals(true, call("stopMove", "camera=cctv-1")[0]);
		String stopped = position();
		int pan = Integer.parseInt(stopped.split(",")[0]);
		// Starting at pan 0, a pan strictly between 0 and 180 shows the camera moved but had not
		// turned half a circle within 300 ms.
		assertTrue(pan > 0 && pan < 180, stopped);
		Thread.sleep(200);
		// A second reading 200 ms later must match exactly, which shows stopMove halted the turn.
		assertEquals(stopped, position());
	}

	@Test
	public void setHomePositionGoesToTheCameraHome() throws Exception {
		call("absoluteMove", "camera=cctv-1&x=90&y=10&z=20");
		assertEquals(true, call("setHomePosition", "camera=cctv-1")[0]);
		// The camera's home is 180,0,0, not the 90,10,20 it was moved to just before.
		assertEquals("180,0,0", position());
	}

	@Test
	public void continousFocusNeedsAPtzProtocol() {
		SerializationException e = assertThrows(SerializationException.class, () -> call("continousFocus", "camera=cctv-1&focus=1"));
		// Only ONVIF and DEFAULT are configured, so focus control is refused with this message.
		assertEquals("Camera without PTZ", e.getMessage());
	}

	@Test
	public void rebootRestartsTheCameraAtHome() throws Exception {
		ControllerCameraOnvif controller = TestServer.controller("cctv-1");
		call("absoluteMove", "camera=cctv-1&x=90&y=10&z=20");
		// Keeps the current session object so the wait below can tell when a new one has replaced
		// it.
		Object session = controller.onvifdevice;
		assertEquals("", call("reboot", "camera=cctv-1")[0]);
		// The camera drops the session; the controller connects again on its next poll.
		TestServer.await(() -> controller.onvifdevice != session && controller.initialised, 5000);
		// After reconnecting, the camera reports its home position rather than the 90,10,20 set
		// before the reboot.
		assertEquals("180,0,0", position());
	}

	@Test
	public void getProtocolsListsTheConfiguredProtocols() throws Exception {
		// The protocols come back in the order given in the server configuration in start.
		assertArrayEquals(new Object[] {"ONVIF", "DEFAULT"}, call("getProtocols", ""));
	}

	@Test
	public void unknownCameraIsAnError() {
		// Bounds both checks at five seconds, so an unknown camera must fail promptly rather than
		// block.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			assertThrows(SerializationException.class, () -> call("absoluteMove", "camera=nope&x=10"));
			assertThrows(SerializationException.class, () -> call("getPosition", "camera=nope"));
		});
	}
}
