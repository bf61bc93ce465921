// Stand-in for the device model library: a video source and its imaging settings; irCutFilter 1 auto, 2 on, 3 off.
package art.library.model.devices.cctv.camera.configuration;

public class CameraConfigurationVideoSource {
	public String token = null;
	public float frameRate = 0;
	public float brightness = 0;
	public float colorSaturation = 0;
	public float constrast = 0;
	public float sharpness = 0;
	public CameraConfigurationResolution resolution = null;
	public CameraConfigurationExposure exposure = null;
	public CameraConfigurationFocus focus = null;
	public int irCutFilter = 0;
	public CameraConfigurationWhiteBalance whiteBalance = null;
	public CameraConfigurationWideDynamicRange wideDynamicRange = null;
}
