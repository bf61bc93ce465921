// Stand-in for the ONVIF client library art.libraries.onvif.OnvifDeviceHQVISION: an HQVISION camera, pan x*180 (plus 360 when x<0) and tilt y*90 as ControllerCameraOnvifHQVISION reads them.
package art.libraries.onvif;

import java.io.IOException;

public class OnvifDeviceHQVISION extends OnvifDevice {

	public OnvifDeviceHQVISION(String address, int port, String user, String password) throws IOException {
		super(address, port, user, password);
	}

	@Override
	protected int pan(float x) {
		if (x >= 0) return (int) (x * 180);
		return (int) (x * 180) + 360;
	}

	@Override
	protected int tilt(float y) {
		return (int) (y * 90);
	}

	// 0..180 degrees is x 0..1, 180..360 degrees is x -1..0 (360 lands just below 0).
	@Override
	protected double toX(int pan) {
		return pan <= 180 ? pan / 180.0 : (pan - 360) / 180.0;
	}

	@Override
	protected double toY(int tilt) {
		return tilt / 90.0;
	}
}
