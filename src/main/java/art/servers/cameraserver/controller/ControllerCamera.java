/*
 * Base controller for one camera, meant to be subclassed per camera type. The constructor picks a
 * PTZ protocol handler from the camera's configured protocol string. Movement, preset, tour,
 * reboot and live snapshot operations throw "Not supported" until a subclass overrides them.
 * Stored snapshots are read through Snapshot and recordings through Geovision. Transcoder sharing
 * sends a "set" call to each named transcoder and records the outcome as an action in the shared
 * model. A separate method copies each transcoder's sharing state into a camera status.
 */
package art.servers.cameraserver.controller;

import art.library.interop.InteropParameters;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.DeviceActionResult;
import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraCommands;
import art.library.model.devices.cctv.camera.CameraStatus;
import art.library.model.devices.cctv.camera.commands.CameraCommandsTranscoder;
import art.library.model.devices.cctv.camera.information.CameraInformationSnapshot;
import art.library.model.devices.cctv.camera.status.CameraStatusPosition;
import art.library.model.devices.cctv.camera.status.CameraStatusTranscoder;
import art.library.model.devices.cctv.camera.types.CameraSnapshot;
import art.library.model.devices.cctv.transcoding.VideoTranscoder;
import art.library.model.devices.cctv.transcoding.VideoTranscoderInformationSource;
import art.servers.ServerException;
import art.servers.cameraserver.Shared;
import art.servers.cameraserver.ptz.PtzProtocol;
import art.servers.cameraserver.ptz.PtzProtocolAxis;
import art.servers.cameraserver.ptz.PtzProtocolBosch;
import art.servers.cameraserver.ptz.PtzProtocolBoschCgi;
import art.servers.cameraserver.ptz.PtzProtocolBoschDomo;
import art.servers.cameraserver.ptz.PtzProtocolBoschMoxa;
import art.servers.cameraserver.ptz.PtzProtocolDgt;
import art.servers.cameraserver.ptz.PtzProtocolLanaccess;
import art.servers.cameraserver.ptz.PtzProtocolPelco;
import art.servers.cameraserver.ptz.PtzProtocolPelcoD;
import art.servers.cameraserver.ptz.PtzProtocolPlettack;
import art.servers.cameraserver.ptz.PtzProtocolUltrak;
import art.servers.cameraserver.ptz.PtzProtocolVcl;
import art.servers.cameraserver.ptz.PtzProtocolVcl2;
import art.servers.controller.ControllerDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ControllerCamera extends ControllerDevice {
	/**
	 * Held with the Camera type so camera-specific information and status can be read without
	 * casts.
	 */
	protected Camera device = null;
	/**
	 * Stays null when the camera has no PTZ section or its protocol string matches no known
	 * handler.
	 */
	protected PtzProtocol ptzProtocol = null;
	/**
	 * Epoch milliseconds, set to the construction time.
	 */
	public long lastSnapshot = System.currentTimeMillis();
	
	public ControllerCamera(Camera device) {
		super(device);
		this.device = device;
		// Runs after this.device is assigned, because updatePtzProtocol reads the PTZ settings
		// through that field.
		updatePtzProtocol();
	}

	public Camera getCamera() {
		return device;
	}
	
	/**
	 * No-op by default; subclasses that check snapshot operation override it.
	 */
	public void checkSnapshotOperation() throws ServerException, Exception {
	}
	
	/**
	 * This and the following operations through reboot throw ServerException("Not supported")
	 * here, so callers get an error unless a subclass implements them.
	 */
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
	public boolean startFocus(int focus) throws ServerException, Exception {
		throw new ServerException("Not supported");
	}
	public boolean addPreset(String presetName) throws ServerException, Exception {
		throw new ServerException("Not supported");
	}
	public boolean gotoPreset(String presetName) throws ServerException, Exception {
		throw new ServerException("Not supported");
	}
	public boolean removePreset(String presetName) throws ServerException, Exception {
		throw new ServerException("Not supported");
	}
	public boolean addTour(String tourName, String[] presets, String[] times) throws ServerException, Exception {
		throw new ServerException("Not supported");
	}
	public boolean gotoTour(String tourName) throws ServerException, Exception {
		throw new ServerException("Not supported");
	}
	public boolean removeTour(String tourName) throws ServerException, Exception {
		throw new ServerException("Not supported");
	}
	public boolean setHomePosition() throws ServerException, Exception {
		throw new ServerException("Not supported");
	}
	public String reboot() throws ServerException, Exception {
		throw new ServerException("Not supported");
	}
	/**
	 * With at least one snapshot profile and at > 0, returns one stored snapshot per profile, in
	 * profile order. Otherwise it takes a single live snapshot with no profile and no OSD. For
	 * example, with 3 profiles, at = 0 gives a 1-element live result and at = 1000 gives 3 stored
	 * ones. In this base class the live branch throws, because takeSnapshot is not supported.
	 */
	public CameraSnapshot[] getSnapshot(long at, int width, int height) throws ServerException, Exception {
		CameraSnapshot[] lsnapshot = null;
		if (device.getDeviceInformation().lsnapshot.size()>0 && at>0) {
			List<CameraSnapshot> 	lcsnapshot = new ArrayList<>();
			for (CameraInformationSnapshot cameraInformationSnapshot:device.getDeviceInformation().lsnapshot) {
				// Each entry is whatever Snapshot.loadSnapshot returns for that profile at the
				// requested time and size.
				lcsnapshot.add(getSnapshot(cameraInformationSnapshot.name, at, width, height));
			}
			lsnapshot = lcsnapshot.toArray(new CameraSnapshot[lcsnapshot.size()]);
		} else {
			lsnapshot = new CameraSnapshot[1];
			lsnapshot[0] = takeSnapshot(null, width, height, false);
		}
		return lsnapshot;
	}
	/**
	 * Stored snapshot retrieval is handled entirely by Snapshot, keyed by this camera, profile and
	 * time.
	 */
	public CameraSnapshot getSnapshot(String profileName, long at, int width, int height) throws ServerException, Exception {
		return Snapshot.loadSnapshot(device, profileName, at, width, height);
	}
	public CameraSnapshot[] getSnapshots(String profileName, long from, long to, int width, int height) throws ServerException, Exception {
		return Snapshot.loadSnapshots(device, profileName, from, to, width, height);
	}
	public List<File> getSnapshotsFile(String profileName, long from, long to) throws ServerException, Exception {
		return Snapshot.loadSnapshotsFile(device, profileName, from, to);
	}
	/**
	 * getSnapshot's live branch depends on a subclass overriding this.
	 */
	public CameraSnapshot takeSnapshot(String profileName, int width, int height, boolean osd) throws ServerException, Exception {
		throw new ServerException("Not supported");
	}
	/**
	 * Looks up the recording by camera and time; the overload below takes a file name directly and
	 * does not pass the camera.
	 */
	public byte[] getRecordingGeovision(long at, String format, String fps) throws ServerException, Exception {
		return Geovision.loadRecording(device, at, format, fps); 
	}
	public byte[] getRecordingGeovision(String filename, String format, String fps) throws ServerException, Exception {
		return Geovision.loadRecording(filename, format, fps); 
	}
	public String[] getRecordingFilesGeovision(long from, long to) throws ServerException, Exception {
		return Geovision.getRecordingFilesGeovision(device, from, to); 
	}
	/**
	 * Matches ptz.protocol ignoring case; "AXIS CGI" and "AXIS" both get the Axis handler. When
	 * the camera has no PTZ section, ptzProtocol keeps its current value.
	 */
	protected void updatePtzProtocol() {
		if (device.getDeviceInformation().ptz!=null) {
			if (device.getDeviceInformation().ptz.protocol.equalsIgnoreCase("AXIS CGI")) {
				ptzProtocol = new PtzProtocolAxis(device);
			} else if (device.getDeviceInformation().ptz.protocol.equalsIgnoreCase("AXIS")) {
				ptzProtocol = new PtzProtocolAxis(device);
			} else if (device.getDeviceInformation().ptz.protocol.equalsIgnoreCase("ULTRAK")) {
				ptzProtocol = new PtzProtocolUltrak(device);
			} else if (device.getDeviceInformation().ptz.protocol.equalsIgnoreCase("PELCO")) {
				ptzProtocol = new PtzProtocolPelco(device);
			} else if (device.getDeviceInformation().ptz.protocol.equalsIgnoreCase("PLETTACK")) {
				ptzProtocol = new PtzProtocolPlettack(device);
			} else if (device.getDeviceInformation().ptz.protocol.equalsIgnoreCase("PELCO-D")) {
				ptzProtocol = new PtzProtocolPelcoD(device);
			} else if (device.getDeviceInformation().ptz.protocol.equalsIgnoreCase("VCL")) {
				ptzProtocol = new PtzProtocolVcl(device);
			} else if (device.getDeviceInformation().ptz.protocol.equalsIgnoreCase("VCL-2")) {
				ptzProtocol = new PtzProtocolVcl2(device);
			} else if (device.getDeviceInformation().ptz.protocol.equalsIgnoreCase("DGT")) {
				ptzProtocol = new PtzProtocolDgt(device);
			} else if (device.getDeviceInformation().ptz.protocol.equalsIgnoreCase("BOSCH")) {
				ptzProtocol = new PtzProtocolBosch(device);
			} else if (device.getDeviceInformation().ptz.protocol.equalsIgnoreCase("BOSCH DOMO")) {
				ptzProtocol = new PtzProtocolBoschDomo(device);
			} else if (device.getDeviceInformation().ptz.protocol.equalsIgnoreCase("BOSCH MOXA")) {
				ptzProtocol = new PtzProtocolBoschMoxa(device);
			} else if (device.getDeviceInformation().ptz.protocol.equalsIgnoreCase("LANACCESS")) {
				// LANACCESS is split by port: port 80 gets the Lanaccess handler, and any other
				// port, such as 4001, gets the Plettack handler.
				if (device.getDeviceInformation().ptz.port==80) {
					ptzProtocol = new PtzProtocolLanaccess(device);
				} else {
					ptzProtocol = new PtzProtocolPlettack(device);
				}
			} else if (device.getDeviceInformation().ptz.protocol.equalsIgnoreCase("BOSCH CGI")) {
				ptzProtocol = new PtzProtocolBoschCgi(device);
			} else {
				// An unrecognised name also clears any handler chosen on an earlier call.
				ptzProtocol = null;
			}
		}
	}

	@Override
	public DeviceAction[] sendCommands(InteropParameters parameters) throws SerializationException {
		return new DeviceAction[0];
	}
	/**
	 * Snapshot activation is not supported by default, so these three methods throw until a
	 * subclass overrides them.
	 */
	public boolean isTakingSnapshot() throws ServerException {
		throw new ServerException("Not supported");
	}
	public void activateSnapshot() throws ServerException {
		throw new ServerException("Not supported");
	}
	public boolean getActivateSnapshot() throws ServerException {
		throw new ServerException("Not supported");
	}

	/**
	 * Builds one DeviceAction for the whole command and handles each transcoder entry in turn. A
	 * failing transcoder does not stop the others. The action always gets a result, is added to
	 * Shared.model and is returned: code 1 when no transcoder is listed as failed, code 2
	 * otherwise.
	 */
	public DeviceAction transcodersSharing(InteropParameters parameters, CameraCommands command) {
		String language = (String)parameters.getParameterValue("language");
		DeviceAction action = new DeviceAction(device, parameters, command);
		action.actionName = Shared.getMessage(language, "Sharing/Unsharing camera in transcoders");
		try {
			VideoTranscoder transcoder = null;
			String transcodersFailed = "";
			String operation = "";
			for(CameraCommandsTranscoder commandTranscoder:command.ltranscoders) {
				try {
					// Reset on each pass so a failure before the lookup is not blamed on the
					// previous entry's transcoder.
					transcoder = null;
					// -1 leaves the transcoder untouched, 0 unshares, anything else shares
					if (commandTranscoder.shared!=-1) {
						operation = "share";
						if (commandTranscoder.shared==0) {
							operation = "unshare";
						}
						// The transcoder is resolved by its identifier among the model's external
						// devices and is cast to VideoTranscoder.
						transcoder = (VideoTranscoder)Shared.model.getDeviceExternal(commandTranscoder.transcoder);
						boolean send = true;
						if (commandTranscoder.shared==0) {
							// An unshare is not sent for a camera the transcoder marks as always
							// shared; shares are always sent.
							if (transcoder.getDeviceInformation().isAlwaysShared(device.getIdentifier())) {
								send = false;
							}
						}
						if (send) {
							InteropParameters parametersTranscoder = new InteropParameters();
							parametersTranscoder.addParameter("language", language);
							parametersTranscoder.addParameter("operation", operation);
							String username = null;
							String computer = null;
							// Username and computer are forwarded only when the incoming
							// parameters carry them.
							if (parameters.hasParameter("username")) {
								username = (String)parameters.getParameterValue("username");
							}
							if (parameters.hasParameter("computer")) {
								computer = (String)parameters.getParameterValue("computer");
							}
							if (username!=null) {
								parametersTranscoder.addParameter("username", username);
							}
							if (computer!=null) {
								parametersTranscoder.addParameter("computer", computer);
							}
							parametersTranscoder.addParameter("device", transcoder.getIdentifier());
							parametersTranscoder.addParameter("cameras", device.getIdentifier());
							// One "set" call per transcoder, naming this camera in "cameras", with
							// 5000 passed as the timeout argument.
							transcoder.invoke("set", parametersTranscoder, 5000);
						}
					}
				} catch (Exception e2) {
					// Only failures after the transcoder was resolved are named in the result; an
					// earlier failure is logged but not listed.
					if (transcoder!=null) {
						if (transcodersFailed.length()>0) {
							// Failed transcoder names are joined with commas, for example "T1,T2".
							transcodersFailed += ","; 
						}
						transcodersFailed += transcoder.toString();
					}
					Shared.println(Shared.getMessage("Controller camera")+" "+device.toString(), e2);
				}
			}
			if (transcodersFailed.length()<=0) {
				DeviceActionResult actionResult = new DeviceActionResult((byte)1);
				action.setResult(actionResult);
				Shared.model.addAction(action);
			} else {
				DeviceActionResult actionResult = new DeviceActionResult((byte)2, transcodersFailed);
				action.setResult(actionResult);
				Shared.model.addAction(action);
			}
		} catch (Exception e) {
			// Reached only for errors outside the per-transcoder catch; the result is code 2 with
			// the exception message.
			DeviceActionResult actionResult = new DeviceActionResult((byte)2, e.getMessage());
			action.setResult(actionResult);
			Shared.model.addAction(action);
		}
		return action;
	}
	/**
	 * Changes cameraclone's status in place. For every external VideoTranscoder that has this
	 * camera as a source, it makes sure a status entry exists and sets whether the camera is
	 * shared there.
	 */
	public void updateTranscodersStatus(Camera cameraclone, int position) {
		try {
			CameraStatus status = cameraclone.getDeviceStatus();
			Device[] ltranscoder = Shared.model.getDevicesExternal(VideoTranscoder.class.getName());
			// Inside this loop, device is the local transcoder device and hides the controller's
			// camera field.
			for (Device device:ltranscoder) {
				VideoTranscoder transcoder = (VideoTranscoder)device;
				VideoTranscoderInformationSource source = transcoder.getDeviceInformation().getSource(cameraclone.getIdentifier());
				if (source!=null) {
					CameraStatusTranscoder statusTranscoder = status.getTranscoder(transcoder.getIdentifier());
					// A transcoder that has no entry yet gets a new one, appended to the status
					// list.
					if (statusTranscoder==null) {
						statusTranscoder = new CameraStatusTranscoder();
						statusTranscoder.transcoder = transcoder.getIdentifier();
						status.ltranscoder.add(statusTranscoder);
					}
					// Shared means the transcoder's status does not list the camera as unshared.
					statusTranscoder.shared = !transcoder.getDeviceStatus().isCameraUnshared(cameraclone.getIdentifier());
				}
			}
		} catch (Exception e) {
		}
	}
}
