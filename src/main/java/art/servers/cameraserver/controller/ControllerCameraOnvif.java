/*
 * Drives one camera over ONVIF. A polling thread keeps a session open, probes it with a heartbeat
 * each cycle, and mirrors device details, stream URLs and alarms into the shared model by editing
 * a cloned camera and handing it to the model's update. PTZ, preset and tour calls go to the PTZ
 * protocol object when one is set, and otherwise to the ONVIF device, with presets and tours kept
 * in the stored configuration. Two inner threads share this state: one steps through the assigned
 * tour, the other moves to each configured snapshot position and stores images on a period. The
 * exit flag ends all three loops, after which the snapshot thread asks the factory to add a new
 * controller for the device.
 */
package art.servers.cameraserver.controller;

import art.libraries.onvif.OnvifDevice;
import art.libraries.onvif.OnvifDeviceInformation;
import art.library.interop.InteropParameters;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.DeviceActionResult;
import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraCommands;
import art.library.model.devices.cctv.camera.CameraConfiguration;
import art.library.model.devices.cctv.camera.CameraInformation;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationExposure;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationFocus;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationPreset;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationProfile;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationResolution;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationTour;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationTourPreset;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationVideoEncoder;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationVideoEncoderH264;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationVideoEncoderMPEG4;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationVideoEncoderMulticast;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationVideoEncoderOptions;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationVideoEncoderOptionsH264;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationVideoSource;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationWhiteBalance;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationWideDynamicRange;
import art.library.model.devices.cctv.camera.information.CameraInformationSnapshot;
import art.library.model.devices.cctv.camera.status.CameraStatusPosition;
import art.library.model.devices.cctv.camera.types.CameraSnapshot;
import art.library.utils.licence.Licence;
import art.servers.ServerException;
import art.servers.cameraserver.Shared;
import art.servers.cameraserver.configuration.Configuration;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.onvif.ver10.schema.AutoFocusMode;
import org.onvif.ver10.schema.Exposure;
import org.onvif.ver10.schema.ExposureMode;
import org.onvif.ver10.schema.ExposurePriority;
import org.onvif.ver10.schema.FocusConfiguration;
import org.onvif.ver10.schema.H264Profile;
import org.onvif.ver10.schema.IrCutFilterMode;
import org.onvif.ver10.schema.Mpeg4Profile;
import org.onvif.ver10.schema.PTZStatus;
import org.onvif.ver10.schema.PTZVector;
import org.onvif.ver10.schema.Profile;
import org.onvif.ver10.schema.StreamType;
import org.onvif.ver10.schema.TransportProtocol;
import org.onvif.ver10.schema.VideoEncoderConfiguration;
import org.onvif.ver10.schema.VideoEncoderConfigurationOptions;
import org.onvif.ver10.schema.VideoEncoding;
import org.onvif.ver10.schema.VideoResolution;
import org.onvif.ver10.schema.VideoSource;
import org.onvif.ver10.schema.WhiteBalance;
import org.onvif.ver10.schema.WhiteBalanceMode;
import org.onvif.ver10.schema.WideDynamicMode;
import org.onvif.ver10.schema.WideDynamicRange;

public class ControllerCameraOnvif extends ControllerCamera {
	
	/**
	 * Live ONVIF session, null while disconnected. In that state isConnected returns false through
	 * its caught exception, and heartbeat takes its offline path.
	 */
	public OnvifDevice onvifdevice = null;
	
	public String name = null;
	
	/**
	 * Turns true only at the end of a complete updateConfiguration and is cleared by disconnect.
	 * The snapshot thread is created, and allowed to shoot, only while it is true.
	 */
	public boolean initialised = false;
	
	/**
	 * Created in connect on the first call that finds the camera initialised, and only assigned
	 * there.
	 */
	public ControllerSnapshot controllerSnapshot = null;
	
	/**
	 * Created in connect on its first call, whatever the connection outcome.
	 */
	public ControllerTour controllerTour = null;
	
	/**
	 * True for the whole of a snapshot round, so checkSnapshotOperation and isTakingSnapshot can
	 * turn away other work while the camera is away at snapshot positions.
	 */
	private boolean snapshotOperation = false;
	
	/**
	 * Cleared by the first connection result or heartbeat failure. Offline messages print only
	 * while it is true. The online message still prints later whenever the offline alarm had been
	 * set.
	 */
	protected boolean firsttime = true;
	
	/**
	 * Start of the current offline stretch, read by activateOfflineAlarm; -1 means the last
	 * connect found the camera online. Because it starts at construction time, the grace period
	 * also runs from startup.
	 */
	private long lastTsOffline = System.currentTimeMillis();
	
	/**
	 * Set by sendCommands so that the poll loop ends its wait and runs connect and heartbeat again
	 * within about 50 ms.
	 */
	private boolean updateNow = false;
	
	public String user = "";
	
	public String password = "";
	
	/**
	 * Each credential goes through Licence.decrypt; if that throws, the configured value is kept
	 * unchanged, so both forms are accepted.
	 */
	public ControllerCameraOnvif(Camera camera) {
		super(camera);
		this.name = Shared.getMessage("Controller camera")+ " "+camera.information.name;
		this.setName(this.name);
		try {
			this.user = Licence.decrypt(camera.getDeviceInformation().connection.user);
		} catch (Exception e) {
			this.user = camera.getDeviceInformation().connection.user;
		}
		try {
			this.password = Licence.decrypt(camera.getDeviceInformation().connection.password);
		} catch (Exception e) {
			this.password = camera.getDeviceInformation().connection.password;
		}
	}
	
	/**
	 * Poll loop. Each cycle connects if needed, sends a heartbeat, then waits out the device's
	 * polling interval in 50 ms steps. Exceptions from these steps are swallowed, so a failing
	 * cycle does not end the loop.
	 */
	@Override
	public void run() {
		
		Shared.traceInformation(name, "Starting");
		
		while (!this.isInterrupted()) {
			
			if (this.exit) break;
			
			long startTimestamp = System.currentTimeMillis();
			
			try {
				this.connect();
				this.heartbeat();
			} catch (Exception e) {
			}
			
			try {
				// Check for errors in clock.
				if (startTimestamp > System.currentTimeMillis()) {
					startTimestamp = System.currentTimeMillis();
				}
				
				// polling is in seconds. For example, polling 10 starting at time t gives a
				// deadline of t + 10000 ms.
				long stopTimestamp = startTimestamp + (this.device.getDeviceInformation().polling * 1000);
				
				while (System.currentTimeMillis() < stopTimestamp) {
					
					if (this.exit) break;
					
					try {
						
						if (this.updateNow) {
							this.updateNow = false;
							
							// A deadline 5 s in the past ends the wait at once, so a command is
							// followed by an immediate poll.
							stopTimestamp = System.currentTimeMillis() - 5000;
						}
						
						sleep(50);	
						
					} catch (Exception e) {
					}
				}
				
			} catch (Exception e) {
			}
			
			// Ends the controller once its device is gone from the model; the exit flag also stops
			// the tour and snapshot threads.
			if (!art.servers.Shared.model.existsDevice(this.device.getIdentifier())) {
				
				art.servers.Shared.println(this.name, art.servers.Shared.getMessage( "Device no longer exists"));
				
				this.exit = true;
			}
		}
		
		Shared.traceInformation(name, "Finishing");
		
	}
	
	/**
	 * Reads the flag that the snapshot thread holds during a round.
	 */
	@Override
	public boolean isTakingSnapshot() throws ServerException {
		return this.snapshotOperation;
	}
	
	/**
	 * Only raises a flag that the snapshot thread reads on its 50 ms wait loop. It throws until a
	 * first full configuration read has created that thread.
	 */
	@Override
	public void activateSnapshot() throws ServerException {
		if (this.controllerSnapshot == null) throw new ServerException("Camera not initialised");
		this.controllerSnapshot.activateSnapshot = true;
	}
	
	/**
	 * Reports false, instead of throwing, while no snapshot thread exists.
	 */
	@Override
	public boolean getActivateSnapshot() throws ServerException {
		if (this.controllerSnapshot == null) return false;
		return this.controllerSnapshot.activateSnapshot;
	}
	
