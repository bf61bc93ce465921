/*
 * Tests the Model that holds cameras by identifier. A clone taken through cloneDevice and passed
 * back to updateDevice must write its values into the held Camera without staying tied to the
 * clone. addPreset must either append a new preset or overwrite the position of one with the same
 * name.
 */
package art.servers.cameraserver.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationPreset;
import art.library.model.devices.cctv.camera.status.CameraStatusPosition;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.onvif.ver10.schema.PTZVector;
import org.onvif.ver10.schema.Vector1D;
import org.onvif.ver10.schema.Vector2D;

/**
 * The model that the controllers hold their camera through: updates land in the device object
 * itself, and presets are stored in the degrees that gotoPreset hands to absoluteMove.
 */
public class ModelTest {

	/**
	 * One camera, cctv-1, holding a single preset with identifier 3 named gate at position 0, 0,
	 * 0.
	 */
	private static Camera camera() {
		Camera camera = new Camera();
		camera.information.identifier = "cctv-1";
		camera.information.protocol = "ONVIF";
		CameraConfigurationPreset gate = new CameraConfigurationPreset();
		gate.identifier = 3;
		gate.name = "gate";
		camera.configuration.lpreset.add(gate);
		return camera;
	}

	private static List<String> presets(Camera camera) {
		List<String> presets = new ArrayList<>();
		// Renders each preset as "identifier name x y z", e.g. "3 gate 90.0 0.0 0.0", so a whole
		// list compares in one assertion.
		for (CameraConfigurationPreset p : camera.getDeviceConfiguration().lpreset) presets.add(p.identifier + " " + p.name + " " + p.x + " " + p.y + " " + p.z);
		return presets;
	}

	@Test
	public void updateDeviceCopiesTheCloneIntoTheDevice() {
		Camera camera = camera();
		Model model = new Model(List.of(camera), List.of());
		Camera clone = (Camera) model.cloneDevice("cctv-1");
		clone.configuration.lpreset.get(0).x = 90;
		clone.setAlarm("alarm_offline", true);
		model.updateDevice(camera, clone);
		assertEquals(List.of("3 gate 90.0 0.0 0.0"), presets((Camera) model.getDevice("cctv-1")));
		assertEquals(7, camera.getStatus());
		// Changing the clone after updateDevice must leave the camera's preset and status as they
		// were, so the update copies values rather than sharing the clone's objects.
		clone.configuration.lpreset.get(0).x = 10;
		clone.setAlarm("alarm_offline", false);
		assertEquals(List.of("3 gate 90.0 0.0 0.0"), presets(camera));
		assertEquals(7, camera.getStatus());
	}

	@Test
	public void addPresetStoresDegreesAndMovesAnExistingPreset() {
		Camera camera = camera();
		Model model = new Model(List.of(camera), List.of());
		// ONVIF pan -0.5, tilt 0.5, zoom 0.25 is what getPosition reads as 90, -45, 25.
		model.addPreset(camera, "north", new PTZVector(new Vector2D(-0.5f, 0.5f), new Vector1D(0.25f)));
		CameraStatusPosition position = new CameraStatusPosition();
		position.pan = 10;
		position.tilt = 20;
		position.zoom = 30;
		// A second addPreset under the existing name gate replaces its position but keeps
		// identifier 3, while north was appended with identifier 4, one above gate's.
		model.addPreset(camera, "gate", position);
		assertEquals(List.of("3 gate 10.0 20.0 30.0", "4 north 90.0 -45.0 25.0"), presets(camera));
	}
}
