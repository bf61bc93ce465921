/*
 * Runs one polling thread per camera that marks the camera online, refreshes transcoder status
 * each cycle, and passes PTZ, preset and tour requests to the ptzProtocol inherited from
 * ControllerCamera. Status changes are made by cloning the device from Shared.model, editing the
 * clone's alarms and transcoder status, and passing both to Shared.model.updateDevice.
 * sendCommands splits one CameraCommands body into separate reset, preset, tour and transcoder
 * actions, records each one in the model, and then sets updateNow so the polling wait ends early.
 * Tours are played by the inner ControllerTour thread, which is created by the first successful
 * connect and steps through the tour's presets. Manual moves call stopTour to end a tour.
 */
package art.servers.cameraserver.controller;

import art.library.interop.InteropParameters;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.DeviceActionResult;
import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraCommands;
import art.library.model.devices.cctv.camera.CameraConfiguration;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationPreset;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationTour;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationTourPreset;
import art.servers.ServerException;
import art.servers.cameraserver.Shared;

import java.util.ArrayList;
import java.util.List;

public class ControllerCameraDefault extends ControllerCamera {
	/**
	 * Built once in the constructor from the localized "Controller camera" label and the camera
	 * name. It is used as the thread name and as the prefix of the polling loop's log lines.
	 */
	private String name = null;
	/**
	 * Set true only at the end of a connect that raised no exception, and cleared by disconnect.
	 * Every move, preset and tour method reads it through isConnected and refuses with "Camera out
	 * of line" while it is false.
	 */
	private boolean connected = false;
	/**
	 * Makes the first connect write and log the online state, or the first failed connect log
	 * "Camera offline", even when alarm_offline did not change. Either path clears it, so it takes
	 * effect once per controller.
	 */
	private boolean firsttime = true;
	/**
	 * Raised by sendCommands and checked every 50 ms by run, so a command shortens the current
	 * polling wait instead of waiting the full interval.
	 */
	private boolean updateNow = false;
	/**
	 * Stays null until a connect succeeds and is then kept for the controller's life. startTour
	 * throws while it is still null.
	 */
	public ControllerTour controllerTour = null;
	
	public ControllerCameraDefault(Camera camera) {
		super(camera);
		name = Shared.getMessage("Controller camera") + " " + camera.information.name;
		setName(name);
	}
	
	public void run() {
		Shared.traceInformation(name, "Starting");
		// The loop repeats this call every cycle. It returns at once while connected, so a
		// reconnect is tried once per polling period, and only after disconnect has cleared the
		// flag.
		connect();
		while (!isInterrupted() && !exit) {
			long startTimestamp = System.currentTimeMillis();
			connect();
			heartbeat();
			try {
				// If the system clock moved backwards since startTimestamp was taken, restarting
				// from now keeps the wait at one polling period instead of stretching it by the
				// size of the jump.
				if (startTimestamp > System.currentTimeMillis()) startTimestamp = System.currentTimeMillis();
				// polling is in seconds. With polling 10 the loop waits until 10,000 ms after the
				// cycle began, checking every 50 ms.
				long stopTimestamp = startTimestamp + device.getDeviceInformation().polling * 1000;
				while (System.currentTimeMillis() < stopTimestamp && !exit) {
					try {
						if (updateNow) {
							updateNow = false;
							// Moving the deadline 5,000 ms into the past ends the wait at the next
							// check, so a new connect and heartbeat cycle starts within about 50
							// ms of a command.
							stopTimestamp = System.currentTimeMillis() - 5000;
						}
						sleep(50);
					} catch (Exception E) {}
				}
			} catch (Exception exception) {}
			try {
				// A removed device is only reported; the loop keeps running until interrupted or
				// until exit is set.
				if (!Shared.model.existsDevice(device.getIdentifier())) {
					String message = Shared.getMessage("The device no longer exists");
					Shared.println(name, message);
				}
			} catch (Exception exception) {}
		}
		Shared.traceInformation(name, "Finishing");
	}
	