	/**
	 * Assigning the field is all it takes; the tour thread sees it on its next one-second tick.
	 * The thread's preset index is not reset here.
	 */
	public void startTour(CameraConfigurationTour tour) throws ServerException {
		if (this.controllerTour == null) throw new ServerException("Camera not initialised");
		this.controllerTour.tour = tour;
	}
	
	/**
	 * Called by the user-driven moves so that manual control ends a running tour.
	 */
	public void stopTour() throws ServerException {
		if (this.controllerTour != null) this.controllerTour.tour = null;
	}
	
	/**
	 * Any exception, including the one from a null session, counts as not connected.
	 */
	protected boolean isConnected() {
		try {
			return this.onvifdevice.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Works on a clone so that the model gets one update at the end, whatever the outcome. If the
	 * session is already live, it returns early without touching the model or starting threads.
	 */
	protected void connect() {
		
		Camera cameraclone = (Camera) Shared.model.cloneDevice(this.device);
		
		Timer timer = null;
		
		try {
			
			if (this.isConnected()) return;
			
			// Drops any stale session and clears initialised before a new one is built.
			this.disconnect(1);
			
			CameraInformation information = cameraclone.getDeviceInformation();
			
			// A plain TCP connect to the ONVIF port fails fast when the camera is unreachable,
			// before the slower ONVIF handshake; the exception goes to the offline branch below.
			Socket socket = new Socket(information.connection.address, information.connection.onvifPort);
			
			socket.close();
			
			socket = null;
			
			timer = new Timer(this.name);
			
			// Watchdog: if the OnvifDevice constructor is still blocked after 10 minutes,
			// TaskConnection sets exit and this controller winds down. A running snapshot thread
			// then re-adds the device through the factory.
			timer.schedule(new TaskConnection(), 600000, 600000); // Every 10 minutes
			
			this.onvifdevice = new OnvifDevice(information.connection.address, information.connection.onvifPort, this.user, this.password);			
			
			String message = Shared.getMessage("Connected onvif: "+cameraclone.getDeviceConfiguration().lpreset.size());
			Shared.println(this.name, message);
			
			// Cancelled as soon as the handshake returns, so the watchdog covers only the session
			// creation.
			timer.cancel();
			
			// A failure while reading the configuration also lands in the offline branch, leaving
			// initialised false.
			this.updateConfiguration(cameraclone);
			
			// The online message appears on the very first success, or when coming back from a
			// raised offline alarm.
			if (cameraclone.getAlarm("alarm_offline")>0 || this.firsttime) {
				
				this.firsttime = false;
				
				cameraclone.setAlarm("alarm_offline", false);
				message = Shared.getMessage("Camera online");
				Shared.println(this.name, message);
			}
			
			// Marks the camera as online for activateOfflineAlarm, so the next outage starts a
			// fresh grace period.
			if (cameraclone.getAlarm("alarm_offline")<=0) this.lastTsOffline = -1;
			
		} catch (Exception e) {
			
			try {
				// timer is still null when the failure came before it was created, hence the
				// guarded cancel.
				timer.cancel();
			} catch (Exception i) {
				
			}
			
			// The offline alarm is raised only after the grace period. When it is newly set, all
			// other alarms are cleared and the snapshot alarm is forced off.
			if (this.activateOfflineAlarm()) {
				
				if (cameraclone.getAlarm("alarm_offline")<=0) {
					cameraclone.getDeviceAlarms().clear();
					cameraclone.setAlarm("alarm_offline", true);
					cameraclone.setAlarm("alarm_snapshot", false);
				}
				
				if (this.firsttime) {
					
					this.firsttime = false;
					
					Shared.println(this.name, e);
				}
				
			}
			
			this.disconnect(2);
		} 
		
		// Both the success and failure paths publish the clone here, so the alarm changes above
		// reach the model.
		this.updateTranscodersStatus(cameraclone, 1);
		
		this.updateDevice(this.device, cameraclone);
		
		// The snapshot thread needs a configuration that has been read, so it starts on the first
		// connect that got through updateConfiguration.
		if (this.controllerSnapshot==null && this.initialised) {
			this.controllerSnapshot = new ControllerSnapshot();
			this.controllerSnapshot.start();
		}
		
		if (this.controllerTour==null) {
			this.controllerTour = new ControllerTour();
			this.controllerTour.start();
		}
	}
	
	/**
	 * Clears initialised even when no session exists, so the snapshot thread skips its rounds
	 * until the next full connect.
	 */
	protected void disconnect(int reason) {
		this.initialised = false;
		
		if (this.onvifdevice!=null) {
			this.onvifdevice.disconnect();
			this.onvifdevice = null;
		}
	}
	
	/**
	 * Lets callers refuse an operation while a snapshot round has the camera away from its
	 * position.
	 */
	@Override
	public void checkSnapshotOperation() throws ServerException {
		
		if (this.snapshotOperation) throw new ServerException("Snapshot operation in progess. Wait some seconds until finished.");
		
	}
	
	/**
	 * Converts ONVIF normalised coordinates with int truncation. Pan x becomes x*180+180 (x 0.5
	 * gives 270), tilt y becomes -90*y (y 0.5 gives -45), and zoom x becomes x*100 (0.25 gives
	 * 25). A PTZ protocol, when set, answers before the connection check.
	 */
	@Override
	public CameraStatusPosition getPosition() throws ServerException, Exception {
		
		if (this.ptzProtocol != null) return this.ptzProtocol.getPosition();
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		
		PTZStatus ptzstatus = this.onvifdevice.getPTZStatus();
		
		CameraStatusPosition cameraStatusPosition = new CameraStatusPosition();
		
		cameraStatusPosition.pan = (int) (ptzstatus.getPosition().getPanTilt().getX() *180 + 180);
		cameraStatusPosition.tilt = (int) (ptzstatus.getPosition().getPanTilt().getY() *-90);
		cameraStatusPosition.zoom = (int) (ptzstatus.getPosition().getZoom().getX() *100);
		
		return cameraStatusPosition;
	}
	
	/**
	 * Like the other user moves, it checks the connection and stops any tour before choosing the
	 * PTZ protocol or the ONVIF session.
	 */
	@Override
	public boolean continousMove(int pan, int tilt, int zoom) throws ServerException, Exception {
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		
		this.stopTour();
		
		if (this.ptzProtocol != null) return this.ptzProtocol.continousMove(pan, tilt, zoom);
		
		return this.onvifdevice.continousMove(pan, tilt, zoom);
	}
	
	@Override
	public boolean absoluteMove(int pan, int tilt, int zoom, int speed) throws ServerException, Exception {
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		
		this.stopTour();
		
		if (this.ptzProtocol != null) return this.ptzProtocol.absoluteMove(pan, tilt, zoom, speed);
		
		return this.onvifdevice.absoluteMove(pan, tilt, zoom, speed);
	}
	
	/**
	 * Same as absoluteMove but without stopTour, so the tour and snapshot threads can move the
	 * camera without ending the running tour.
	 */
	public boolean absoluteMoveTour(int pan, int tilt, int zoom, int speed) throws ServerException, Exception {
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		
		if (this.ptzProtocol != null) return this.ptzProtocol.absoluteMove(pan, tilt, zoom, speed);
		
		return this.onvifdevice.absoluteMove(pan, tilt, zoom, speed);
	}
	
	
	/**
	 * Same order as absoluteMove: connection check, stopTour, then the PTZ protocol or the ONVIF
	 * session.
	 */
	@Override
	public boolean relativeMove(int pan, int tilt, int zoom, int speed) throws ServerException, Exception {
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		
		this.stopTour();
		
		if (this.ptzProtocol != null) return this.ptzProtocol.relativeMove(pan, tilt, zoom, speed);
		
		return this.onvifdevice.relativeMove(pan, tilt, zoom, speed);
	}
	
	/**
	 * Unlike the other moves, it leaves the tour running, and the PTZ protocol path skips the
	 * connection check.
	 */
	@Override
	public boolean stopMove() throws ServerException, Exception {
		
		if (this.ptzProtocol != null) return this.ptzProtocol.stopMove();
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		return this.onvifdevice.stopMove();
	}
	
	/**
	 * Focus is available only through a PTZ protocol; the tour is stopped even when the call then
	 * throws for lack of one.
	 */
	@Override
	public boolean startFocus(int focus) throws ServerException, Exception {
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		
		this.stopTour();
		
		if (this.ptzProtocol != null) return this.ptzProtocol.startFocus(focus);
		
		throw new ServerException("Camera without PTZ");
	}
	
	/**
	 * Home is taken as the default snapshot position (defaultSnapshot is 1-based, so 1 picks the
	 * first entry). If that lookup or the move throws, the camera's own ONVIF home is used
	 * instead.
	 */
	@Override
	public boolean setHomePosition() throws ServerException, Exception {
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		
		this.stopTour();
		
		if (this.ptzProtocol != null) return this.ptzProtocol.setHomePosition();
		
		try {
			
			CameraInformationSnapshot cameraInformationSnapshot = this.device.getDeviceInformation().lsnapshot.get(this.device.getDeviceInformation().defaultSnapshot - 1);
			
			return this.absoluteMove(cameraInformationSnapshot.position.pan, cameraInformationSnapshot.position.tilt, cameraInformationSnapshot.position.zoom, 100);
			
		}catch (Exception e) {}
		
		return this.onvifdevice.setHomePosition();
	}
	
	/**
	 * With a PTZ protocol, the preset is created if missing in a serialised clone and stored on
	 * the camera under its name and identifier. The clone replaces the model entry only when the
	 * camera accepts it. Otherwise the current ONVIF PTZ position is recorded through the model as
	 * the preset.
	 */
	@Override
	public boolean addPreset(String presetName) throws ServerException, Exception {
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		
		if (this.ptzProtocol != null) {
			Camera newCamera = (Camera) Serialization.clone(this.device);
			CameraConfiguration configuration = newCamera.getDeviceConfiguration();
			CameraConfigurationPreset cameraPreset = configuration.getPreset(presetName);
			
			if (cameraPreset == null) {
				cameraPreset = configuration.createPreset(presetName);
				configuration.lpreset.add(cameraPreset);
			}
			
			boolean result = this.ptzProtocol.addPreset(cameraPreset.name, cameraPreset.identifier);
			
			if (result) this.updateDevice(this.device, newCamera);
			
			return result;
		}
		
		PTZStatus ptzstatus = this.onvifdevice.getPTZStatus();
		
		PTZVector position =  ptzstatus.getPosition();
		
		Shared.getModel().addPreset(this.device, presetName, position);
		return true;
	}
	
	/**
	 * Without a PTZ protocol, a preset is a stored x, y and z. These are truncated to int and sent
	 * as an absolute move at speed 100, so they must be in the units that absoluteMove takes.
	 */
	@Override
	public boolean gotoPreset(String presetName) throws ServerException, Exception {
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		
		if (this.device.getDeviceConfiguration().getPreset(presetName) == null) throw new ServerException("Preset does not exist in camera");
		
		this.stopTour();
		
		if (this.ptzProtocol != null) return this.ptzProtocol.gotoPreset(presetName);
		
		CameraConfigurationPreset cameraPreset = this.device.getDeviceConfiguration().getPreset(presetName);
		
		return this.absoluteMove((int) cameraPreset.x, (int) cameraPreset.y, (int) cameraPreset.z, 100);
	}
	
	/**
	 * Same lookups and move as gotoPreset, but through absoluteMoveTour, so the tour that calls it
	 * keeps running.
	 */
	public boolean gotoPresetTour(String presetName) throws ServerException, Exception {
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		
		if (this.device.getDeviceConfiguration().getPreset(presetName) == null) throw new ServerException("Preset does not exist in camera");
		
		if (this.ptzProtocol != null) return this.ptzProtocol.gotoPreset(presetName);
		
		CameraConfigurationPreset cameraPreset = this.device.getDeviceConfiguration().getPreset(presetName);
		
		return this.absoluteMoveTour((int) cameraPreset.x, (int) cameraPreset.y, (int) cameraPreset.z, 100);
	}
	/**
	 * With a PTZ protocol, the camera is asked first, and the stored preset is dropped from a
	 * clone only when the camera reports success.
	 */
	@Override
	public boolean removePreset(String presetName) throws ServerException, Exception {
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		
		if (this.device.getDeviceConfiguration().getPreset(presetName) == null) throw new ServerException("Preset does not exist in camera");
		
		if (this.ptzProtocol != null) {
			boolean result = this.ptzProtocol.removePreset(presetName);
			
			if (result) {
				Camera newCamera = (Camera) Serialization.clone(this.device);
				
				CameraConfiguration configuration = newCamera.getDeviceConfiguration();
				
				if (configuration.getPreset(presetName) != null) {
					configuration.removePreset(presetName);
				}
				this.updateDevice(this.device, newCamera);
				
			}
			return result;
		}
		
		// Without PTZ protocol the preset is only removed from the stored configuration
		
		Camera cameraclone = (Camera) Shared.model.cloneDevice(this.device.getIdentifier());
		
		CameraConfiguration cameraConfiguration = cameraclone.getDeviceConfiguration(); 
		
		CameraConfigurationPreset preset = cameraConfiguration.getPreset(presetName);
		
		// Checked again on the fresh clone taken from the model by identifier.
		if (preset == null) throw new ServerException("Preset does not exists");
		
		cameraConfiguration.lpreset.remove(preset);
		
		this.updateDevice(this.device, cameraclone);
		
		return true;
	}
	
	/**
	 * presets and times are paired into tour steps by getPresetsTours. An existing tour with this
	 * name keeps its place and gets the new step list; otherwise a new tour is appended.
	 */
	@Override
	public boolean addTour(String tourName, String[] presets, String[] times) throws ServerException, Exception {
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		
		Camera cameraclone = (Camera) Shared.model.cloneDevice(this.device.getIdentifier());
		
		CameraConfiguration cameraConfiguration = cameraclone.getDeviceConfiguration();  
		
		List<CameraConfigurationTourPreset> lpreset = cameraConfiguration.getPresetsTours(presets, times);
		
		CameraConfigurationTour tour = cameraConfiguration.getTour(tourName);
		
		if (tour == null) {
			tour = new CameraConfigurationTour(tourName);
			cameraConfiguration.ltour.add(tour);
		}
		
		tour.lpreset = lpreset;
		
		this.updateDevice(this.device, cameraclone);
		
		return true;
	}
	
	/**
	 * The tour object comes straight from the live configuration; a tour in progress is replaced
	 * on the tour thread's next tick.
	 */
	@Override
	public boolean gotoTour(String tourName) throws ServerException, Exception {
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		
		CameraConfiguration cameraConfiguration = this.device.getDeviceConfiguration();
		
		CameraConfigurationTour tour = cameraConfiguration.getTour(tourName);
		
		if (tour == null) throw new ServerException("Tour does not exists");
		
		this.startTour(tour);
		
		return true;
	}
	
	/**
	 * Removes only the stored tour; a running tour thread keeps the object it already holds.
	 */
	@Override
	public boolean removeTour(String tourName) throws ServerException, Exception {
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		
		Camera cameraclone = (Camera) Shared.model.cloneDevice(this.device.getIdentifier());
		
		CameraConfiguration cameraConfiguration = cameraclone.getDeviceConfiguration();  
		
		CameraConfigurationTour tour = cameraConfiguration.getTour(tourName);
		
		if (tour == null) throw new ServerException("Tour does not exists");
		
		cameraConfiguration.ltour.remove(tour);
		
		this.updateDevice(this.device, cameraclone);
		
		return true;
	}
	
	/**
	 * The reboot runs on its own single-thread executor, so the caller gets an empty string at
	 * once. A failure inside is swallowed, and the executor shuts itself down after the call.
	 */
	@Override
	public String reboot() throws ServerException, Exception {
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		
		ExecutorService executor = Executors.newSingleThreadExecutor(); 
		
		executor.submit(()-> {
			try {
				this.onvifdevice.reboot();
			}catch (Exception e) {}
			
			executor.shutdown();
		});
		
		return "";
	}
	
	/**
	 * With a name, the matching snapshot entry (or the default one when none matches) selects the
	 * profile whose snapshot URL is used. With null, the first profile's URL is used and no
	 * snapshot entry is passed.
	 */
	@Override
	public CameraSnapshot takeSnapshot(String profile, int width, int height, boolean osd) throws ServerException, Exception {
		
		if (!this.isConnected()) throw new ServerException("Camera out of line");
		
		this.checkStatus();
		
		if (profile != null) {
			
			CameraInformationSnapshot cameraInformationSnapshot = this.getCameraInformationSnapshot(profile);
			
			return Snapshot.snapshot(this.device,	this.getCameraConfigurationProfile(cameraInformationSnapshot.profile).snapshotURL,	width, height, System.currentTimeMillis(), cameraInformationSnapshot);
		}
		
		return Snapshot.snapshot(this.device, this.device.getDeviceConfiguration().lprofile.get(0).snapshotURL, width, height, System.currentTimeMillis(), null);
	}
	
	/**
	 * Fills the given camera from the live session: identity fields first, then lprofile rebuilt
	 * from scratch with stream URLs and encoder data per profile, then video sources, PTZ and
	 * presets. An exception from the encoder step stops here with the profile list partly rebuilt
	 * and initialised still false.
	 */
	protected void updateConfiguration(Camera camera) throws Exception {
		OnvifDeviceInformation information = this.onvifdevice.getDeviceInformation();
		
		CameraInformation cameraInformation = camera.getDeviceInformation();
		
		cameraInformation.firmwareVersion = information.firmwareVersion;
		cameraInformation.hardwareId = information.hardwareId;
		cameraInformation.serialNumber = information.serialNumber;
		
		CameraConfiguration cameraConfiguration = camera.getDeviceConfiguration();
		
		camera.getDeviceConfiguration().lprofile.clear();
		
		List<Profile> lprofile = this.onvifdevice.getProfiles();
		
		for (Profile profile : lprofile) {
			
			CameraConfigurationProfile configurationProfile = new CameraConfigurationProfile();
			
			configurationProfile.name = profile.getName();
			configurationProfile.token = profile.getToken();
			
			this.updateVideoEncoder(profile, configurationProfile);
			
			cameraConfiguration.lprofile.add(configurationProfile);
		}
		
		this.updateVideoSource(cameraConfiguration);
		
		this.updatePtz(cameraConfiguration);
		
		this.updatePresets(cameraConfiguration);
		
		this.initialised = true;
	}
	
	/**
	 * Errors are swallowed. A source that lacks, for example, imaging or exposure data stops the
	 * loop at that point and keeps the sources added so far. A null list leaves the previous
	 * sources untouched.
	 */
	protected void updateVideoSource(CameraConfiguration cameraConfiguration) {
		
		try {
			List<VideoSource> lvideosource = this.onvifdevice.getMedia().getVideoSources();
			
			if (lvideosource == null) return;
			
			cameraConfiguration.lvideoSource.clear();
			
			for (VideoSource videoSource : lvideosource) {
				
				CameraConfigurationVideoSource configurationVideoSource = new CameraConfigurationVideoSource();
				
				configurationVideoSource.token = videoSource.getToken();
				configurationVideoSource.frameRate = videoSource.getFramerate();
				configurationVideoSource.brightness = videoSource.getImaging().getBrightness();
				configurationVideoSource.colorSaturation = videoSource.getImaging().getColorSaturation();
				configurationVideoSource.constrast = videoSource.getImaging().getContrast();
				configurationVideoSource.sharpness = videoSource.getImaging().getSharpness();
				
				configurationVideoSource.resolution = new CameraConfigurationResolution(	videoSource.getResolution().getWidth(), videoSource.getResolution().getHeight());
				
				configurationVideoSource.exposure = new CameraConfigurationExposure();
				
				Exposure exposure = videoSource.getImaging().getExposure();
				
				configurationVideoSource.exposure.time = exposure.getExposureTime();
				configurationVideoSource.exposure.gain = exposure.getGain();
				configurationVideoSource.exposure.iris = exposure.getIris();
				configurationVideoSource.exposure.maxTime = exposure.getMaxExposureTime();
				configurationVideoSource.exposure.maxGain = exposure.getMaxGain();
				configurationVideoSource.exposure.maxIris = exposure.getMaxIris();
				configurationVideoSource.exposure.minTime = exposure.getMinExposureTime();
				configurationVideoSource.exposure.minGain = exposure.getMinGain();
				configurationVideoSource.exposure.minIris = exposure.getMinIris();
				
				// ONVIF enum values are stored as small integer codes; a value that the chain does
				// not list leaves the field unset by this code.
				if (exposure.getMode() == ExposureMode.AUTO) configurationVideoSource.exposure.mode = 1; else if (exposure.getMode() == ExposureMode.MANUAL) configurationVideoSource.exposure.mode = 2;
				if (exposure.getPriority() == ExposurePriority.FRAME_RATE) configurationVideoSource.exposure.priority = 1; else if (exposure.getPriority() == ExposurePriority.LOW_NOISE) configurationVideoSource.exposure.priority = 2;
				
				configurationVideoSource.exposure.top = exposure.getWindow().getTop();
				configurationVideoSource.exposure.left = exposure.getWindow().getLeft();
				configurationVideoSource.exposure.bootom = exposure.getWindow().getBottom();
				configurationVideoSource.exposure.right = exposure.getWindow().getRight();
				
				configurationVideoSource.focus = new CameraConfigurationFocus();
				
				FocusConfiguration focus = videoSource.getImaging().getFocus();
				
				configurationVideoSource.focus.speed = focus.getDefaultSpeed();
				configurationVideoSource.focus.farLimit = focus.getFarLimit();
				configurationVideoSource.focus.nearLimit = focus.getNearLimit();
				
				if (focus.getAutoFocusMode() == AutoFocusMode.AUTO) configurationVideoSource.focus.mode = 1; else if (focus.getAutoFocusMode() == AutoFocusMode.MANUAL) configurationVideoSource.focus.mode = 2;
				
				
				// Codes: AUTO 1, ON 2, OFF 3.
				if (videoSource.getImaging().getIrCutFilter() == IrCutFilterMode.AUTO) configurationVideoSource.irCutFilter = 1; else if (videoSource.getImaging().getIrCutFilter() == IrCutFilterMode.ON) configurationVideoSource.irCutFilter = 2; else if (videoSource.getImaging().getIrCutFilter() == IrCutFilterMode.OFF) configurationVideoSource.irCutFilter = 3;
				
				configurationVideoSource.whiteBalance = new CameraConfigurationWhiteBalance();
				
				WhiteBalance whitebalance = videoSource.getImaging().getWhiteBalance();
				
				configurationVideoSource.whiteBalance.cbGain = whitebalance.getCbGain();
				configurationVideoSource.whiteBalance.crGain = whitebalance.getCrGain();
				if (whitebalance.getMode() == WhiteBalanceMode.AUTO) configurationVideoSource.whiteBalance.mode = 1; else if (whitebalance.getMode() == WhiteBalanceMode.MANUAL) configurationVideoSource.whiteBalance.mode = 2;
				
				configurationVideoSource.wideDynamicRange = new CameraConfigurationWideDynamicRange();
				
				WideDynamicRange wideDynamicRange = videoSource.getImaging().getWideDynamicRange();
				
				configurationVideoSource.wideDynamicRange.level = wideDynamicRange.getLevel();
				if (wideDynamicRange.getMode() == WideDynamicMode.ON) configurationVideoSource.wideDynamicRange.mode = 1; else if (wideDynamicRange.getMode() == WideDynamicMode.OFF) configurationVideoSource.wideDynamicRange.mode = 2;
				
				
				cameraConfiguration.lvideoSource.add(configurationVideoSource);
				
			}
			
		}catch(Exception e) {}
	}
	
	protected void updateVideoEncoder(Profile profile, CameraConfigurationProfile cameraConfigurationProfile) throws Exception {
		
		String address = this.device.getDeviceInformation().connection.address;
		
		int rtspPort = this.device.getDeviceInformation().connection.rtspPort;
		
		int httpPort = this.device.getDeviceInformation().connection.httpPort;
		
		cameraConfigurationProfile.rtspUnicastURL = this.onvifdevice.getRTSPStreamUri(cameraConfigurationProfile.token, StreamType.RTP_UNICAST, TransportProtocol.RTSP);
		
		try {
			int index1 = cameraConfigurationProfile.rtspUnicastURL.indexOf("rtsp://");
			int index2 = cameraConfigurationProfile.rtspUnicastURL.indexOf("/",index1+7);
			
			String oldAddress = cameraConfigurationProfile.rtspUnicastURL.substring(index1, index2+1);
			
			cameraConfigurationProfile.rtspUnicastURL = cameraConfigurationProfile.rtspUnicastURL.replace(oldAddress, "rtsp://"+address+":"+rtspPort+"/");
		}catch (Exception e) {	}
		
		// Multicast URI, rewritten the same way with the RTSP port.
		cameraConfigurationProfile.rtspMulticastURL = this.onvifdevice.getRTSPStreamUri(cameraConfigurationProfile.token, StreamType.RTP_MULTICAST, TransportProtocol.RTSP);
		
		try {
			int index1 = cameraConfigurationProfile.rtspMulticastURL.indexOf("rtsp://");
			int index2 = cameraConfigurationProfile.rtspMulticastURL.indexOf("/",index1+7);
			
			String oldAddress = cameraConfigurationProfile.rtspMulticastURL.substring(index1, index2+1);
			
			cameraConfigurationProfile.rtspMulticastURL = cameraConfigurationProfile.rtspMulticastURL.replace(oldAddress, "rtsp://"+address+":"+rtspPort+"/");
		}catch (Exception e) {	}
		
		cameraConfigurationProfile.snapshotURL = this.onvifdevice.getSnapshotUri(cameraConfigurationProfile.token);
		
		try {
			int index1 = cameraConfigurationProfile.snapshotURL.indexOf("http://");
			int index2 = cameraConfigurationProfile.snapshotURL.indexOf("/",index1+7);
			
			String oldAddress = cameraConfigurationProfile.snapshotURL.substring(index1, index2+1);
			
			cameraConfigurationProfile.snapshotURL = cameraConfigurationProfile.snapshotURL.replace(oldAddress, "http://"+address+":"+httpPort+"/");
		}catch (Exception e) {	}
		
		
		VideoEncoderConfiguration videoEncoderConfiguration = profile.getVideoEncoderConfiguration();
		
		if (videoEncoderConfiguration != null) {
			
			cameraConfigurationProfile.videoEncoder = new CameraConfigurationVideoEncoder();
			
			cameraConfigurationProfile.videoEncoder.name = videoEncoderConfiguration.getName();
			cameraConfigurationProfile.videoEncoder.token = videoEncoderConfiguration.getToken();
			cameraConfigurationProfile.videoEncoder.useCount = videoEncoderConfiguration.getUseCount();
			
			// Encoding codes: H.264 and MPEG-4 are both stored as 1 and JPEG as 2. The profile
			// sub-codes follow the order of the if chains.
			if (videoEncoderConfiguration.getEncoding() == VideoEncoding.H_264) {
				cameraConfigurationProfile.videoEncoder.encoding = 1;
				
				cameraConfigurationProfile.videoEncoder.h264 = new CameraConfigurationVideoEncoderH264();
				cameraConfigurationProfile.videoEncoder.h264.govLength = videoEncoderConfiguration.getH264().getGovLength();
				
				if (videoEncoderConfiguration.getH264().getH264Profile() == H264Profile.MAIN) {
					cameraConfigurationProfile.videoEncoder.h264.profile = 1;
				} else if (videoEncoderConfiguration.getH264().getH264Profile() == H264Profile.BASELINE) {
					cameraConfigurationProfile.videoEncoder.h264.profile = 2;
				} else if (videoEncoderConfiguration.getH264().getH264Profile() == H264Profile.EXTENDED) {
					cameraConfigurationProfile.videoEncoder.h264.profile = 3;
				} else if (videoEncoderConfiguration.getH264().getH264Profile() == H264Profile.HIGH) {
					cameraConfigurationProfile.videoEncoder.h264.profile = 4;
				}
				
			} else if (videoEncoderConfiguration.getEncoding() == VideoEncoding.MPEG_4) {
				cameraConfigurationProfile.videoEncoder.encoding = 1;
				
				cameraConfigurationProfile.videoEncoder.mpeg4 = new CameraConfigurationVideoEncoderMPEG4();
				cameraConfigurationProfile.videoEncoder.mpeg4.govLength = videoEncoderConfiguration.getMPEG4().getGovLength();
				
				if (videoEncoderConfiguration.getMPEG4().getMpeg4Profile() == Mpeg4Profile.ASP) {
					cameraConfigurationProfile.videoEncoder.mpeg4.profile = 1;
				} else if (videoEncoderConfiguration.getMPEG4().getMpeg4Profile() == Mpeg4Profile.SP) {
					cameraConfigurationProfile.videoEncoder.mpeg4.profile = 2;
				}
				
			} else if (videoEncoderConfiguration.getEncoding() == VideoEncoding.JPEG) {
				cameraConfigurationProfile.videoEncoder.encoding = 2;
			}
			
			cameraConfigurationProfile.videoEncoder.multicast = new CameraConfigurationVideoEncoderMulticast();
			cameraConfigurationProfile.videoEncoder.multicast.address4 = videoEncoderConfiguration.getMulticast().getAddress().getIPv4Address();
			cameraConfigurationProfile.videoEncoder.multicast.address6 = videoEncoderConfiguration.getMulticast().getAddress().getIPv6Address();
			cameraConfigurationProfile.videoEncoder.multicast.port = videoEncoderConfiguration.getMulticast().getPort();
			cameraConfigurationProfile.videoEncoder.multicast.ttl = videoEncoderConfiguration.getMulticast().getTTL();
			cameraConfigurationProfile.videoEncoder.multicast.autoStart = videoEncoderConfiguration.getMulticast().isAutoStart();
			
			cameraConfigurationProfile.videoEncoder.resolution = new CameraConfigurationResolution(	videoEncoderConfiguration.getResolution().getWidth(), videoEncoderConfiguration.getResolution().getHeight());
			cameraConfigurationProfile.videoEncoder.quality = videoEncoderConfiguration.getQuality();
			cameraConfigurationProfile.videoEncoder.frameRate = videoEncoderConfiguration.getRateControl().getFrameRateLimit();
			cameraConfigurationProfile.videoEncoder.encodingInterval = videoEncoderConfiguration.getRateControl().getEncodingInterval();
			cameraConfigurationProfile.videoEncoder.bitRate = videoEncoderConfiguration.getRateControl().getBitrateLimit();
			cameraConfigurationProfile.videoEncoder.sessionTimeout = videoEncoderConfiguration.getSessionTimeout().toString();
			
			// Options are read per encoder token and profile token. The quality range is read
			// without a null check, while the H.264 bitrate, interval and frame-rate ranges are
			// copied only when the camera supplies them.
			VideoEncoderConfigurationOptions videoEncoderConfigurationOptions = this.onvifdevice.getMedia().getVideoEncoderConfigurationOptions(videoEncoderConfiguration.getToken(), cameraConfigurationProfile.token);
			
			cameraConfigurationProfile.videoEncoderOptions = new CameraConfigurationVideoEncoderOptions();
			
			cameraConfigurationProfile.videoEncoderOptions.qualityMin = videoEncoderConfigurationOptions.getQualityRange().getMin();
			cameraConfigurationProfile.videoEncoderOptions.qualityMax = videoEncoderConfigurationOptions.getQualityRange().getMax();
			
			cameraConfigurationProfile.videoEncoderOptions.h264 = new CameraConfigurationVideoEncoderOptionsH264();
			
			if (videoEncoderConfigurationOptions.getExtension() != null && videoEncoderConfigurationOptions.getExtension().getH264() != null) {
				cameraConfigurationProfile.videoEncoderOptions.h264.bitrateMin = videoEncoderConfigurationOptions.getExtension().getH264().getBitrateRange().getMin();
				cameraConfigurationProfile.videoEncoderOptions.h264.bitrateMax = videoEncoderConfigurationOptions.getExtension().getH264().getBitrateRange().getMax();
			}
			
			if (videoEncoderConfigurationOptions.getH264()!=null) {
				
				if (videoEncoderConfigurationOptions.getH264().getEncodingIntervalRange()!=null) {
					cameraConfigurationProfile.videoEncoderOptions.h264.encodingIntervalMin = videoEncoderConfigurationOptions.getH264().getEncodingIntervalRange().getMin();
					cameraConfigurationProfile.videoEncoderOptions.h264.encodingIntervalMax = videoEncoderConfigurationOptions.getH264().getEncodingIntervalRange().getMax();
				}
				
				if (videoEncoderConfigurationOptions.getH264().getFrameRateRange()!=null) {
					cameraConfigurationProfile.videoEncoderOptions.h264.framerateMin = videoEncoderConfigurationOptions.getH264().getFrameRateRange().getMin();
					cameraConfigurationProfile.videoEncoderOptions.h264.framerateMax = videoEncoderConfigurationOptions.getH264().getFrameRateRange().getMax();
					
					// The GOV length range sits under the frame-rate check, so it is copied only
					// when a frame-rate range exists.
					cameraConfigurationProfile.videoEncoderOptions.h264.govLengthMin = videoEncoderConfigurationOptions.getH264().getGovLengthRange().getMin();
					cameraConfigurationProfile.videoEncoderOptions.h264.govLengthMax = videoEncoderConfigurationOptions.getH264().getGovLengthRange().getMax();
				}
				
				for (H264Profile h264Profile : videoEncoderConfigurationOptions.getH264().getH264ProfilesSupported()) {
					cameraConfigurationProfile.videoEncoderOptions.h264.profiles.add(h264Profile.name());
				}
				
				for (VideoResolution  resolution : videoEncoderConfigurationOptions.getH264().getResolutionsAvailable()) {
					cameraConfigurationProfile.videoEncoderOptions.h264.resolutions.add(new CameraConfigurationResolution(resolution.getWidth(), resolution.getHeight()));
				}
			}
			
		}
		
	}
	
	/**
	 * No PTZ data is read at this level; updateConfiguration still calls it, between the video
	 * sources and the presets.
	 */
	protected void updatePtz(CameraConfiguration cameraConfiguration) {
	}
	
	protected void updatePresets(CameraConfiguration cameraConfiguration) {
	}
	
	/**
	 * Statuses 0, 4, 5, 6 and 7 refuse the operation with the matching message. Statuses 1, 2, 3
	 * and 8, and any other value, let it go ahead.
	 */
	protected void checkStatus() throws ServerException {
		
		switch (this.device.getStatus()) {
		
		case 0:
			throw new ServerException("Camera null");
			
		case 1:
			break;
			
		case 2:
			break;
			
		case 3:
			break;
			
		case 4:
			throw new ServerException("Camera invalid");
			
		case 5:
			throw new ServerException("Camera disabled");
			
		case 6:
			throw new ServerException("Camera in simulation mode");
			
		case 7:
			throw new ServerException("Camera offline");
			
		case 8:
			break;
			
		default:
			break;
			
		}
	}
	
	/**
	 * Each profile is tested by name, then by token, both ignoring case, in list order. Returns
	 * null when nothing matches, or after logging if the lookup throws.
	 */
	protected CameraConfigurationProfile getCameraConfigurationProfile(String name) throws Exception {
		try {
			for (CameraConfigurationProfile cameraConfigurationProfile : this.device.getDeviceConfiguration().lprofile) {
				if (cameraConfigurationProfile.name.equalsIgnoreCase(name)) return cameraConfigurationProfile;
				if (cameraConfigurationProfile.token.equalsIgnoreCase(name)) return cameraConfigurationProfile;
			}
		}catch (Exception e) {
			Shared.println(this.name, e);
		}
		
		return null;
	}
	
	/**
	 * Matches the name exactly, case included. Otherwise it falls back to the default entry,
	 * numbered from 1; for example, defaultSnapshot 2 returns the second entry.
	 */
	protected CameraInformationSnapshot getCameraInformationSnapshot(String name) throws ServerException, Exception {
		
		for (CameraInformationSnapshot cameraInformationSnapshot : this.device.getDeviceInformation().lsnapshot) {
			if (cameraInformationSnapshot.name.equals(name)) return cameraInformationSnapshot;
		}
		
		return this.device.getDeviceInformation().lsnapshot.get(this.device.getDeviceInformation().defaultSnapshot - 1);
	}
	
	/**
	 * A false heartbeat and any exception, including the one from a null session after a failed
	 * connect, take the same path. The offline alarm is raised once the grace period is over, and
	 * the session is dropped so the next cycle reconnects. A good heartbeat clears the offline
	 * alarm and publishes the clone.
	 */
	protected void heartbeat() {
		try {
			if (!this.onvifdevice.heartbeat()) {
				
				if (this.activateOfflineAlarm()) {
					
					Camera cameraclone = (Camera) Shared.model.cloneDevice(this.device.getIdentifier());
					
					if (cameraclone.getAlarm("alarm_offline")<=0) {
						cameraclone.getDeviceAlarms().clear();
						cameraclone.setAlarm("alarm_offline", true);
						cameraclone.setAlarm("alarm_snapshot", false);
						
						this.updateTranscodersStatus(cameraclone, 2);
						
						this.updateDevice(this.device, cameraclone);
					}
					
					if (this.firsttime) {
						this.firsttime = false;
						
						String message = Shared.getMessage("Camera offline by heartbeat");
						Shared.println(this.name, message);
					}
					
				}
				
				this.disconnect(3);
				
			} else {
				Camera cameraclone = (Camera) Shared.model.cloneDevice(this.device.getIdentifier());
				
				cameraclone.setAlarm("alarm_offline", false);
				
				this.updateTranscodersStatus(cameraclone, 3);
				
				this.updateDevice(this.device, cameraclone);
			}
			
		} catch (Exception e) {
			
			try {
				
				if (this.activateOfflineAlarm()) {
					
					Camera cameraclone = (Camera) Shared.model.cloneDevice(this.device.getIdentifier());
					
					if (cameraclone.getAlarm("alarm_offline")<=0) {
						cameraclone.getDeviceAlarms().clear();
						cameraclone.setAlarm("alarm_offline", true);
						cameraclone.setAlarm("alarm_snapshot", false);
						
						this.updateTranscodersStatus(cameraclone, 4);
						
						this.updateDevice(this.device, cameraclone);
					}
					
					if (this.firsttime) {
						this.firsttime = false;
						
						String message = Shared.getMessage("Camera offline by heartbeat");
						Shared.println(this.name, message);
					}
					
				}
				
				this.disconnect(33);
				
			} catch (Exception i) {}
		}
	}
	
	/**
	 * Grace period for the offline alarm. The first failure after a good connect stamps
	 * lastTsOffline, and the method returns false until secondsForOffline have passed. With 60
	 * seconds, failures at 0 s and 30 s return false and one at 61 s returns true. If the
	 * configuration cannot be read, it returns true.
	 */
	protected boolean activateOfflineAlarm() {
		
		try {
			
			Configuration configuration = (Configuration) Shared.configuration;
			
			if (this.lastTsOffline<0) this.lastTsOffline = System.currentTimeMillis();
			
			if ((System.currentTimeMillis() - this.lastTsOffline) < configuration.detail.secondsForOffline * 1000L) return false;
			
		} catch (Exception e) {}
		
		return true;
	}
	
	
	/**
	 * Ticks once a second and, while tour is set, hands each step to nextPreset; startTour and
	 * stopTour only change that field.
	 */
	public class ControllerTour extends Thread {
		
		public long periodmillis = 1000;
		
		public CameraConfigurationTour tour = null;
		
		/**
		 * Index of the last preset visited; -1 makes the first step go to index 0.
		 */
		private int position = -1;
		
		private CameraConfigurationTourPreset currentPreset = null;
		
		private long tsConnectionPreset = -1;
		
		/**
		 * Reads the outer device, so it must be constructed after the controller has its device.
		 */
		public ControllerTour() {
			String name = "Controller tour "+ControllerCameraOnvif.this.device.getDeviceInformation().getName();
			this.setName(name);
		}
		@Override
		public void run() {
			
			while (!this.isInterrupted()) {
				
				if (ControllerCameraOnvif.this.exit) break;
				
				if (this.tour != null) {
					
					try {
						
						this.nextPreset	();
						
					} catch (Exception e) {
						Shared.println(this.getName(), e);
					}
				}
				
				try {
					sleep(this.periodmillis);
				} catch (Exception i) {}
				
			}
		}
		
		private void nextPreset() {
			
			try {
				
				// Dwell time: a step with time 10 is left once 11000 ms have passed since its move
				// returned. Without a current preset, it moves at once.
				if (this.currentPreset != null) if ((System.currentTimeMillis() - this.tsConnectionPreset) < (this.currentPreset.time +1)  * 1000L) return;
				
				this.position = this.position + 1;
				// Wraps to the first step, so the tour repeats until it is stopped.
				if (this.position >= this.tour.lpreset.size()) this.position = 0;
				
				CameraConfigurationTourPreset preset = this.tour.lpreset.get(this.position);
				
				// If the move throws, position has still advanced while the timestamp stays, so
				// the next tick tries the following step.
				ControllerCameraOnvif.this.gotoPresetTour(preset.name);
				
				this.currentPreset = preset;
				this.tsConnectionPreset = System.currentTimeMillis();
				
			}catch (Exception e) {
				Shared.println(this.getName(), e);
			}
			
		}
	}
	
	/**
	 * Takes snapshot rounds on a period equal to the largest period among the snapshot entries.
	 * When activateSnapshot is set, it takes an extra round without shifting the regular schedule.
	 */
	public class ControllerSnapshot extends Thread {
		
		/**
		 * -1 until the first pass, which skips the snapshot, so the first round comes one period
		 * after start. It is only ever maxed with itself, so it does not drop when entries change.
		 */
		public long periodmillis = -1;
		
		public boolean activateSnapshot = false;
		
		/**
		 * Deadline of an interrupted wait, kept so that a forced round resumes the same schedule.
		 */
		private long realStopTimestamp = -1;
		
		public ControllerSnapshot() {
			String name = "Controller snapshot "+ControllerCameraOnvif.this.device.getDeviceInformation().getName();
			this.setName(name);
		}

		@Override
		public void run() {
			
			while (!this.isInterrupted()) {
				
				if (ControllerCameraOnvif.this.exit) break;
				
				long startTimestamp = System.currentTimeMillis();
				
				// With no snapshot entries, it rechecks once a minute and does nothing else.
				if (ControllerCameraOnvif.this.device.getDeviceInformation().lsnapshot.size() <= 0) {
					try {
						sleep(60000);
					} catch (Exception e) {}
					continue;
				}
				
				try {
					
					if (this.periodmillis >= 0) {
						this.snapshot();
					}
					
					ControllerCameraOnvif.this.lastSnapshot = System.currentTimeMillis();
					
				} catch (Exception e) {
				}
				
				// Stamped after every pass, including a failed or skipped one.
				ControllerCameraOnvif.this.lastSnapshot = System.currentTimeMillis();
				
				for (CameraInformationSnapshot cameraInformationSnapshot: ControllerCameraOnvif.this.device.getDeviceInformation().lsnapshot) {
					// Periods are in seconds; entries of 30 and 120 give 120000 ms.
					this.periodmillis = Math.max(this.periodmillis, cameraInformationSnapshot.period * 1000);
				}
				
				// Minute for default period
				if (this.periodmillis == 0) {
					this.periodmillis = 60000;
				}
				
				try {
					// Check for errors in clock.
					if (startTimestamp > System.currentTimeMillis()) {
						startTimestamp = System.currentTimeMillis();
					}
					
					long stopTimestamp = startTimestamp + this.periodmillis;
					
					// Example: the wait toward deadline S is broken by the flag, and S is saved
					// below. The next pass shoots at once, finds the flag, clears it, and waits
					// until S again instead of a full new period.
					if (this.activateSnapshot) {
						this.activateSnapshot = false;
						if (this.realStopTimestamp >0) stopTimestamp = this.realStopTimestamp;
						this.realStopTimestamp = -1;
					}
					
					while (System.currentTimeMillis() < stopTimestamp) {
						
						if (ControllerCameraOnvif.this.exit) break;
						if (this.activateSnapshot) break;
						
						try {
							sleep(50);
						} catch (Exception e) {
						}
					}
					
					// A wait that ended because of the flag keeps its deadline for the pass after
					// the forced round.
					if (this.activateSnapshot) this.realStopTimestamp =  stopTimestamp;
					
				} catch (Exception e) {
				}
			}
			
			// Reached once exit is set. After 90 s, the factory is asked to add a controller for
			// the same device, which brings control back.
			try {
				
				String message = Shared.getMessage("Waiting to restart controller camera");
				Shared.println(ControllerCameraOnvif.this.name, message);
				
				sleep(90000);
				
				message = Shared.getMessage("Restarting controller camera: "+ControllerCameraOnvif.this.device.getDeviceConfiguration().lpreset.size());
				Shared.println(ControllerCameraOnvif.this.name, message);
				
				Shared.factory.addController(ControllerCameraOnvif.this.device);
				
				message = Shared.getMessage("Restarted controller camera: "+ControllerCameraOnvif.this.device.getDeviceConfiguration().lpreset.size());
				Shared.println(ControllerCameraOnvif.this.name, message);
				
			} catch (Exception e) {
				Shared.println(this.getName(), e);
			}
		}

		/**
		 * A round goes through every snapshot entry in order, moving where needed and storing an
		 * image. The snapshot alarm is cleared and the model updated after each stored image.
		 */
		private void snapshot() {
			
			if (!ControllerCameraOnvif.this.initialised) return;
			
			if (!ControllerCameraOnvif.this.isConnected()) return;
			
			if (ControllerCameraOnvif.this.device.getDeviceInformation().lsnapshot.size() == 0) return;
			
			// A serialised clone carries the alarm changes, so each update is published without
			// editing the live device object.
			Camera cameraclone = (Camera) Serialization.clone(ControllerCameraOnvif.this.device);
			
			CameraInformationSnapshot cameraInformationSnapshot = null;
			
			CameraStatusPosition originalPosition = null;
			
			try {
				
				ControllerCameraOnvif.this.snapshotOperation = true;
				
				// Position before the round, used to put the camera back at the end.
				originalPosition = ControllerCameraOnvif.this.getPosition();
				
				for (CameraInformationSnapshot information : cameraclone.getDeviceInformation().lsnapshot) {
					
					CameraConfigurationProfile cameraConfigurationProfile = ControllerCameraOnvif.this.getCameraConfigurationProfile(information.profile);
					
					String url = cameraConfigurationProfile.snapshotURL;
					
					if (information.position != null) {
						
						// One hard-coded camera identifier is not moved here or on return; its
						// entries are shot wherever the camera points.
						if (!cameraclone.getIdentifier().equalsIgnoreCase("cctv-navacerrada-1")) {
							
							// An all-zero position is shot without moving.
							if (information.position.pan !=0 || information.position.tilt !=0 || information.position.zoom !=0) {
								ControllerCameraOnvif.this.absoluteMoveTour(information.position.pan, information.position.tilt, information.position.zoom, 100);
							}
						}
						
						// The 7.5 s pause follows every entry that has a position, whether or not
						// a move was sent, to let the image settle.
						sleep(7500);
					}
					
					ControllerCameraOnvif.this.onvifdevice.getSnapshotUri(cameraConfigurationProfile.token);
					
					// Width and height 0 are passed for stored snapshots.
					Snapshot.snapshotfile(cameraclone, url, 0, 0, System.currentTimeMillis(), information);
					
					if (ControllerCameraOnvif.this.device.getAlarm("alarm_snapshot")>0) {
						String message = Shared.getMessage("Alarm Snapshot Off");
						Shared.println(ControllerCameraOnvif.this.name, message);
					}
					
					cameraclone.setAlarm("alarm_snapshot", false);
					ControllerCameraOnvif.this.updateTranscodersStatus(cameraclone, 5);
					ControllerCameraOnvif.this.updateDevice(ControllerCameraOnvif.this.device, cameraclone);
				}
				
				
			}
			catch (Exception e) {
				
				// The first failing snapshot ends the whole round and raises the snapshot alarm.
				// The alarm-on message and the exception are printed only when the alarm was not
				// already on in the model.
				cameraclone.setAlarm("alarm_snapshot", true);
				
				if (ControllerCameraOnvif.this.device.getAlarm("alarm_snapshot")<=0) {
					String message = Shared.getMessage("Alarm Snapshot On");
					Shared.println(ControllerCameraOnvif.this.name, message);
					Shared.println(ControllerCameraOnvif.this.name, e);
					
				}
				
				ControllerCameraOnvif.this.updateTranscodersStatus(cameraclone, 6);
				ControllerCameraOnvif.this.updateDevice(ControllerCameraOnvif.this.device, cameraclone);
				return;
				
			} finally {
				// Runs after success and failure alike. snapshotOperation is cleared last, so
				// other work stays refused until the camera has been sent back.
				try {
					if (!cameraclone.getIdentifier().equalsIgnoreCase("cctv-navacerrada-1")) {

						cameraInformationSnapshot = cameraclone.getDeviceInformation().lsnapshot.get(cameraclone.getDeviceInformation().defaultSnapshot - 1);
						this.checkTimeReturnToSnapshot1(originalPosition, cameraInformationSnapshot);
					}
				}catch (Exception e) {}
				ControllerCameraOnvif.this.snapshotOperation = false;
			}		
		}
		
		/**
		 * During the first periodmillis/60000 minutes of each even hour, the camera parks at the
		 * default snapshot position; otherwise it goes back to where it was before the round. With
		 * a 300000 ms period, hour 14 minute 3 parks it, while hour 15 minute 3 or hour 14 minute
		 * 7 restores it. If parking throws, the earlier position is used.
		 */
		private void checkTimeReturnToSnapshot1(CameraStatusPosition originalPosition, CameraInformationSnapshot cameraInformationSnapshot) {
			try {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				
				if (hour %2 == 0) {
					
					// Minute 0 is included, and the bound uses integer division; a 90000 ms period
					// gives 1, so minutes 0 and 1 qualify.
					if (minute >= 0  && minute <= this.periodmillis / 60000) {
						
						try {
							ControllerCameraOnvif.this.absoluteMoveTour(cameraInformationSnapshot.position.pan, cameraInformationSnapshot.position.tilt, cameraInformationSnapshot.position.zoom, 100);
						}catch (Exception e){
							ControllerCameraOnvif.this.absoluteMoveTour(originalPosition.pan, originalPosition.tilt, originalPosition.zoom, 100);
						}
						
					} else {
						ControllerCameraOnvif.this.absoluteMoveTour(originalPosition.pan, originalPosition.tilt, originalPosition.zoom, 100);
					}
				} else {
					ControllerCameraOnvif.this.absoluteMoveTour(originalPosition.pan, originalPosition.tilt, originalPosition.zoom, 100);
				}
			} catch (Exception e) { 
				Shared.println(this.getName(), e);
			}
		}
	}
	
	/**
	 * Model update failures are logged with their stack and not rethrown, so callers carry on.
	 */
	protected void updateDevice(Device camera, Device cameraclone) {
		try {
			Shared.model.updateDevice(camera, cameraclone);
		} catch (Exception e) {
			Shared.printstack(this.name, e);
		}
	}
	
	/**
	 * Each field present becomes a separate CameraCommands holding only that field, so each action
	 * records only its own part. They run in the order reset, preset, tour, transcoders. reset
	 * acts only on value 1, and transcoders only on a non-empty list.
	 */
	@Override
	public DeviceAction[] sendCommands(InteropParameters parameters) throws SerializationException {
		
		try {
			
			List<DeviceAction> result = new ArrayList<DeviceAction>();
			
			CameraCommands cameraCommands = (CameraCommands) Serialization.deserialize(CameraCommands.class, (String) parameters.getParameterValue("body-content"));
			
			if (cameraCommands.reset == 1) {
				
				CameraCommands command = new CameraCommands();
				command.reset = cameraCommands.reset;
				result.add(this.reset(parameters, command));
				
			}
			
			if (cameraCommands.preset != null) {
				
				CameraCommands command = new CameraCommands();
				command.preset = cameraCommands.preset;
				result.add(this.preset(parameters, command));
			}
			
			if (cameraCommands.tour != null) {
				
				CameraCommands command = new CameraCommands();
				command.tour = cameraCommands.tour;
				result.add(this.tour(parameters, command));
				
			}
			
			if (cameraCommands.ltranscoders != null && cameraCommands.ltranscoders.size() >0) {
				
				CameraCommands command = new CameraCommands();
				command.ltranscoders = cameraCommands.ltranscoders;
				result.add(this.transcodersSharing(parameters, command));
				
			}
			
			return result.toArray(new DeviceAction[result.size()]);
			
		}finally {
			// In finally, so even a body that fails to deserialise triggers an immediate poll.
			this.updateNow = true;
		}
	}
	
	/**
	 * Result 1 means the reboot was started on its executor; a disconnected camera gives 2 with
	 * the exception message. Either way the action is added to the model before being returned.
	 */
	private DeviceAction reset(InteropParameters parameters, CameraCommands cameraCommand) {
		
		String language = (String) parameters.getParameterValue("language");
		
		DeviceAction action = new DeviceAction(this.device, parameters, cameraCommand);
		action.actionName = Shared.getMessage(language, "Reset");
		
		try {
			
			this.reboot();
			
			DeviceActionResult actionResult = new DeviceActionResult((byte) 1);
			
			action.setResult(actionResult);
			
			Shared.model.addAction(action);
			
			return action;
			
			
		} catch (Exception e) {
			
			DeviceActionResult actionResult = new DeviceActionResult((byte) 2, e.getMessage());
			
			action.setResult(actionResult);
			
			Shared.model.addAction(action);
			
			return action;
		}
	}
	
	/**
	 * gotoPreset stops any running tour before moving; a missing preset or an offline camera gives
	 * result 2.
	 */
	private DeviceAction preset(InteropParameters parameters, CameraCommands cameraCommand) {
		
		String language = (String) parameters.getParameterValue("language");
		
		DeviceAction action = new DeviceAction(this.device, parameters, cameraCommand);
		action.actionName = Shared.getMessage(language, "Select preset");
		
		try {
			
			this.gotoPreset(cameraCommand.preset);
			
			DeviceActionResult actionResult = new DeviceActionResult((byte) 1);
			
			action.setResult(actionResult);
			
			Shared.model.addAction(action);
			
			return action;
			
		} catch (Exception e) {
			
			DeviceActionResult actionResult = new DeviceActionResult((byte) 2, e.getMessage());
			
			action.setResult(actionResult);
			
			Shared.model.addAction(action);
			
			return action;
		}
	}
	
	/**
	 * A missing tour or an offline camera gives result 2 with the exception message.
	 */
	private DeviceAction tour(InteropParameters parameters, CameraCommands cameraCommand) {
		
		String language = (String) parameters.getParameterValue("language");
		
		DeviceAction action = new DeviceAction(this.device, parameters, cameraCommand);
		action.actionName = Shared.getMessage(language, "Select tour");
		
		try {
			
			this.gotoTour(cameraCommand.tour);
			
			DeviceActionResult actionResult = new DeviceActionResult((byte) 1);
			
			action.setResult(actionResult);
			
			Shared.model.addAction(action);
			
			return action;
			
		} catch (Exception e) {
			
			DeviceActionResult actionResult = new DeviceActionResult((byte) 2, e.getMessage());
			
			action.setResult(actionResult);
			
			Shared.model.addAction(action);
			
			return action;
		}		
	}
	
	/**
	 * Watchdog task scheduled by connect; it runs only if it is not cancelled within 10 minutes.
	 */
	class TaskConnection extends TimerTask
	{
		public void run()
		{
			// Finish if connection in controller camera freezes.
			ControllerCameraOnvif.this.exit=true;
		}   
	}
}
