/*
 * Starts one test server with an ONVIF camera for each row of CASES, each set to that row's PTZ
 * protocol, port entry and address. It then drives each camera through ListenerImplementation and
 * compares what arrived on its port with the expected frame or CGI request. The port index column
 * picks an entry of ports in start and, through getPort, the log prefix searched afterwards. Two
 * further tests build a Camera directly and require false, not an exception, when nothing answers.
 */
package art.servers.cameraserver.ptz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.information.CameraInformationConnection;
import art.library.model.devices.cctv.camera.information.CameraInformationPtz;
import art.servers.cameraserver.TestServer;
import art.servers.cameraserver.controller.ListenerImplementation;
import art.servers.cameraserver.ptz.tcp.TcpSocket;

import java.nio.file.Path;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Named;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Each PTZ protocol of an ONVIF camera, called through the listener, reaches the device stand-in:
 * the frame (hex) on the camera's TCP port, or the CGI request on 127.0.0.1:80 (the stand-in's
 * port 1), which the HTTP protocols reach through connection.address.
 */
public class PtzProtocolTest {

	/** Protocol, stand-in port index of ptz.port, ptz address, call, expected frame or request. */
	static final String[][] CASES = {
			{"AXIS", "1", "1", "gotoPreset?preset=p1", "/axis-cgi/com/ptz.cgi?gotoserverpresetname=p1"},
			{"AXIS", "1", "1", "removePreset?preset=p2", "/axis-cgi/com/ptz.cgi?removeserverpresetname=p2"},
			{"ULTRAK", "2", "1", "continousMove?x=64", "00 01 c0 80 80 20"},
			{"PELCO", "3", "1", "continousMove?x=64", "00 00 66 00 18 00 78 fe 66 e6 06"},
			{"PLETTACK", "4", "1", "continousMove?x=64", "ff 40 01 1e 5f"},
			{"PELCO-D", "5", "1", "continousMove?x=64", "ff 01 00 02 3f 00 42"},
			{"VCL", "6", "1", "continousMove?x=64", "81 52 40"},
			{"VCL-2", "7", "1", "continousMove?x=64", "81 52 40"},
			// Address 400 is in the 384..511 bank: door 0xF0 + 3, camera byte (400 + 0x90) & 0xFF.
			{"DGT", "8", "400", "continousMove?x=64", "ff 20 f3 fb fd"},
			{"BOSCH", "9", "1", "continousMove?x=64", "87 00 01 05 07 38 01 4d"},
			{"BOSCH DOMO", "10", "1", "continousMove?x=64", "88 00 01 09 51 51 00 01 35"},
			{"BOSCH MOXA", "11", "1", "continousMove?x=64", "87 00 01 05 07 38 01 4d"},
			// LANACCESS on another port than 80 speaks Plettack.
			{"LANACCESS", "12", "1", "continousMove?x=64", "ff 40 01 1e 5f"},
			{"LANACCESS", "1", "1", "continousMove?x=64", "/cameraptzcommand.cgi?camera=1,command=14"},
			{"BOSCH CGI", "1", "1", "continousMove?x=64", "/ptz.cgi?unit=1&command=right&speed=64"},
			// Focus far is bit 7 of command 2.
			{"PELCO-D", "13", "1", "continousFocus?focus=-1", "ff 01 00 80 00 00 81"}};

	@TempDir
	static Path folder;
	static TestServer server;

