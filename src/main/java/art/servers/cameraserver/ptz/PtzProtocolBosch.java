/*
 * Controls a Bosch PTZ camera by sending binary frames over a TcpSocket that each instance creates
 * from the camera. BoschProtocolConstructor builds the frames, addressed with the PTZ address from
 * the device information. Signed x, y and z are reduced to a direction code, a zoom code and a
 * speed, and a move carries either pan/tilt or zoom, never both. Presets are set by the numeric
 * identifier supplied and recalled by name through the camera configuration, which maps the name
 * to an identifier. stopMove sends pan/tilt, zoom and focus stops in turn and returns true
 * regardless of what the socket reports.
 */
package art.servers.cameraserver.ptz;

import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraConfiguration;
import art.library.model.devices.cctv.camera.CameraInformation;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationPreset;
import art.servers.ServerException;
import art.servers.cameraserver.ptz.protocols.BoschProtocolConstructor;
import art.servers.cameraserver.ptz.tcp.TcpSocket;

public class PtzProtocolBosch extends PtzProtocol {

	// Model

	private TcpSocket tcpSocket = null;

	// Platform

	public PtzProtocolBosch(Camera camera) {
		super(camera);
		this.tcpSocket = new TcpSocket(camera);
	}

	// Operacion

	@Override
	public boolean continousMove(int x, int y, int z) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();

		// All three values are derived before the branch, but the zoom path uses only zoom and the
		// move path only movement and speed.
		int movement = getMovement(x, y);
		int zoom = getZoom(z);
		int speed = getSpeed(x, y);

		// Any non-zero z sends only a zoom frame and drops x and y, so (5, 0, 3) zooms in without
		// panning. A z of 0 sends a move frame, which for (0, 0, 0) carries STOP at speed 0.
		if (z == 0) {
			byte[] command = BoschProtocolConstructor.startMovement(information.ptz.address, movement, speed);
			return this.tcpSocket.sendCommand(command);
		} else {
			byte[] command = BoschProtocolConstructor.startZoom(information.ptz.address, zoom);
			return this.tcpSocket.sendCommand(command);
		}
	}

	@Override
	public boolean absoluteMove(int x, int y, int z, int speed) throws ServerException, Exception {
		return this.continousMove(x, y, z);
	}

	@Override
	public boolean relativeMove(int x, int y, int z, int speed) throws ServerException, Exception {
		return this.continousMove(x, y, z);
	}

	@Override
	public boolean stopMove() throws ServerException, Exception {
		// Send results are discarded. An exception from one stop ends the sequence, so the later
		// stops are not sent.
		this.stopPanTilt();
		this.stopZoom();
		this.stopFocus();
		return true;
	}

	@Override
	public boolean addPreset(String presetName, int presetIdentifier) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		// The preset name is not used; the frame holds only presetIdentifier.
		byte[] command = BoschProtocolConstructor.setPreset(information.ptz.address, presetIdentifier);
		return this.tcpSocket.sendCommand(command);
	}

	@Override
	public boolean gotoPreset(String presetName) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();

		CameraConfiguration configuration = camera.getDeviceConfiguration();
		CameraConfigurationPreset cameraPreset = configuration.getPreset(presetName);
		// An unknown name is rejected before any frame is sent.
		if (cameraPreset == null) {
			throw new ServerException("Preset does not exist in camera");
		}

		byte[] command = BoschProtocolConstructor.gotoPreset(information.ptz.address, cameraPreset.identifier);
		return this.tcpSocket.sendCommand(command);
	}

	@Override
	public boolean startFocus(int focus) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();

		int focusMovement = 0;
		// Only a negative focus selects code 1; zero and positive values both give code 0.
		if (focus < 0) {
			focusMovement = 1;
		}

		byte[] command = BoschProtocolConstructor.startFocus(information.ptz.address, focusMovement);
		return this.tcpSocket.sendCommand(command);
	}

	public boolean stopFocus() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();

		byte[] command = BoschProtocolConstructor.stopFocus(information.ptz.address);
		return this.tcpSocket.sendCommand(command);
	}

	// Privado

	private void stopPanTilt() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		byte[] command = BoschProtocolConstructor.stopMovement(information.ptz.address);
		this.tcpSocket.sendCommand(command);
	}

	private void stopZoom() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		byte[] command = BoschProtocolConstructor.stopZoom(information.ptz.address);
		this.tcpSocket.sendCommand(command);
	}

	private int getMovement(int x, int y) {
		int movement = BoschProtocolConstructor.STOP;
		// Horizontal direction wins because y is looked at only when x is 0. So (3, -2) gives
		// RIGHT and (0, -2) gives DOWN.
		if (x > 0) {
			movement = BoschProtocolConstructor.RIGHT;
		} else {
			if (x < 0) {
				movement = BoschProtocolConstructor.LEFT;
			}
		}
		if (movement == BoschProtocolConstructor.STOP) {
			if (y > 0) {
				movement = BoschProtocolConstructor.UP;
			} else {
				if (y < 0) {
					movement = BoschProtocolConstructor.DOWN;
				}
			}
		}

		return movement;
	}

	private int getZoom(int z) {
		int zoom = BoschProtocolConstructor.STOP;

		if (z > 0) {
			zoom = BoschProtocolConstructor.ZOOM_IN;

		} else {
			if (z < 0) {
				zoom = BoschProtocolConstructor.ZOOM_OUT;
			}
		}

		return zoom;
	}

	private int getSpeed(int x, int y) {
		int speed = 0;
		if (x > 0) {
			speed = x;
		} else {
			if (x < 0) {
				speed = -x;
			}
		}
		// A non-zero y overrides the x magnitude even when x set the direction. So (3, -2) moves
		// RIGHT at speed 2, and (0, 0) gives 0.
		if (y > 0) {
			speed = y;
		} else {
			if (y < 0) {
				speed = -y;
			}
		}

		return speed;
	}
}
