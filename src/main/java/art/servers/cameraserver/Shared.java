package art.servers.cameraserver;

import art.servers.cameraserver.model.Model;
import art.servers.cameraserver.ptz.tcp.MoxaTcpSocket;

/**
 * What the parts of the camera server share besides art.servers.Shared: the one connection to the
 * serial server of the BOSCH MOXA cameras.
 */
public class Shared extends art.servers.Shared {
	public static MoxaTcpSocket moxaTcpSocket = null;

	public static Model getModel() {
		return (Model) model;
	}
}
