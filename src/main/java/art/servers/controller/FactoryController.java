package art.servers.controller;

import art.library.model.devices.Device;

/**
 * Makes, registers in Shared.lcontroller and starts the controller of a device.
 */
public abstract class FactoryController {
	public abstract ControllerDevice addController(Device device);
}
