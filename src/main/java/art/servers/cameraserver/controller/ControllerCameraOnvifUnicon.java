/*
 * Connects to a Unicon camera over ONVIF and reads its pan, tilt and zoom. connect works on a
 * clone of the device, raises or clears the offline alarm on that clone and writes it back with
 * updateDevice. It then starts the snapshot and tour controllers if they are not running.
 * getPosition uses ptzProtocol when set and otherwise scales the raw ONVIF PTZ values.
 */
package art.servers.cameraserver.controller;

import art.libraries.onvif.OnvifDeviceUnicon;
import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraInformation;
import art.library.model.devices.cctv.camera.status.CameraStatusPosition;
import art.servers.ServerException;
import art.servers.cameraserver.Shared;

import org.onvif.ver10.schema.PTZStatus;

public class ControllerCameraOnvifUnicon extends ControllerCameraOnvif {

	public ControllerCameraOnvifUnicon(Camera device) {
		super(device);
	}

	@Override
	protected void connect() {

		Camera cameraclone=(Camera)Shared.model.cloneDevice(device);
		
		try {
			
			// This return skips updateDevice and the controller startup below, so they run only
			// after a fresh connect attempt.
			if (isConnected()) return;

			disconnect(4);
			
			CameraInformation information=cameraclone.getDeviceInformation();
			
			onvifdevice=new OnvifDeviceUnicon(information.connection.address, information.connection.onvifPort, user, password);

			updateConfiguration(cameraclone);

			// The online message appears on the first success and on each recovery from an offline
			// alarm.
			if (cameraclone.getAlarm("alarm_offline") > 0 || firsttime) {
				firsttime=false;
				cameraclone.setAlarm("alarm_offline", false);
				String message=Shared.getMessage("Camera online");
				Shared.println(name,message);
			}			

		} catch (Exception exception) {
			
			if (activateOfflineAlarm()) {
				// Other alarms are cleared only at the moment the offline alarm is first raised.
				if (cameraclone.getAlarm("alarm_offline") <= 0) {
			        cameraclone.getDeviceAlarms().clear();
					cameraclone.setAlarm("alarm_offline", true);
				}
				if (firsttime) {
					firsttime=false;
					Shared.println(name,exception);
				}
			}
			
			disconnect(5);
		}

		updateDevice(device, cameraclone);
		
		// Snapshots wait for initialised to be true, and the tour controller is created once.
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
	        
	        float x=ptzstatus.getPosition().getPanTilt().getX();
	        float y=ptzstatus.getPosition().getPanTilt().getY();
	        float z=ptzstatus.getPosition().getZoom().getX();
	
	        // Pan is scaled by 360 with no wrap for negatives, so x=0.25 gives 90 and x=-0.25
	        // gives -90.
	        int pan=(int)(x*360);
	        // Tilt scales to ±90 degrees and zoom to 0..100, truncated by the casts.
	        int tilt=(int)(y*90);
	        int zoom=(int)(z*100);

	        CameraStatusPosition cameraStatusPosition=new CameraStatusPosition();
	        cameraStatusPosition.pan=pan;
	        cameraStatusPosition.tilt=tilt;
	        cameraStatusPosition.zoom=zoom;

			return cameraStatusPosition;
		}

	}

}
