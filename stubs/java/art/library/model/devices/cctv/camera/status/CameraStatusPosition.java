// Stand-in for the device model library: a PTZ position in degrees (pan, tilt) and percent (zoom).
package art.library.model.devices.cctv.camera.status;

public class CameraStatusPosition {
	public int pan = 0;
	public int tilt = 0;
	public int zoom = 0;
}
