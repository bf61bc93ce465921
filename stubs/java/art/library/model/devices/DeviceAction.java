// Stand-in for the device model library: one command sent to a device and its result.
package art.library.model.devices;

import art.library.interop.InteropParameters;

public class DeviceAction {
	public String device = null;
	public String actionName = null;
	public String username = null;
	public String computer = null;
	public long timestamp = 0;
	public Object command = null;
	public DeviceActionResult result = null;

	public DeviceAction() {
	}

	public DeviceAction(Device device, InteropParameters parameters, Object command) {
		this.device = device.getIdentifier();
		this.username = (String) parameters.getParameterValue("username");
		this.computer = (String) parameters.getParameterValue("computer");
		this.timestamp = System.currentTimeMillis();
		this.command = command;
	}

	public void setResult(DeviceActionResult result) {
		this.result = result;
	}
}
