package art.servers.cameraserver.ptz.tcp;

import art.library.model.devices.cctv.camera.CameraInformation;
import art.servers.cameraserver.Shared;
import art.servers.controller.Controller;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Keeps the one connection to a serial server that several cameras share, and connects again
 * every given number of seconds while it is down.
 */
public class MoxaTcpSocket extends Controller {
	private String address = null;
	private int port = 0;
	private int seconds = 0;
	private Socket socket = null;

	public MoxaTcpSocket(String address, int port, int seconds) {
		this.address = address;
		this.port = port;
		this.seconds = seconds;
		this.setName("Moxa " + address + ":" + port);
		this.setDaemon(true);
	}

	@Override
	public void run() {
		while (!this.exit) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(this.address, this.port), 2000);
				this.socket = socket;
				Shared.println(this.getName(), Shared.getMessage("Connected"));
				InputStream in = socket.getInputStream();
				// The serial server's answers are not used; reading tells when the connection drops.
				while (!this.exit && in.read() >= 0) {
				}
			} catch (Exception e) {
				Shared.println(this.getName(), e);
			}
			this.socket = null;
			try {
				sleep(this.seconds * 1000L);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Whether the frame for that camera went out. */
	public synchronized boolean sendCommand(CameraInformation information, byte[] command) {
		try {
			this.socket.getOutputStream().write(command);
			return true;
		} catch (Exception e) {
			Shared.println(this.getName(), information.name + ": " + e);
			return false;
		}
	}

}
