/*
 * Drives a server with one ONVIF camera end to end over real HTTP. It checks that a move reads
 * back unchanged and that a snapshot is served as image/jpeg after reaching the DeviceStandIn at
 * /onvif/snapshot.jpg. It also checks 404 for an unknown operation and 400 for a JSON body that
 * does not parse.
 */
package art.servers.cameraserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program started as Main joins it, called over its HTTP listener.
 */
public class ServerTest {

	@Test
	public void answersOperationsOverHttp(@TempDir Path folder) throws Exception {
		String devices = "{\"Cameras\":[" + TestServer.onvifCamera("cctv-1", "ONVIF", "") + "]}";
		try (TestServer server = new TestServer(folder, "{\"Protocols\":[\"ONVIF\"]}", devices, "http:0")) {
			// Waits for the controller to finish reading the camera's ONVIF configuration before
			// any move.
			TestServer.controller("cctv-1");
			Object[] answer = server.http("GET", "absoluteMove?camera=cctv-1&x=90&y=10&z=20", null, null);
			assertEquals(200, answer[0]);
			answer = server.http("GET", "getPosition?camera=cctv-1", null, null);
			assertEquals("[{\"pan\":90,\"tilt\":10,\"zoom\":20}]", new String((byte[]) answer[1], StandardCharsets.UTF_8));
			answer = server.http("GET", "takeImage?camera=cctv-1", null, null);
			assertEquals("image/jpeg", answer[2]);
			assertTrue(server.standIn.await("GET /onvif/snapshot.jpg", 1000));
			assertEquals(404, server.http("GET", "noSuchOperation", null, null)[0]);
			// Content-Type application/json makes the listener pass the body as a String, which
			// sendCommands is expected to reject with a SerializationException, answered as 400.
			answer = server.http("POST", "sendCommands?device=cctv-1", "application/json", "{not json".getBytes(StandardCharsets.UTF_8));
			assertEquals(400, answer[0]);
		}
	}
}
