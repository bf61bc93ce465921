/*
 * Controls a Bosch dome camera by sending binary frames over a TcpSocket that each instance
 * creates from the camera. BoschDomoProtocolConstructor builds the frames, addressed with the PTZ
 * address from the device information. Signed x, y and z are reduced to a direction code, a zoom
 * code and a speed, and a move carries either pan/tilt or zoom, never both. Presets are stored
 * under the identifier passed in and recalled by name through the camera configuration, which
 * supplies the identifier. stopMove sends pan/tilt, zoom and focus stops in that order and returns
 * true whatever the socket reports. Absolute and relative moves ignore their speed.
 */
package art.servers.cameraserver.ptz;

import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraConfiguration;
import art.library.model.devices.cctv.camera.CameraInformation;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationPreset;
import art.servers.ServerException;
import art.servers.cameraserver.ptz.protocols.BoschDomoProtocolConstructor;
import art.servers.cameraserver.ptz.tcp.TcpSocket;

public class PtzProtocolBoschDomo extends PtzProtocol {

	// Model

	private TcpSocket tcpSocket = null;

	// Platform

	public PtzProtocolBoschDomo(Camera camera) {
		super(camera);
		this.tcpSocket = new TcpSocket(camera);
	}

	// Operacion

	@Override
	public boolean continousMove(int x, int y, int z) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();

		// Movement, zoom and speed are all computed up front, though each branch below uses only
		// part of them.
		int movement = getMovement(x, y);
		int zoom = getZoom(z);
		int speed = getSpeed(x, y);

		// A non-zero z sends only the zoom frame, so (0, 4, -2) zooms out and does not tilt. A z
		// of 0 sends a move frame, which is STOP at speed 0 when x and y are also 0.
		if (z == 0) {
			byte[] command = BoschDomoProtocolConstructor.startMovement(information.ptz.address, movement, speed);
			return this.tcpSocket.sendCommand(command);
		} else {
			byte[] command = BoschDomoProtocolConstructor.startZoom(information.ptz.address, zoom);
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
		// Socket results are ignored, but an exception from an earlier stop prevents the later
		// ones from being sent.
		this.stopPanTilt();
		this.stopZoom();
		this.stopFocus();
		return true;
	}

	@Override
	public boolean addPreset(String presetName, int presetIdentifier) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		// presetName plays no part; only presetIdentifier goes into the frame.
		byte[] command = BoschDomoProtocolConstructor.setPreset(information.ptz.address, presetIdentifier);
		return this.tcpSocket.sendCommand(command);
	}

	@Override
	public boolean gotoPreset(String presetName) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();

		CameraConfiguration configuration = camera.getDeviceConfiguration();
		CameraConfigurationPreset cameraPreset = configuration.getPreset(presetName);
		// Unknown names fail with ServerException, and nothing is sent.
		if (cameraPreset == null) {
			throw new ServerException("Preset does not exist in camera");
		}

		byte[] command = BoschDomoProtocolConstructor.gotoPreset(information.ptz.address, cameraPreset.identifier);
		return this.tcpSocket.sendCommand(command);
	}

	@Override
	public boolean startFocus(int focus) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();

		int focusMovement = 0;
		// Zero and positive focus values both map to code 0; only negative values give 1.
		if (focus < 0) {
			focusMovement = 1;
		}

		byte[] command = BoschDomoProtocolConstructor.startFocus(information.ptz.address, focusMovement);
		return this.tcpSocket.sendCommand(command);
	}

	public boolean stopFocus() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();

		byte[] command = BoschDomoProtocolConstructor.stopFocus(information.ptz.address);
		return this.tcpSocket.sendCommand(command);
	}

	// Privado

	private void stopPanTilt() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		byte[] command = BoschDomoProtocolConstructor.stopMovement(information.ptz.address);
		this.tcpSocket.sendCommand(command);
	}

	private void stopZoom() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		byte[] command = BoschDomoProtocolConstructor.stopZoom(information.ptz.address);
		this.tcpSocket.sendCommand(command);
	}

	private int getMovement(int x, int y) {
		int movement = BoschDomoProtocolConstructor.STOP;
		// x takes precedence, and y decides only when x is 0, so (-1, 5) gives LEFT.
		if (x > 0) {
			movement = BoschDomoProtocolConstructor.RIGHT;
		} else {
			if (x < 0) {
				movement = BoschDomoProtocolConstructor.LEFT;
			}
		}
		if (movement == BoschDomoProtocolConstructor.STOP) {
			if (y > 0) {
				movement = BoschDomoProtocolConstructor.UP;
			} else {
				if (y < 0) {
					movement = BoschDomoProtocolConstructor.DOWN;
				}
			}
		}

		return movement;
	}

	private int getZoom(int z) {
		int zoom = BoschDomoProtocolConstructor.STOP;

		if (z > 0) {
			zoom = BoschDomoProtocolConstructor.ZOOM_IN;

		} else {
			if (z < 0) {
				zoom = BoschDomoProtocolConstructor.ZOOM_OUT;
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
		// A non-zero y overrides x, so (-1, 5) moves LEFT at speed 5 and (-1, 0) at speed 1.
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
