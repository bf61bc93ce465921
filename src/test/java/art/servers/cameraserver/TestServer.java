package art.servers.cameraserver;

import art.servers.cameraserver.controller.ControllerCameraOnvif;
import art.servers.controller.ControllerDevice;
import art.servers.controller.ListenerHttp;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

/**
 * Starts the server as Main does, from files written in a folder of the test, against a device
 * stand-in on free 127.0.0.1 ports, and stops all of it.
 */
public class TestServer implements AutoCloseable {
	public final DeviceStandIn standIn;
	public final ListenerHttp listener;
	public final int port;

	/**
	 * In both texts, PORT0, PORT1... stand for the stand-in's ports, in the order given, and
	 * FOLDER for the folder. configuration is the "Detail" part.
	 */
	public TestServer(Path folder, String detail, String devices, String... standInPorts) throws Exception {
		this.standIn = DeviceStandIn.start(standInPorts);
		this.port = freePort();
		for (int i = standInPorts.length - 1; i >= 0; i--) {
			detail = detail.replace("PORT" + i, "" + standIn.getPort(i));
			devices = devices.replace("PORT" + i, "" + standIn.getPort(i));
		}
		String f = folder.toString().replace("\\", "/");
		Path configuration = Files.writeString(folder.resolve("configuration.json"), "{\"Listener http\":{\"Port\":" + port + "},\"Detail\":" + detail.replace("FOLDER", f) + "}");
		Path devicesFile = Files.writeString(folder.resolve("devices.json"), devices.replace("FOLDER", f));
		this.listener = Main.start(configuration.toString(), devicesFile.toString());
	}

	/** One ONVIF camera on the stand-in's first port; information is more JSON of its information. */
	public static String onvifCamera(String identifier, String protocol, String information) {
		return "{\"information\":{\"identifier\":\"" + identifier + "\",\"name\":\"" + identifier + "\",\"number\":1,\"polling\":1,\"protocol\":\"" + protocol + "\","
				+ "\"connection\":{\"address\":\"127.0.0.1\",\"onvifPort\":PORT0,\"httpPort\":PORT0,\"user\":\"u\",\"password\":\"p\"}" + information + "}}";
	}

	public static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public static void await(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("Timed out");
			Thread.sleep(50);
		}
	}

	/** The controller of that camera, once it has read the camera's configuration. */
	public static <T extends ControllerDevice> T controller(String identifier) throws Exception {
		await(() -> {
			try {
				ControllerDevice controller = Shared.getDeviceController(identifier);
				return !(controller instanceof ControllerCameraOnvif) || ((ControllerCameraOnvif) controller).initialised;
			} catch (Exception e) {
				return false;
			}
		}, 10000);
		@SuppressWarnings("unchecked")
		T controller = (T) Shared.getDeviceController(identifier);
		return controller;
	}

	/** The answer's code and body, over the server's HTTP listener. */
	public Object[] http(String method, String operation, String contentType, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/cameraserver/" + operation).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection.getOutputStream().write(body);
		}
		int code = connection.getResponseCode();
		byte[] data = (code == 200 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes();
		return new Object[] {code, data, connection.getContentType()};
	}

	@Override
	public void close() {
		for (ControllerDevice controller : Shared.lcontroller) {
			controller.exit = true;
			stop(controller);
			if (controller instanceof ControllerCameraOnvif) {
				stop(((ControllerCameraOnvif) controller).controllerSnapshot);
				stop(((ControllerCameraOnvif) controller).controllerTour);
			}
		}
		Shared.lcontroller.clear();
		standIn.stop();
		if (Shared.moxaTcpSocket != null) {
			Shared.moxaTcpSocket.exit = true;
			stop(Shared.moxaTcpSocket);
			Shared.moxaTcpSocket = null;
		}
		listener.stop();
	}

	/** Interrupts the thread until it ends: the threads catch interrupts in their waits. */
	public static void stop(Thread thread) {
		try {
			for (int i = 0; thread != null && thread.isAlive() && i < 100; i++) {
				thread.interrupt();
				thread.join(50);
			}
		} catch (InterruptedException e) {
		}
	}
}
