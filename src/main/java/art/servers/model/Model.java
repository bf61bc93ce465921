package art.servers.model;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices of this server, the external devices it reads (of other servers), and the actions
 * sent to its devices.
 */
public class Model {
	private final List<Device> ldevice;
	private final List<Device> ldeviceExternal;
	private final List<DeviceAction> laction = new ArrayList<>();

	public Model(List<? extends Device> ldevice, List<? extends Device> ldeviceExternal) {
		this.ldevice = new ArrayList<>(ldevice);
		this.ldeviceExternal = new ArrayList<>(ldeviceExternal);
	}

	public synchronized Device[] getDevices() {
		return ldevice.toArray(new Device[0]);
	}

	/** Null when no device has this identifier. */
	public synchronized Device getDevice(String identifier) {
		return find(ldevice, identifier);
	}

	public synchronized boolean existsDevice(String identifier) {
		return find(ldevice, identifier) != null;
	}

	public synchronized Device getDeviceExternal(String identifier) {
		return find(ldeviceExternal, identifier);
	}

	/** The external devices of that class (its full name). */
	public synchronized Device[] getDevicesExternal(String className) {
		List<Device> result = new ArrayList<>();
		for (Device device : ldeviceExternal) {
			if (device.getClass().getName().equals(className)) result.add(device);
		}
		return result.toArray(new Device[0]);
	}

	/** A deep copy, to change and hand back through updateDevice. */
	public synchronized Device cloneDevice(Device device) {
		return (Device) Serialization.clone(device);
	}

	public synchronized Device cloneDevice(String identifier) {
		return cloneDevice(getDevice(identifier));
	}

	/**
	 * Copies the clone's state into the device object itself, so every holder of that object sees
	 * it; the device keeps no reference into the clone.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void updateDevice(Device device, Device clone) {
		Device copy = cloneDevice(clone);
		device.information = copy.information;
		device.configuration = copy.configuration;
		device.status = copy.status;
		device.alarms = copy.alarms;
	}

	public synchronized void addAction(DeviceAction action) {
		laction.add(action);
	}

	private static Device find(List<Device> list, String identifier) {
		for (Device device : list) {
			if (device.getIdentifier().equals(identifier)) return device;
		}
		return null;
	}
}
