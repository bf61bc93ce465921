// Stand-in for the device model library: exposure settings; mode 1 auto, 2 manual; priority 1 frame rate, 2 low noise.
package art.library.model.devices.cctv.camera.configuration;

public class CameraConfigurationExposure {
	public int mode = 0;
	public int priority = 0;
	public float time = 0;
	public float gain = 0;
	public float iris = 0;
	public float minTime = 0;
	public float maxTime = 0;
	public float minGain = 0;
	public float maxGain = 0;
	public float minIris = 0;
	public float maxIris = 0;
	public float top = 0;
	public float left = 0;
	public float bootom = 0;
	public float right = 0;
}