	@BeforeAll
	static void start() throws Exception {
		StringBuilder cameras = new StringBuilder();
		for (int i = 0; i < CASES.length; i++) {
			// Each camera is named c<i> after its row and carries presets p1 and p2 for the preset
			// calls; PORT followed by the row's index names an entry of ports, e.g. the PLETTACK
			// row asks for PORT4.
			cameras.append(i == 0 ? "" : ",").append(TestServer.onvifCamera("c" + i, "ONVIF", ",\"ptz\":{\"protocol\":\"" + CASES[i][0]
					+ "\",\"ipAddress\":\"127.0.0.1\",\"port\":PORT" + CASES[i][1] + ",\"address\":" + CASES[i][2]
					+ "}},\"configuration\":{\"lpreset\":[{\"name\":\"p1\"},{\"name\":\"p2\"}]"));
		}
		String[] ports = {"http:0", "http:80", "tcp:0", "tcp:0", "tcp:0", "tcp:0", "tcp:0", "tcp:0", "tcp:0", "tcp:0", "tcp:0", "tcp:0", "tcp:0", "tcp:0"};
		server = new TestServer(folder, "{\"Protocols\":[\"ONVIF\"]}", "{\"Cameras\":[" + cameras + "]}", ports);
		for (int i = 0; i < CASES.length; i++) TestServer.controller("c" + i);
		// BOSCH MOXA sends through the shared connection to its serial server: wait until it is open.
		assertTrue(server.standIn.await("tcp:" + server.standIn.getPort(11) + " #", 5000));
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	static Stream<Named<Integer>> cases() {
		// The display name is the protocol and call, e.g. "PELCO-D continousMove?x=64", and the
		// value handed to the test is the row index.
		return IntStream.range(0, CASES.length).mapToObj(i -> Named.of(CASES[i][0] + " " + CASES[i][3], i));
	}

	@ParameterizedTest
	@MethodSource("cases")
	public void sendsTheFrameOfItsProtocol(int i) throws Exception {
		// "continousMove?x=64" splits into the listener method continousMove and the query x=64,
		// which gets camera=c<i> in front so the call targets this row's camera.
		String[] call = CASES[i][3].split("\\?");
		InteropResponse response = new ListenerImplementation().invoke(call[0], new InteropParameters("camera=c" + i + "&" + call[1]));
		assertEquals(Boolean.TRUE, response.getValue()[0]);
		int port = server.standIn.getPort(Integer.parseInt(CASES[i][1]));
		// HTTP rows all share port 80, so their requests are looked up under the GET prefix; any
		// other port is searched for bytes received.
		String prefix = port == 80 ? "http:80 GET " : "tcp:" + port + " #";
		TestServer.await(() -> logged(prefix) != null, 2000);
		assertEquals(CASES[i][4], logged(prefix));
	}

	/** The last request line, or bytes received, that the stand-in logged with that prefix. */
	static String logged(String prefix) {
		String last = null;
		for (String line : server.standIn.log()) {
			// Open and closed notices are skipped and a later match replaces an earlier one; after
			// the prefix, a leading number and space are dropped, so "3 ff 01" becomes "ff 01".
			if (line.startsWith(prefix) && !line.endsWith(" open") && !line.endsWith(" closed")) last = line.substring(prefix.length()).replaceFirst("^\\d+ ", "");
		}
		return last;
	}

	@Test
	public void tcpSocketSaysWhenNothingListens() throws Exception {
		Camera camera = new Camera();
		camera.information.ptz = new CameraInformationPtz();
		camera.information.ptz.ipAddress = "127.0.0.1";
		// A port from freePort, on which the test expects nothing to listen; sendCommand must
		// return false rather than throw.
		camera.information.ptz.port = TestServer.freePort();
		assertFalse(new TcpSocket(camera).sendCommand(new byte[] {1}));
	}

	@Test
	public void boschCgiSaysWhenTheCameraDoesNotAnswer() throws Exception {
		Camera camera = new Camera();
		camera.information.connection = new CameraInformationConnection();
		// Only connection.address is set, pointing at a free port, since the HTTP protocols reach
		// the camera through it; each of the three calls must return false when nothing answers.
		camera.information.connection.address = "127.0.0.1:" + TestServer.freePort();
		camera.configuration.lpreset.add(camera.configuration.createPreset("p1"));
		PtzProtocolBoschCgi protocol = new PtzProtocolBoschCgi(camera);
		assertFalse(protocol.continousMove(64, 0, 0));
		assertFalse(protocol.addPreset("p1", 1));
		assertFalse(protocol.gotoPreset("p1"));
	}
}