	/**
	 * Deserializes the body-content parameter into one CameraCommands and runs each requested part
	 * as its own action in a fixed order: reset, preset, tour, then transcoders. Each part gets a
	 * fresh CameraCommands holding only its own field, so the recorded action shows just that
	 * part. A body with nothing set returns an empty array.
	 */
	@Override
	public DeviceAction[] sendCommands(InteropParameters parameters) throws SerializationException {
		try {
			List<DeviceAction> result = new ArrayList<DeviceAction>();
			CameraCommands cameraCommands = (CameraCommands)Serialization.deserialize(CameraCommands.class, (String)parameters.getParameterValue("body-content"));
			// Reset runs only for the value 1; any other value is ignored.
			if (cameraCommands.reset == 1) {
				CameraCommands command = new CameraCommands();
				command.reset = cameraCommands.reset;
				result.add(reset(parameters, command));
			}
			if (cameraCommands.preset != null) {
				CameraCommands command = new CameraCommands();
				command.preset = cameraCommands.preset;
				result.add(preset(parameters, command));
			}
			if (cameraCommands.tour != null) {
				CameraCommands command = new CameraCommands();
				command.tour = cameraCommands.tour;
				result.add(tour(parameters, command));
			}
			// An empty transcoder list is skipped in the same way as a null one.
			if ((cameraCommands.ltranscoders != null) && (cameraCommands.ltranscoders.size() > 0)) {
				CameraCommands command = new CameraCommands();
				command.ltranscoders = cameraCommands.ltranscoders;
				result.add(transcodersSharing(parameters, command));
			}
			return result.toArray(new DeviceAction[result.size()]);
		} finally {
			// Placed in finally so the polling loop is woken even when deserialization throws and
			// the exception reaches the caller.
			updateNow = true;
		}
	}
	
	private DeviceAction reset(InteropParameters parameters, CameraCommands cameraCommand) {
		// Records a successful reboot as result code 1, or a failure as code 2 with the exception
		// message. The action is added to the model and returned in both cases, so a failure here
		// never stops the later parts of sendCommands.
		String language = (String)parameters.getParameterValue("language");
		DeviceAction action = new DeviceAction(device, parameters, cameraCommand);
		action.actionName = Shared.getMessage(language, "Reset");
		try {
			reboot();
			DeviceActionResult actionResult = new DeviceActionResult((byte)1);
			action.setResult(actionResult);
			Shared.model.addAction(action);
			return action;
		} catch (Exception exception) {
			DeviceActionResult actionResult = new DeviceActionResult((byte)2, exception.getMessage());
			action.setResult(actionResult);
			Shared.model.addAction(action);
			return action;
		}
	}
	
	private DeviceAction preset(InteropParameters parameters, CameraCommands cameraCommand) {
		// Uses the same recording pattern as reset. gotoPreset refuses when disconnected, when the
		// name is not a preset of the current configuration, or when there is no ptzProtocol; on
		// success it also ends any running tour.
		String language = (String)parameters.getParameterValue("language");
		DeviceAction action = new DeviceAction(device, parameters, cameraCommand);
		action.actionName = Shared.getMessage(language, "Select preset");
		try {
			gotoPreset(cameraCommand.preset);
			DeviceActionResult actionResult = new DeviceActionResult((byte)1);
			action.setResult(actionResult);
			Shared.model.addAction(action);
			return action;
		} catch (Exception exception) {
			DeviceActionResult actionResult = new DeviceActionResult((byte)2, exception.getMessage());
			action.setResult(actionResult);
			Shared.model.addAction(action);
			return action;
		}
	}

	private DeviceAction tour(InteropParameters parameters, CameraCommands cameraCommand) {
		// Uses the same recording pattern. gotoTour only hands the tour to ControllerTour, so code
		// 1 means the tour was assigned, not that the camera reached any preset.
		String language = (String)parameters.getParameterValue("language");
		DeviceAction action = new DeviceAction(device, parameters, cameraCommand);
		action.actionName = Shared.getMessage(language, "Select tour");
		try {
			gotoTour(cameraCommand.tour);
			DeviceActionResult actionResult = new DeviceActionResult((byte)1);
			action.setResult(actionResult);
			Shared.model.addAction(action);
			return action;
		} catch (Exception exception) {
			DeviceActionResult actionResult = new DeviceActionResult((byte)2, exception.getMessage());
			action.setResult(actionResult);
			Shared.model.addAction(action);
			return action;
		}
	}
	
	/* ---------------------- Métodos para controlar a câmera --------------------- */
	public void startTour(CameraConfigurationTour tour) throws ServerException {
		// Assigning the field is all that is needed; the tour thread picks it up on its next tick.
		// position and currentPreset keep their values, so a new tour resumes at the index after
		// the last one visited (wrapping to 0) and may first wait out the previous preset's dwell.
		if (controllerTour == null) throw new ServerException("Camera not initialised");
		controllerTour.tour = tour;
	}

