/*
 * Tracks whether a Vivotek camera is reachable by opening a plain TCP connection to its HTTP port
 * on each polling cycle. run calls connect repeatedly, and connect and offline set the flag that
 * isConnected reports. They also move the offline alarm on a device clone, writing it back with
 * updateDevice only on the first attempt or when the alarm state changes.
 */
package art.servers.cameraserver.controller;

import art.library.model.devices.cctv.camera.Camera;
import art.servers.cameraserver.Shared;

import java.net.Socket;

public class ControllerCameraVivotek extends ControllerCameraOnvif {

	/**
	 * Only connect and offline set this flag; it reflects the result of the last TCP probe.
	 */
	private boolean connected=false;
	
	public ControllerCameraVivotek(Camera device) {
		super(device);
	}

	@Override
	public void run() {
		Shared.traceInformation(name,"Starting");
		// The first probe runs before the loop, and the loop's first pass probes again right away.
		connect();
		while (!isInterrupted() && !exit) {
			long startTimestamp=System.currentTimeMillis();
			connect();
			
			/* Wait to reconnect */
			try {
				// The loop sleeps for what remains of the polling seconds: with polling 10 and a
				// 3000 ms probe it waits 7000 ms, and a slower probe skips the wait.
				long timetowait=((device.getDeviceInformation().polling*1000)-(System.currentTimeMillis()-startTimestamp));
				if (timetowait>0) {
					try { sleep(timetowait); } catch (Exception exception) {}
				}
			} catch (Exception exception) {}
			
			try {
				// A device that no longer exists is only logged, and the loop keeps running.
				if (!Shared.model.existsDevice(device.getIdentifier()))
					Shared.println(name,Shared.getMessage("The device no longer exists"));
			} catch (Exception exception) {}
		}
		Shared.traceInformation(name,"Finishing");
	}

	@Override
	public boolean isConnected() {
		try {
			return connected;
		} catch (Exception exception) {
			return false;
		}
	}
	
	@Override
	public void connect() {
		try {
			Camera cameraclone=(Camera)Shared.model.cloneDevice(device);
			// Opening the socket is the entire health check, and nothing is sent before it closes.
			Socket socket=new Socket(cameraclone.getDeviceInformation().connection.address,cameraclone.getDeviceInformation().connection.httpPort);
			// On the first success or a recovery, all alarms are cleared together with the offline
			// one.
			if (cameraclone.getAlarm("alarm_offline") > 0 || firsttime) {
				firsttime=false;
		        cameraclone.getDeviceAlarms().clear();
				cameraclone.setAlarm("alarm_offline", false);
				String message=Shared.getMessage("Camera online");
				Shared.println(name,message);
				updateDevice(device, cameraclone);
			}
			connected=true;
			socket.close();
		} catch (Exception exception) {
			offline(exception);
		}
	}

	private void offline(Exception exception) {
		try {
	        Camera cameraclone=(Camera)Shared.model.cloneDevice(device);
			// The offline alarm is raised and written back only if it is not already set.
			if (cameraclone.getAlarm("alarm_offline") <= 0) {
		        cameraclone.getDeviceAlarms().clear();
		        cameraclone.setAlarm("alarm_offline", true);
				updateDevice(device, cameraclone);
			}
			if (firsttime) {
				firsttime=false;
				String message=Shared.getMessage("Camera offline");
				Shared.println(name,message);
			}
		} catch (Exception exceptionfromoffline) {}
		// This runs after the catch, so the flag turns false even if the alarm update throws.
		connected=false;
	}
}
