/*
 * Drives an Axis camera through an Axis client object that is built lazily and then reused. Every
 * operation first passes the camera's device information to createAxis, which creates the client
 * only while none exists. It then forwards the request to the client and returns its result.
 * Absolute and relative moves become continuous moves and ignore the speed argument. stopMove
 * sends a zero focus and then a zero pan, tilt and zoom move. reboot turns the client's boolean
 * into an empty string or "Error".
 */
package art.servers.cameraserver.ptz;

import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraInformation;
import art.library.utils.licence.Licence;
import art.servers.ServerException;
import art.servers.cameraserver.ptz.axis.Axis;

public class PtzProtocolAxis extends PtzProtocol {

	// Model

	private Axis axis = null;

	// Platform

	public PtzProtocolAxis(Camera camera) {
		super(camera);
	}

	// Operacion

	@Override
	public boolean continousMove(int x, int y, int z) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		createAxis(information);

		int panspeed = x;
		int tiltspeed = y;
		int zoomspeed = z;

		// Pan/tilt is sent first. Because the zoom call sits on the left of the &&, the zoom
		// request is sent even when the move failed. The result is true only if both succeed.
		boolean result = this.axis.move(panspeed, tiltspeed);
		result = this.axis.zoom(zoomspeed) && result;

		return result;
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
		// A failing focus stop is ignored so that the zero move below is still sent.
		try {
			this.stopFocus();
		} catch (Exception e) {
		}

		boolean result = this.continousMove(0, 0, 0);
		return result;
	}

	@Override
	public boolean addPreset(String presetName, int presetIdentifier) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		createAxis(information);

		// presetIdentifier is not used; the client receives only the name.
		return this.axis.addPreset(presetName);
	}

	/**
	 * The preset is addressed by name.
	 */
	@Override
	public boolean removePreset(String presetName) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		createAxis(information);

		return this.axis.removePreset(presetName);
	}

	@Override
	public boolean gotoPreset(String presetName) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		createAxis(information);

		return this.axis.gotoPreset(presetName);
	}

	@Override
	public String reboot() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		createAxis(information);

		// An empty string means success, and any false from the client becomes "Error".
		boolean result = this.axis.reboot();
		if (result) {
			return "";
		} else {
			return "Error";
		}
	}

	@Override
	public boolean startFocus(int focus) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		createAxis(information);

		return this.axis.focus(focus);
	}

	public boolean stopFocus() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		createAxis(information);

		// Focus value 0 acts as the stop, and stopMove relies on it.
		return this.axis.focus(0);
	}

	// Privado

	private void createAxis(CameraInformation information) throws Exception {
		if (axis == null) {
			String user = information.connection.user;
			String password = information.connection.password;

			// A user or password that Licence.decrypt cannot handle is used as stored, so both
			// encrypted and plain values reach the client.
			try {
				user = Licence.decrypt(information.connection.user);
			} catch (Exception e) {
				user = information.connection.user;
			}

			try {
				password = Licence.decrypt(information.connection.password);
			} catch (Exception e) {
				password = information.connection.password;
			}

			this.axis = new Axis(information.connection.address, user, password);
		}
	}

}
