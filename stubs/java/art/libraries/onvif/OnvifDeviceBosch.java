// Stand-in for the ONVIF client library art.libraries.onvif.OnvifDeviceBosch: a Bosch camera, pan x*360 and tilt y*90 as ControllerCameraOnvifBosch reads them, the mapping of Unicon.
package art.libraries.onvif;

import java.io.IOException;

public class OnvifDeviceBosch extends OnvifDeviceUnicon {

	public OnvifDeviceBosch(String address, int port, String user, String password) throws IOException {
		super(address, port, user, password);
	}
}