	public void stopTour() throws ServerException {
		// Never throws, despite its signature. With the field null the tour thread keeps running
		// but only sleeps.
		if (controllerTour != null) controllerTour.tour = null;
	}

	private boolean isConnected() {
		try {		
			return connected;
		} catch (Exception E) {
			return false;
		}
	}

	private void connect() {
		// Returns at once when already connected. Any exception from the cloning, alarm handling
		// or thread start below goes to disconnect, which marks the camera offline.
		if (connected) return;
		try {
			Camera cameraclone = (Camera)Shared.model.cloneDevice(device);
			// A clone is edited and written back instead of the live device. All alarms are
			// cleared only when the camera was marked offline or on the very first call.
			if ((cameraclone.getAlarm("alarm_offline") > 0) || firsttime) {
				firsttime = false;
				cameraclone.getDeviceAlarms().clear();
				cameraclone.setAlarm("alarm_offline", false);
				String message = Shared.getMessage("Camera online");
				Shared.println(name, message);
			}
			// Transcoder status is set to 7 here, 8 in disconnect and 9 in heartbeat.
			updateTranscodersStatus(cameraclone, 7);
			updateDevice(device, cameraclone);
			connected = true;
			if (controllerTour == null) {
				// Created only once. disconnect never clears it, so the same tour thread survives
				// reconnects.
				controllerTour = new ControllerTour();
				controllerTour.start();
			}
		} catch (Exception exception) {
			disconnect(exception);
		}
	}

	private void disconnect(Exception exception) {
		try {
			Camera cameraclone = (Camera)Shared.model.cloneDevice(device);
			// Raises alarm_offline and writes the device only on the change from online, so
			// repeated failed attempts do not rewrite it.
			if (cameraclone.getAlarm("alarm_offline") <= 0) {
				cameraclone.getDeviceAlarms().clear();
				cameraclone.setAlarm("alarm_offline", true);
				updateTranscodersStatus(cameraclone, 8);
				updateDevice(device, cameraclone);
			}
			// Logs only when the very first attempt failed. Later drops show only through the
			// alarm.
			if (firsttime) {
				firsttime = false;
				String message = Shared.getMessage("Camera offline");
				Shared.println(name, message);
			}
		} catch (Exception e) {}
		// Kept outside the try so the flag is cleared even when cloning or updating the model
		// throws.
		connected = false;
	}

	@Override
	public boolean continousMove(int x, int y, int z) throws ServerException, Exception {
		if (!isConnected()) throw new ServerException("Camera out of line");
		// Manual control cancels the tour first, so the tour thread does not move the camera away
		// from the position just requested. stopMove, addPreset and removePreset leave a tour
		// running.
		stopTour();
		if (ptzProtocol != null) {
			return ptzProtocol.continousMove(x, y, z);
		} else {
			throw new ServerException("Camera without PTZ");
		}
	}
	
	@Override
	public boolean absoluteMove(int x, int y, int z, int speed) throws ServerException, Exception {
		if (!isConnected()) throw new ServerException("Camera out of line");
		stopTour();
		if (ptzProtocol != null) {
			return ptzProtocol.absoluteMove(x, y, z, speed);
		} else {
			throw new ServerException("Camera without PTZ");
		}
	}

	/**
	 * Same as absoluteMove, but it does not call stopTour, so a running tour stays in place.
	 */
	public boolean absoluteMoveTour(int x, int y, int z, int speed) throws ServerException, Exception {
		if (!isConnected()) throw new ServerException("Camera out of line");
		if (ptzProtocol != null) {
			return ptzProtocol.absoluteMove(x, y, z, speed);
		} else {
			throw new ServerException("Camera without PTZ");
		}
	}

	@Override
	public boolean relativeMove(int x, int y, int z, int speed) throws ServerException, Exception {
		if (!isConnected()) throw new ServerException("Camera out of line");
		stopTour();
		if (ptzProtocol != null) {
			return ptzProtocol.relativeMove(x, y, z, speed);
		} else {
			throw new ServerException("Camera without PTZ");
		}
	}
	
	@Override
	public boolean stopMove() throws ServerException, Exception {
		if (!isConnected()) throw new ServerException("Camera out of line");
		if (ptzProtocol != null) {
			return ptzProtocol.stopMove();
		} else {
			throw new ServerException("Camera without PTZ");
		}
	}
	
