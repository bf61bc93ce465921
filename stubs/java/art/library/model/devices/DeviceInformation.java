// Stand-in for the device model library: what describes any device.
package art.library.model.devices;

public class DeviceInformation {
	public String identifier = null;
	public String name = null;
	public int number = 0;
	public int polling = 10;

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}
}
