// Stand-in for the ONVIF client library art.libraries.onvif.OnvifDeviceUnicon: a Unicon camera, pan x*360 and tilt y*90 as ControllerCameraOnvifUnicon reads them.
package art.libraries.onvif;

import java.io.IOException;

public class OnvifDeviceUnicon extends OnvifDevice {

	public OnvifDeviceUnicon(String address, int port, String user, String password) throws IOException {
		super(address, port, user, password);
	}

	@Override
	protected int pan(float x) {
		return (int) (x * 360);
	}

	@Override
	protected int tilt(float y) {
		return (int) (y * 90);
	}

	@Override
	protected double toX(int pan) {
		return pan / 360.0;
	}

	@Override
	protected double toY(int tilt) {
		return tilt / 90.0;
	}
}