	@Override
	public boolean startFocus(int focus) throws ServerException, Exception {
		if (!isConnected()) throw new ServerException("Camera out of line");
		stopTour();
		if (ptzProtocol != null) {
			return ptzProtocol.startFocus(focus);
		} else {
			throw new ServerException("Camera without PTZ");
		}
	}
	
	@Override
	public boolean setHomePosition() throws ServerException, Exception {
		if (!isConnected()) throw new ServerException("Camera out of line");
		stopTour();
		if (ptzProtocol != null) {
			return ptzProtocol.setHomePosition();
		} else {
			throw new ServerException("Camera without PTZ");
		}
	}

	@Override
	public boolean addPreset(String presetName) throws ServerException, Exception {
		if (!isConnected()) throw new ServerException("Camera out of line");
		if (ptzProtocol != null) {
			// Works on a serialized clone. It reuses a preset with the same name or creates and
			// appends one, then sends that preset's name and identifier to the camera. The clone
			// is stored only if the camera accepts, so a refused request leaves the model
			// unchanged. Shared.model.updateDevice is called directly here, so its exceptions
			// reach the caller.
			Camera newCamera = (Camera)Serialization.clone(device);
			CameraConfiguration configuration = newCamera.getDeviceConfiguration();
			CameraConfigurationPreset cameraPreset = configuration.getPreset(presetName);
			if (cameraPreset == null) {
				cameraPreset = configuration.createPreset(presetName);
				configuration.lpreset.add(cameraPreset);
			}
			boolean result = ptzProtocol.addPreset(cameraPreset.name, cameraPreset.identifier);
			if (result) Shared.model.updateDevice(device, newCamera);
			return result;
		} else {
			throw new ServerException("Camera without PTZ");
		}
	}

	@Override
	public boolean gotoPreset(String presetName) throws ServerException, Exception {
		if (!isConnected()) throw new ServerException("Camera out of line");
		// The name is checked against the current configuration before stopTour, so an unknown
		// preset leaves a running tour untouched.
		if (device.getDeviceConfiguration().getPreset(presetName) == null) throw new ServerException("Preset does not exist in camera");
		stopTour();
		if (ptzProtocol != null) {
			return ptzProtocol.gotoPreset(presetName);
		} else {
			throw new ServerException("Camera without PTZ");
		}
	}
	
	/**
	 * ControllerTour uses this for each step. It skips stopTour because that would clear the very
	 * tour being played.
	 */
	public boolean gotoPresetTour(String presetName) throws ServerException, Exception {
		if (!isConnected()) throw new ServerException("Camera out of line");
		if (device.getDeviceConfiguration().getPreset(presetName) == null) throw new ServerException("Preset does not exist in camera");
		if (ptzProtocol != null) {
			return ptzProtocol.gotoPreset(presetName);
		} else {
			throw new ServerException("Camera without PTZ");
		}
	}

	@Override
	public boolean removePreset(String presetName) throws ServerException, Exception {
		if (!isConnected()) throw new ServerException("Camera out of line");
		if (device.getDeviceConfiguration().getPreset(presetName) == null) throw new ServerException("Preset does not exist in camera");
		if (ptzProtocol != null) {
			// The camera is asked first, and the model is changed only when the camera reports
			// success.
			boolean result = ptzProtocol.removePreset(presetName);
			if (result) {
				Camera newCamera = (Camera)Serialization.clone(device);
				CameraConfiguration configuration = newCamera.getDeviceConfiguration();
				if (configuration.getPreset(presetName) != null) {
					configuration.removePreset(presetName);
				}
				Shared.model.updateDevice(device, newCamera);
			}
			return result;
		} else {
			throw new ServerException("Camera without PTZ");
		}
	}

	@Override
	public boolean addTour(String tourName, String[] presets, String[] times) throws ServerException, Exception {
		if (!isConnected()) throw new ServerException("Camera out of line");
		// Only the stored configuration changes; the camera is not contacted. Because updateDevice
		// swallows model errors, this always returns true. An existing tour with the same name has
		// its preset list replaced rather than duplicated.
		Camera cameraclone = (Camera)Shared.model.cloneDevice(device.getIdentifier());
		CameraConfiguration cameraConfiguration = cameraclone.getDeviceConfiguration();
		List<CameraConfigurationTourPreset> lpreset = cameraConfiguration.getPresetsTours(presets, times);
		CameraConfigurationTour tour = cameraConfiguration.getTour(tourName);
		if (tour == null) {
			tour = new CameraConfigurationTour(tourName);
			cameraConfiguration.ltour.add(tour);
		}
		tour.lpreset = lpreset;
		updateDevice(device, cameraclone);
		return true;
	}

