// Stand-in for the device model library: a picture size.
package art.library.model.devices.cctv.camera.configuration;

public class CameraConfigurationResolution {
	public int width = 0;
	public int height = 0;

	public CameraConfigurationResolution() {
	}

	public CameraConfigurationResolution(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
