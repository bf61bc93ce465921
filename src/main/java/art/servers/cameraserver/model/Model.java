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
	 * Stores an ONVIF position (pan and tilt -1..1, zoom 0..1) in the degrees and percent that the
	 * camera's controller reads from it in getPosition and gotoPreset hands to absoluteMove: x*360
	 * and y*90 for ONVIF UNICON, ONVIF BOSCH and ONVIF AVENTURA, x*180+180 and y*-90 otherwise.
	 */
	public void addPreset(Camera camera, String name, PTZVector position) {
		float x = position.getPanTilt().getX(), y = position.getPanTilt().getY(), z = position.getZoom().getX() * 100;
		String protocol = camera.getDeviceInformation().protocol;
		if (protocol.equalsIgnoreCase("ONVIF UNICON") || protocol.equalsIgnoreCase("ONVIF BOSCH") || protocol.equalsIgnoreCase("ONVIF AVENTURA")) {
			addPreset(camera, name, x * 360, y * 90, z);
		} else {
			addPreset(camera, name, x * 180 + 180, y * -90, z);
		}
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
