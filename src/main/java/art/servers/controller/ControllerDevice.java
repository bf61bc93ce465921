/*
 * A controller thread bound for its life to one device; Shared.getDeviceController finds it by
 * that device's identifier, and subclasses carry out a request's commands.
 */
package art.servers.controller;

import art.library.interop.InteropParameters;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceAction;

/**
 * The controller of one device of the model.
 */
public abstract class ControllerDevice extends Controller {
	private Device device = null;

	public ControllerDevice(Device device) {
		this.device = device;
	}

	public Device getDevice() {
		return device;
	}

	public abstract DeviceAction[] sendCommands(InteropParameters parameters) throws SerializationException;
}
