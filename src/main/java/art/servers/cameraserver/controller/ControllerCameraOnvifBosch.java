/*
 * Connects to an ONVIF camera through OnvifDeviceBosch and reports its PTZ position; all other
 * behavior comes from ControllerCameraOnvif. connect rebuilds the client, reloads the
 * configuration and updates alarm_offline on a device clone, then starts the snapshot and tour
 * threads once.
 */
package art.servers.cameraserver.controller;

import art.libraries.onvif.OnvifDeviceBosch;
import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraInformation;
import art.library.model.devices.cctv.camera.status.CameraStatusPosition;
import art.servers.ServerException;
import art.servers.cameraserver.Shared;

import org.onvif.ver10.schema.PTZStatus;

public class ControllerCameraOnvifBosch extends ControllerCameraOnvif {

	public ControllerCameraOnvifBosch(Camera camera) {
		super(camera);
	}

	@Override
	protected void connect() {
		// Returns before writing anything while connected. Otherwise it drops the old connection
		// with disconnect(4) and builds a new Bosch client from the clone's address and onvifPort.
		// alarm_offline is cleared on the first call or whenever it was set.
		Camera cameraclone = (Camera)Shared.model.cloneDevice(device);
		try {
			if (isConnected()) return;
			disconnect(4);
			CameraInformation information = cameraclone.getDeviceInformation();
			this.onvifdevice = new OnvifDeviceBosch(information.connection.address, information.connection.onvifPort, user, password);
			updateConfiguration(cameraclone);
			if ((cameraclone.getAlarm("alarm_offline") > 0) || firsttime) {
				firsttime = false;
				cameraclone.setAlarm("alarm_offline", false);
				String message = Shared.getMessage("Camera online");
				Shared.println(name, message);
			}
		} catch (Exception exception) {
			// On failure, alarm_offline is raised only when activateOfflineAlarm() allows it and
			// the alarm is not already set. The exception is logged only on the first attempt, and
			// the connection is then dropped with disconnect(5).
			if (activateOfflineAlarm()) {
				if (cameraclone.getAlarm("alarm_offline") <= 0) {
					cameraclone.getDeviceAlarms().clear();
					cameraclone.setAlarm("alarm_offline", true);
				}
				if (firsttime) {
					firsttime = false;
					Shared.println(name, exception);
				}
			}
			disconnect(5);
		}
		// The clone is written back on both the success and failure paths. The snapshot thread
		// also waits for initialised, and each thread is created only while its field is still
		// null.
		updateDevice(device, cameraclone);
		if ((this.controllerSnapshot == null) && initialised) {
			this.controllerSnapshot = new ControllerSnapshot();
			this.controllerSnapshot.start();
		}
		if (this.controllerTour == null) {
			this.controllerTour = new ControllerTour();
			this.controllerTour.start();
		}
	}
	
	/* ---------------------- Obtenção da localização da câmera ------------------ */
	@Override
	public CameraStatusPosition getPosition() throws ServerException, Exception {
		if (!isConnected()) throw new ServerException("Camera out of line");
		if (ptzProtocol != null) {
			return ptzProtocol.getPosition();
		} else {
			// Without a ptzProtocol, the ONVIF PTZ status is scaled as reported: pan = x * 360,
			// tilt = y * 90, zoom = z * 100, each truncated toward zero. For example, x 0.25, y
			// 0.5 and z 0.1 give pan 90, tilt 45 and zoom 10.
			PTZStatus ptzstatus = onvifdevice.getPTZStatus();
			float x = ptzstatus.getPosition().getPanTilt().getX();
			float y = ptzstatus.getPosition().getPanTilt().getY();
			float z = ptzstatus.getPosition().getZoom().getX();
			// Every call logs the raw values and then the scaled ones, so each position read
			// writes two log lines.
			Shared.println(name, "1.Get_Position: " + x + " " + y + " " + z);
			int pan = (int)(x * 360);
			int tilt = (int)(y * 90);
			int zoom = (int)(z * 100);
			Shared.println(name, "2.Get_Position: " + pan + " " + tilt + " " + zoom);
			CameraStatusPosition cameraStatusPosition = new CameraStatusPosition();
			cameraStatusPosition.pan = pan;
			cameraStatusPosition.tilt = tilt;
			cameraStatusPosition.zoom = zoom;
			return cameraStatusPosition;
		}
	}

}
