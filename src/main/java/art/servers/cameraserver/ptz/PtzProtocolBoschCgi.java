/*
 * Controls a Bosch camera through a Bosch client library object that is created and initialised in
 * the constructor, and sends every command to that client's first PTZ unit, ptzs[0]. Signed x, y
 * and z are reduced to this class's direction and zoom codes and a speed. The enviar methods
 * translate those codes into client calls; on a client exception they log it against the camera
 * identifier and return false. A move carries either pan/tilt or zoom, never both. Presets are set
 * by the identifier argument and recalled by name through the camera configuration. Focus
 * operations send nothing and report success, and absolute and relative moves ignore their speed.
 */
package art.servers.cameraserver.ptz;

import aluvisa.library.bosch.protocolo.Bosch;

import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraConfiguration;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationPreset;
import art.servers.ServerException;
import art.servers.cameraserver.Shared;

public class PtzProtocolBoschCgi extends PtzProtocol {

	/**
	 * Public and assigned once in the constructor; all commands go to its ptzs[0].
	 */
	public Bosch boschMovimiento = null;

	/**
	 * Direction codes produced by getMovement and read by enviarMovimientoBosch. _stop also serves
	 * as the zoom stop code for enviarZoomBosch.
	 */
	public static final int _stop = -1;
	public static final int _arriba = 0;
	public static final int _abajo = 1;
	public static final int _derecha = 2;
	public static final int _izquierda = 3;

	/**
	 * These reuse the values 0 and 1 of _arriba and _abajo, so a code means zoom or direction only
	 * according to the enviar method that receives it.
	 */
	public static final int _acercar = 0;
	public static final int _alejar = 1;

	// Platform

	public PtzProtocolBoschCgi(Camera camera) {
		super(camera);
		// The client gets the connection address and empty credentials. Initialisation errors are
		// logged, and later commands then fail inside the send helpers, which report false.
		this.boschMovimiento = new Bosch(camera.getDeviceInformation().connection.address, "", "");
		try {
			boschMovimiento.inicializar(1);
		} catch (Exception e) {
			Shared.println(camera.getIdentifier(), e);
		}
	}

	// Operacion

	@Override
	public boolean continousMove(int x, int y, int z) throws ServerException, Exception {
		int movement = getMovement(x, y);
		int zoom = getZoom(z);
		int speed = getSpeed(x, y);

		boolean result;
		// Any non-zero z sends only a zoom and drops x and y, so (2, 0, -1) zooms out without
		// panning.
		if (z == 0) {
			result = enviarMovimientoBosch(movement, speed);
		} else {
			result = enviarZoomBosch(zoom);
		}

		// False when the client failed to send the command.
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

		// The non-short-circuit &= makes the zoom stop run even when the pan/tilt stop failed.
		// Both stops call ptzs[0].stop(), and the focus result is ignored.
		boolean result = this.stopPanTilt();
		result &= this.stopZoom();
		this.stopFocus();
		return result;
	}

	@Override
	public boolean addPreset(String presetName, int presetIdentifier) throws ServerException, Exception {
		// presetName is unused; only the numeric identifier reaches the camera.
		return enviarSetPresetBosch(presetIdentifier);
	}

	@Override
	public boolean gotoPreset(String presetName) throws ServerException, Exception {
		CameraConfiguration configuration = camera.getDeviceConfiguration();
		CameraConfigurationPreset cameraPreset = configuration.getPreset(presetName);
		if (cameraPreset == null) {
			throw new ServerException("Preset does not exist in camera");
		}

		return enviarGotoPresetBosch(cameraPreset.identifier);
	}

	@Override
	public boolean startFocus(int focus) throws ServerException, Exception {

		// No focus command is sent, and true is returned for any value.
		return true;
	}

	public boolean stopFocus() throws ServerException, Exception {

		return true;
	}

	// Privado

	private boolean stopPanTilt() throws ServerException, Exception {

		// The speed -1 is never used, because the stop code calls stop() without a speed.
		return enviarMovimientoBosch(_stop, -1);
	}

	private boolean stopZoom() throws ServerException, Exception {
		return enviarZoomBosch(_stop);
	}

	private int getMovement(int x, int y) {
		int movement = _stop;
		// Horizontal direction wins because y is checked only when x is 0, so (-4, 1) gives
		// _izquierda.
		if (x > 0) {
			movement = _derecha;
		} else {
			if (x < 0) {
				movement = _izquierda;
			}
		}
		if (movement == _stop) {
			if (y > 0) {
				movement = _arriba;
			} else {
				if (y < 0) {
					movement = _abajo;
				}
			}
		}

		return movement;
	}

	private int getZoom(int z) {
		int zoom = _stop;

		if (z > 0) {
			zoom = _acercar;

		} else {
			if (z < 0) {
				zoom = _alejar;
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
		// A non-zero y replaces the x magnitude, so (-4, 1) moves left at speed 1.
		if (y > 0) {
			speed = y;
		} else {
			if (y < 0) {
				speed = -y;
			}
		}

		return speed;
	}

	/**
	 * Codes other than _acercar, _alejar and _stop send nothing. Client exceptions are logged and
	 * give false.
	 */
	public boolean enviarZoomBosch(int zoom) {
		try {
			if (zoom == _acercar) {
				// Zoom speed is fixed at 4; the magnitude of z only chooses the direction.
				this.boschMovimiento.ptzs[0].zoomIn(4);
			}
			if (zoom == _alejar) {
				this.boschMovimiento.ptzs[0].zoomOut(4);
			}
			if (zoom == _stop) {
				this.boschMovimiento.ptzs[0].stop();
			}
		} catch (Exception xException) {
			Shared.println(camera.getIdentifier(), xException);
			return false;
		}
		return true;
	}

	/**
	 * The speed is passed through unchanged. Codes outside the five constants send nothing.
	 * Client exceptions are logged and give false.
	 */
	public boolean enviarMovimientoBosch(int movimiento, int velocidad) {
		try {
			// -1 stop
			// 0 arriba
			// 1 abajo
			// 2 derecha
			// 3 izquierda
			if (movimiento == _arriba) {
				this.boschMovimiento.ptzs[0].arriba(velocidad);
			}
			if (movimiento == _abajo) {
				this.boschMovimiento.ptzs[0].abajo(velocidad);
			}
			if (movimiento == _derecha) {
				this.boschMovimiento.ptzs[0].derecha(velocidad);
			}
			if (movimiento == _izquierda) {
				this.boschMovimiento.ptzs[0].izquierda(velocidad);
			}
			if (movimiento == _stop) {
				this.boschMovimiento.ptzs[0].stop();
			}

		} catch (Exception xException) {
			Shared.println(camera.getIdentifier(), xException);
			return false;
		}
		return true;
	}

	/**
	 * Errors are logged and give false, so addPreset reports false when the camera rejected the
	 * preset.
	 */
	public boolean enviarSetPresetBosch(int preset) {
		try {
			this.boschMovimiento.ptzs[0].setPreset(preset);
		} catch (Exception xException) {
			Shared.println(camera.getIdentifier(), xException);
			return false;
		}
		return true;
	}

	/**
	 * Errors are logged and give false. The preset call receives the identifier that gotoPreset
	 * looked up by name.
	 */
	public boolean enviarGotoPresetBosch(int preset) {
		try {
			this.boschMovimiento.ptzs[0].preset(preset);
		} catch (Exception xException) {
			Shared.println(camera.getIdentifier(), xException);
			return false;
		}
		return true;
	}

}
