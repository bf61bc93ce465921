package art.servers.cameraserver.model;

import art.library.model.devices.Device;
import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraConfiguration;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationPreset;
import art.library.model.devices.cctv.camera.status.CameraStatusPosition;

import java.util.List;

import org.onvif.ver10.schema.PTZVector;

/**
 * The camera server's model: cameras, with the presets stored in it.
 */
public class Model extends art.servers.model.Model {

	public Model(List<? extends Device> ldevice, List<? extends Device> ldeviceExternal) {
		super(ldevice, ldeviceExternal);
	}

	/**
	 * Stores an ONVIF position (pan and tilt -1..1, zoom 0..1) in the degrees and percent that
	 * ControllerCameraOnvif.getPosition gives and gotoPreset hands to absoluteMove.
	 */
	public void addPreset(Camera camera, String name, PTZVector position) {
		addPreset(camera, name, position.getPanTilt().getX() * 180 + 180, position.getPanTilt().getY() * -90, position.getZoom().getX() * 100);
	}

	public void addPreset(Camera camera, String name, CameraStatusPosition position) {
		addPreset(camera, name, position.pan, position.tilt, position.zoom);
	}

	/** Adds the preset, or moves it when one of that name exists. */
	private synchronized void addPreset(Camera camera, String name, float x, float y, float z) {
		Camera cameraclone = (Camera) cloneDevice(camera);
		CameraConfiguration configuration = cameraclone.getDeviceConfiguration();
		CameraConfigurationPreset preset = configuration.getPreset(name);
		if (preset == null) {
			preset = configuration.createPreset(name);
			configuration.lpreset.add(preset);
		}
		preset.x = x;
		preset.y = y;
		preset.z = z;
		updateDevice(camera, cameraclone);
	}
}
