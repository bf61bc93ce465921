// Stand-in for the device model library: the result of an action, 1 done, 2 failed with a description.
package art.library.model.devices;

public class DeviceActionResult {
	public byte type = 0;
	public String description = null;
	public long timestamp = 0;

	public DeviceActionResult() {
	}

	public DeviceActionResult(byte type) {
		this(type, null);
	}

	public DeviceActionResult(byte type, String description) {
		this.type = type;
		this.description = description;
		this.timestamp = System.currentTimeMillis();
	}
}
