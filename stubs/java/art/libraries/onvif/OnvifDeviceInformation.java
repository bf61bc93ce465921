// Stand-in for the ONVIF client library art.libraries.onvif.OnvifDeviceInformation: the identity a camera reports.
package art.libraries.onvif;

public class OnvifDeviceInformation {

	public String firmwareVersion;
	public String hardwareId;
	public String serialNumber;
}
