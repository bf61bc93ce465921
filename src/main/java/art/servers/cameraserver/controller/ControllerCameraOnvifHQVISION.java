/*
 * Connects to an HQVISION camera over ONVIF and reads its pan, tilt and zoom. connect works on a
 * clone of the device and records online or offline alarm changes on that clone. It writes the
 * clone back with updateDevice, then starts the snapshot and tour controllers if they are not yet
 * running. getPosition uses ptzProtocol when one is set; otherwise it converts the ONVIF PTZ
 * status to degrees and percent. addPreset stores whatever getPosition returns.
 */
package art.servers.cameraserver.controller;

import art.libraries.onvif.OnvifDeviceHQVISION;
import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraInformation;
import art.library.model.devices.cctv.camera.status.CameraStatusPosition;
import art.servers.ServerException;
import art.servers.cameraserver.Shared;

import org.onvif.ver10.schema.PTZStatus;

public class ControllerCameraOnvifHQVISION extends ControllerCameraOnvif {

	public ControllerCameraOnvifHQVISION(Camera device) {
		super(device);
	}

	@Override
	protected void connect() {

		// Alarm changes are made on this clone and reach the shared device only through
		// updateDevice further down.
		Camera cameraclone=(Camera)Shared.model.cloneDevice(device);
		
		try {
			
			// This return leaves the whole method, so when already connected neither updateDevice
			// nor the controller startup below runs.
			if (isConnected()) return;

			disconnect(4);
			
			CameraInformation information=cameraclone.getDeviceInformation();
			
			onvifdevice=new OnvifDeviceHQVISION(information.connection.address, information.connection.onvifPort, user, password);
			
			updateConfiguration(cameraclone);

			// "Camera online" is logged on the first successful attempt and again on each recovery
			// from an offline alarm.
			if (cameraclone.getAlarm("alarm_offline") > 0 || firsttime) {
				firsttime=false;
				cameraclone.setAlarm("alarm_offline", false);
				String message=Shared.getMessage("Camera online");
				Shared.println(name,message);
			}			

		} catch (Exception exception) {
			
			if (activateOfflineAlarm()) {
				// All other alarms are cleared only when the offline alarm is being raised, not
				// while it is already set.
				if (cameraclone.getAlarm("alarm_offline") <= 0) {
			        cameraclone.getDeviceAlarms().clear();
					cameraclone.setAlarm("alarm_offline", true);
				}
				// The exception is printed only if no earlier connect attempt has run.
				if (firsttime) {
					firsttime=false;
					Shared.println(name,exception);
				}
			}
			
			disconnect(5);
		}

		updateDevice(device, cameraclone);
		
		// The snapshot controller waits until initialised is true, while the tour controller
		// starts on the first call that reaches this point.
		if (controllerSnapshot==null && initialised) {
			controllerSnapshot=new ControllerSnapshot();
			controllerSnapshot.start();
		}
		
		if (controllerTour==null) {
			controllerTour=new ControllerTour();
			controllerTour.start();
		}
		
	}

	/***********************************************************/
	/* Position                                                */
	/***********************************************************/

	@Override
	public CameraStatusPosition getPosition() throws ServerException, Exception {
		
		if (!isConnected()) throw new ServerException("Camera out of line");
		
		if (ptzProtocol!=null) {
			return ptzProtocol.getPosition();
		} else {
			PTZStatus ptzstatus=onvifdevice.getPTZStatus();

			CameraStatusPosition cameraStatusPosition=new CameraStatusPosition();
			float x=ptzstatus.getPosition().getPanTilt().getX();
			// ONVIF pan in -1..1 maps to 0..360 degrees: x=0.5 gives 90, and x=-0.5 gives
			// -90+360=270.
			if (x>=0) {
				cameraStatusPosition.pan=(int)(x*180);
			} else {
				cameraStatusPosition.pan=(int)(x*180)+360;
			}
			float y=ptzstatus.getPosition().getPanTilt().getY();
			// Tilt scales to ±90 degrees and zoom to 0..100, and the int casts truncate both.
			cameraStatusPosition.tilt=(int)(y*90);
			cameraStatusPosition.zoom=(int)(ptzstatus.getPosition().getZoom().getX()*100);
			
			Shared.println(name,"Position: "+x+" - "+cameraStatusPosition.pan+" - "+y+" - "+cameraStatusPosition.tilt);
			return cameraStatusPosition;
		}

	}

	@Override
	public boolean addPreset(String presetName) throws ServerException, Exception {
		
		if (!isConnected()) throw new ServerException("Camera out of line");
			
		// The position comes from getPosition, so the preset follows ptzProtocol when one is set.
		Shared.getModel().addPreset(device, presetName, getPosition());
		return true;
		
	}
	
}
