/*
 * Deletes old snapshot files from each camera's configured local folders on a fixed interval. The
 * constructor starts the thread only when trigger is non-zero, and run then calls clear every
 * trigger seconds. clear computes a cutoff of storageDays before now for each snapshot setting of
 * every camera. It passes that cutoff to a recursive walk that deletes older files and then any
 * folders left empty.
 */
package art.servers.cameraserver.controller;

import art.library.model.devices.Device;
import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.information.CameraInformationSnapshot;
import art.servers.cameraserver.Shared;
import art.servers.cameraserver.configuration.ConfigurationCleaner;
import art.servers.controller.Controller;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Calendar;

public class ControllerCleaner extends Controller {

	private ConfigurationCleaner configurationCleaner=null;
	private String name=null;
	
	public ControllerCleaner(ConfigurationCleaner configurationCleaner) {
		// With trigger 0 no thread starts and the fields stay null.
		if (configurationCleaner.trigger==0) return;
		this.configurationCleaner=configurationCleaner;
		this.name=Shared.getMessage("Controller cleaner snapshots");
		start();
	}

	@Override
	public void run() {
		Shared.traceInformation(name,"Starting");
		while (!isInterrupted() && !exit) {
			long startTimestamp=System.currentTimeMillis();
			try {
				clear();
			} catch(Exception exception) {
				Shared.println(name,exception);
			    String message=Shared.getMessage("Cleaning error");
                Shared.println(name,message);
			}
			try {
				// The wait is trigger seconds minus the time clear took, so trigger 3600 with a
				// 2000 ms clean gives 3598000 ms.
				long timetowait=((configurationCleaner.trigger*1000)-(System.currentTimeMillis()-startTimestamp));
				// This cap only takes effect if the clock moved backwards and the elapsed time
				// came out negative.
				timetowait=Math.min(timetowait, configurationCleaner.trigger*1000);
				String message=Shared.getMessage("Waiting for ")+" "+String.format("%.1f", timetowait/3600000f)+" "+Shared.getMessage("hours");
				if (timetowait>0) {
					try { sleep(timetowait); } catch (Exception exception2) {}
				}
			} catch (Exception exception3) { Shared.println(name,exception3); }
		}
		Shared.traceInformation(name,"Finishing");
	}
	
	private void clear() {
		Device[] ldevice=Shared.model.getDevices();
		for (Device device:ldevice) {
			try {
				// A device that is not a Camera fails this cast and is skipped through the catch.
				Camera camera=(Camera)device;
				for (CameraInformationSnapshot snapshot:camera.getDeviceInformation().lsnapshot) {
					Calendar calendar=Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					// With storageDays 7 the cutoff is this moment seven days ago, and files
					// created before it are removed.
					calendar.add(Calendar.DAY_OF_MONTH, -snapshot.storageDays);
					File file=new File(snapshot.localURL);
					// An exception from the top-level walk, such as a missing folder, skips the
					// remaining snapshot entries of this camera.
					clear(file,calendar.getTimeInMillis());
				}
			} catch (Exception exception) {
				continue;
			}
		}
	}

	private void clear(File file,long timestamp) throws Exception {
		if (file.isDirectory()) {
			for (File filechild:file.listFiles()) {
				// A failing child is logged and its siblings are still processed.
				try { clear(filechild,timestamp); } catch (Exception exception) { Shared.println(name,exception); }
			}
			// File.delete removes a directory only when it is empty, so a folder holding newer
			// files stays, while an emptied one goes, including the configured root.
			file.delete();
		} else {
			BasicFileAttributes attribute=Files.readAttributes(file.toPath(), BasicFileAttributes.class);
		    // Age is judged by creation time, not by last modification time.
		    if (attribute.creationTime().toMillis()<timestamp) {
		    	file.delete();
		    }
		}
	}
}
