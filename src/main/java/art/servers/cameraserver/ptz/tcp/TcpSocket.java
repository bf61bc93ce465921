package art.servers.cameraserver.ptz.tcp;

import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.information.CameraInformationPtz;
import art.servers.cameraserver.Shared;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends PTZ frames to the serial server in front of one camera, at ptz.ipAddress:ptz.port, one
 * connection per frame.
 */
public class TcpSocket {
	private Camera camera = null;

	public TcpSocket(Camera camera) {
		this.camera = camera;
	}

	/** Whether the frame went out. */
	public boolean sendCommand(byte[] command) {
		CameraInformationPtz ptz = this.camera.getDeviceInformation().ptz;
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(ptz.ipAddress, ptz.port), 2000);
			OutputStream out = socket.getOutputStream();
			out.write(command);
			out.flush();
			return true;
		} catch (Exception e) {
			Shared.println(this.camera.getIdentifier(), e);
			return false;
		}
	}
}
