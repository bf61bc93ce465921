// Stand-in for the device model library: a snapshot profile: where, how often and how pictures are stored.
package art.library.model.devices.cctv.camera.information;

import art.library.model.devices.cctv.camera.status.CameraStatusPosition;

public class CameraInformationSnapshot {
	public String name = null;
	/** Name or token of the ONVIF profile that gives the snapshot URL. */
	public String profile = null;
	/** Folder the pictures are stored under. */
	public String localURL = null;
	public String format = "jpg";
	/** Seconds between captures. */
	public int period = 60;
	public int storageDays = 7;
	public int timeout = 15;
	public int width = 0;
	public int height = 0;
	public CameraStatusPosition position = null;
	public CameraInformationOSD OSD = null;
	public int cityOrder = 0;
	public int kpOrder = 0;
	public int roadNumber = 0;
	public int roadOrder = 0;
	public int regionOrder = 0;
}
