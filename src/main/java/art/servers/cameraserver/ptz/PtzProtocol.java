/*
 * Defines the PTZ operations for one camera and a default for each. getPosition and the move,
 * stop, add and goto preset, add tour, home, reboot and focus operations throw ServerException
 * "Not supported". removePreset and removeTour return true without contacting the device. Device
 * subclasses override the operations their hardware handles and inherit the rest, so a caller must
 * expect ServerException from any operation a subclass leaves alone.
 */
package art.servers.cameraserver.ptz;

import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.status.CameraStatusPosition;
import art.servers.ServerException;

public class PtzProtocol {

	// Model

	protected Camera camera = null;

	// Platform

	public PtzProtocol(Camera camera) {
		this.camera = camera;
	}

	// Operacion

	public CameraStatusPosition getPosition() throws ServerException, Exception {
		throw new ServerException("Not supported");
	}

	public boolean continousMove(int x, int y, int z) throws ServerException, Exception {
		throw new ServerException("Not supported");
	}

	public boolean absoluteMove(int x, int y, int z, int speed) throws ServerException, Exception {
		throw new ServerException("Not supported");
	}

	public boolean relativeMove(int x, int y, int z, int speed) throws ServerException, Exception {
		throw new ServerException("Not supported");
	}

	public boolean stopMove() throws ServerException, Exception {
		throw new ServerException("Not supported");
	}

	public boolean addPreset(String presetName, int presetIdentifier) throws ServerException, Exception {
		throw new ServerException("Not supported");
	}

	/**
	 * Returns true with nothing sent, so a subclass that does not override this reports a
	 * successful removal.
	 */
	public boolean removePreset(String presetName) throws ServerException, Exception {
		return true;
	}

	public boolean gotoPreset(String presetName) throws ServerException, Exception {
		throw new ServerException("Not supported");
	}

	public boolean addTour(String tourName, String[] presets, String[] times) throws ServerException, Exception {
		throw new ServerException("Not supported");
	}

	/**
	 * Success is reported with no device action, as in removePreset.
	 */
	public boolean removeTour(String tourName) throws ServerException, Exception {
		return true;
	}

	public boolean setHomePosition() throws ServerException, Exception {
		throw new ServerException("Not supported");
	}

	public String reboot() throws ServerException, Exception {
		throw new ServerException("Not supported");
	}

	public boolean startFocus(int focus) throws ServerException, Exception {
		throw new ServerException("Not supported");
	}

}
