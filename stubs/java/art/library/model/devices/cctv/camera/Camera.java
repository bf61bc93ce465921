// Stand-in for the device model library: a CCTV camera.
package art.library.model.devices.cctv.camera;

import art.library.model.devices.Device;

public class Camera extends Device<CameraInformation, CameraConfiguration, CameraStatus> {
	public Camera() {
		this.information = new CameraInformation();
		this.configuration = new CameraConfiguration();
		this.status = new CameraStatus();
	}
}
