// Stand-in for the device model library: what describes a camera: place, connection, PTZ, snapshot profiles and recording.
package art.library.model.devices.cctv.camera;

import art.library.model.devices.DeviceInformation;
import art.library.model.devices.cctv.camera.information.CameraInformationConnection;
import art.library.model.devices.cctv.camera.information.CameraInformationPtz;
import art.library.model.devices.cctv.camera.information.CameraInformationRecording;
import art.library.model.devices.cctv.camera.information.CameraInformationSnapshot;

import java.util.ArrayList;
import java.util.List;

public class CameraInformation extends DeviceInformation {
	public String protocol = null;
	public String location = null;
	public String municipality = null;
	public String description = null;
	public String road = null;
	public String kilometricPoint = null;
	public String owner = null;
	public double latitude = 0;
	public double longitude = 0;
	public String firmwareVersion = null;
	public String hardwareId = null;
	public String serialNumber = null;
	public CameraInformationConnection connection = new CameraInformationConnection();
	public CameraInformationPtz ptz = null;
	public CameraInformationRecording recording = null;
	public List<CameraInformationSnapshot> lsnapshot = new ArrayList<>();
	/** 1-based index in lsnapshot. */
	public int defaultSnapshot = 1;
}
