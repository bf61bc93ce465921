/*
 * Controls a Bosch PTZ camera with frames built by BoschProtocolConstructor, addressed with the
 * PTZ address from the device information. It sends them through Shared.moxaTcpSocket, a static
 * socket object used by every instance, and passes the camera's device information with each
 * frame. The instance keeps no connection state of its own beyond the camera. Signed x, y and z
 * become a direction code, a zoom code and a speed, and each move carries either pan/tilt or zoom.
 * Presets are set by identifier and recalled by name through the camera configuration. stopMove
 * sends three stops and returns true whatever they report.
 */
package art.servers.cameraserver.ptz;

import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraConfiguration;
import art.library.model.devices.cctv.camera.CameraInformation;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationPreset;
import art.servers.ServerException;
import art.servers.cameraserver.Shared;
import art.servers.cameraserver.ptz.protocols.BoschProtocolConstructor;

public class PtzProtocolBoschMoxa extends PtzProtocol {

	// Platform

	public PtzProtocolBoschMoxa(Camera camera) {
		super(camera);
	}

	// Operacion

	@Override
	public boolean continousMove(int x, int y, int z) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();

		int movement = getMovement(x, y);
		int zoom = getZoom(z);
		int speed = getSpeed(x, y);

		// A non-zero z sends only the zoom frame, so (1, 1, 1) zooms in and neither pans nor
		// tilts.
		if (z == 0) {
			byte[] command = BoschProtocolConstructor.startMovement(information.ptz.address, movement, speed);
			return Shared.moxaTcpSocket.sendCommand(camera.getDeviceInformation(), command);
		} else {
			byte[] command = BoschProtocolConstructor.startZoom(information.ptz.address, zoom);
			return Shared.moxaTcpSocket.sendCommand(camera.getDeviceInformation(), command);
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
		// Results from the shared socket are dropped, and an exception ends the sequence before
		// the remaining stops are sent.
		this.stopPanTilt();
		this.stopZoom();
		this.stopFocus();
		return true;
	}

	@Override
	public boolean addPreset(String presetName, int presetIdentifier) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		// Only presetIdentifier reaches the frame; the name is ignored.
		byte[] command = BoschProtocolConstructor.setPreset(information.ptz.address, presetIdentifier);
		return Shared.moxaTcpSocket.sendCommand(camera.getDeviceInformation(), command);
	}

	@Override
	public boolean gotoPreset(String presetName) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();

		CameraConfiguration configuration = camera.getDeviceConfiguration();
		CameraConfigurationPreset cameraPreset = configuration.getPreset(presetName);
		// A missing preset throws before any frame goes to the shared socket.
		if (cameraPreset == null) {
			throw new ServerException("Preset does not exist in camera");
		}

		byte[] command = BoschProtocolConstructor.gotoPreset(information.ptz.address, cameraPreset.identifier);
		return Shared.moxaTcpSocket.sendCommand(camera.getDeviceInformation(), command);
	}

	@Override
	public boolean startFocus(int focus) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();

		int focusMovement = 0;
		// A negative focus gives 1; anything else gives 0.
		if (focus < 0) {
			focusMovement = 1;
		}

		byte[] command = BoschProtocolConstructor.startFocus(information.ptz.address, focusMovement);
		return Shared.moxaTcpSocket.sendCommand(camera.getDeviceInformation(), command);
	}

	public boolean stopFocus() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();

		byte[] command = BoschProtocolConstructor.stopFocus(information.ptz.address);
		return Shared.moxaTcpSocket.sendCommand(camera.getDeviceInformation(), command);
	}

	// Privado

	private void stopPanTilt() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		byte[] command = BoschProtocolConstructor.stopMovement(information.ptz.address);
		Shared.moxaTcpSocket.sendCommand(camera.getDeviceInformation(), command);
	}

	private void stopZoom() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		byte[] command = BoschProtocolConstructor.stopZoom(information.ptz.address);
		Shared.moxaTcpSocket.sendCommand(camera.getDeviceInformation(), command);
	}

	private int getMovement(int x, int y) {
		int movement = BoschProtocolConstructor.STOP;
		// x decides first, and y is consulted only when x is 0. So (0, 3) gives UP and (2, 3)
		// gives RIGHT.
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
		// When y is non-zero its magnitude wins, so (2, 3) moves RIGHT at speed 3, while (-2, 0)
		// gives speed 2.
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