	@Override
	public boolean gotoTour(String tourName) throws ServerException, Exception {
		if (!isConnected()) throw new ServerException("Camera out of line");
		CameraConfiguration cameraConfiguration = device.getDeviceConfiguration();
		// Looks the tour up in the live configuration, and the tour thread then plays that same
		// object.
		CameraConfigurationTour tour = cameraConfiguration.getTour(tourName);
		if (tour == null) throw new ServerException("Tour does not exists");
		startTour(tour);
		return true;
	}

	@Override
	public boolean removeTour(String tourName) throws ServerException, Exception {
		if (!isConnected()) throw new ServerException("Camera out of line");
		Camera cameraclone = (Camera)Shared.model.cloneDevice(device.getIdentifier());
		CameraConfiguration cameraConfiguration = cameraclone.getDeviceConfiguration();
		CameraConfigurationTour tour = cameraConfiguration.getTour(tourName);
		if (tour == null) throw new ServerException("Tour does not exists");
		// Removing the tour from the configuration does not clear controllerTour.tour, so a tour
		// that is already playing keeps running.
		cameraConfiguration.ltour.remove(tour);
		updateDevice(device, cameraclone);
		return true;
	}

	/* ------------------------- Tarefas internas ----------------------- */
	private void heartbeat() {
		try {
			// Runs once per polling cycle, whether or not the camera is connected. A clone failure
			// is logged, while model update failures are dropped by updateDevice.
			Camera cameraclone = (Camera)Shared.model.cloneDevice(device);
			updateTranscodersStatus(cameraclone, 9);
			updateDevice(device, cameraclone);
		} catch (Exception e) {
			Shared.println(Shared.getMessage("Controller camera") + " " + device.toString(), e);
		}
	}

	private void updateDevice(Device camera, Device cameraclone) {
		try {
			// Swallows every exception, so a failed write cannot make connect fall into disconnect
			// or make heartbeat log.
			Shared.model.updateDevice(camera, cameraclone);
		} catch (Exception e) {}		
	}

	/* ------------------------- Classes internas ----------------------- */
	public class ControllerTour extends Thread {
		/**
		 * Tick of the tour loop. Dwell is checked once per tick, so the time spent at a preset
		 * rounds up to the next tick.
		 */
		public long periodmillis = 1000;
		/**
		 * Written by startTour and stopTour from other threads. While it is null the loop only
		 * sleeps.
		 */
		public CameraConfigurationTour tour = null;
		/**
		 * Index of the preset last visited. Starting at -1 makes the first step go to index 0.
		 */
		private int position = -1;
		private CameraConfigurationTourPreset currentPreset = null;
		/**
		 * Time of the last successful preset move. Together with currentPreset it decides when to
		 * move on.
		 */
		private long tsConnectionPreset = -1;
	
		public ControllerTour() {
			String name = "Controller tour " + device.getDeviceInformation().getName();
			setName(name);
		}
		
		@Override
		public void run() {
			// exit is the outer controller's flag, so stopping the camera controller also ends
			// this thread.
			while (!isInterrupted() && !exit) {
				if (tour != null) {
					try {
						nextPreset();
					} catch (Exception e) {
						Shared.println(Shared.getMessage("Controller tour") + " " + device.toString(), e);
					}
				}
				try {sleep(periodmillis);} catch (Exception E) {}
			}
		}
	
		private void nextPreset() {
			try {
				// Stays at the preset while less than (time + 1) seconds have passed since the
				// last move. With time 10 the camera leaves after 11,000 ms, on the first
				// one-second tick at or after that point. With no current preset it moves at once.
				if ((currentPreset != null) && (System.currentTimeMillis() - tsConnectionPreset < (currentPreset.time + 1) * 1000L)) return;
				position++;
				// Wraps to the first preset after the last one. An empty list makes get throw, and
				// that is logged below on every tick.
				if (position >= tour.lpreset.size()) position = 0;
				CameraConfigurationTourPreset preset = tour.lpreset.get(position);
				gotoPresetTour(preset.name);
				// Updated only after gotoPresetTour succeeds. On failure position has already
				// advanced, so the next tick tries the following preset.
				currentPreset = preset;
				tsConnectionPreset = System.currentTimeMillis();
			} catch (Exception exception) {
				Shared.println(Shared.getMessage("Controller tour") + " " + device.toString(), exception);
			}
			
		}
	
	}

}
