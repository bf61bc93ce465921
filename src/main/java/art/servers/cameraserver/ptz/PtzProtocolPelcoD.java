/*
 * Sends Pelco-D commands for one camera over a TcpSocket created in the constructor. Each command
 * is built by PelcoDProtocolConstructor for the camera's PTZ address, read at call time. Moves
 * carry only a direction or zoom code, not a speed, and absolute and relative moves reuse the
 * continuous move. Presets are stored, recalled and removed by numeric identifier; recall and
 * removal first look the name up in the camera configuration. Reboot and focus go through the same
 * socket, and stopMove sends separate pan/tilt, zoom and focus stops.
 */
package art.servers.cameraserver.ptz;

import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraConfiguration;
import art.library.model.devices.cctv.camera.CameraInformation;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationPreset;
import art.servers.ServerException;
import art.servers.cameraserver.ptz.protocols.PelcoDProtocolConstructor;
import art.servers.cameraserver.ptz.tcp.TcpSocket;

/**
 * This uses the PelcoD protocol.
 */
public class PtzProtocolPelcoD extends PtzProtocol {
	
	private TcpSocket tcpSocket = null;
	
	public PtzProtocolPelcoD(Camera camera) {
		super(camera);
		this.tcpSocket = new TcpSocket(camera);
	}
	
	@Override
	public boolean continousMove(int x, int y, int z) throws ServerException, Exception {
		
		CameraInformation information = camera.getDeviceInformation();
		int movement = getMovement(x, y);
		int zoom = getZoom(z);
		getSpeed(x, y);
		
		// Any nonzero z sends only a zoom command and x and y are ignored; z=0 with x and y both
		// zero sends a STOP movement.
		if(z==0) {
			byte[] command = PelcoDProtocolConstructor.startMovement(information.ptz.address, movement);
			return tcpSocket.sendCommand(command);	
		}else {
			byte[] command = PelcoDProtocolConstructor.startZoom(information.ptz.address, zoom);
			return tcpSocket.sendCommand(command);	
		}
	}

	@Override
	public boolean absoluteMove(int x, int y, int z, int speed) throws ServerException, Exception {
		// The speed argument is dropped; these behave exactly like continousMove.
		return continousMove(x, y, z);
	}

	@Override
	public boolean relativeMove(int x, int y, int z, int speed) throws ServerException, Exception {
		return continousMove(x, y, z);
	}

	@Override
	public boolean stopMove() throws ServerException, Exception {
		stopPanTilt();
		stopZoom();
		// Returns true whenever none of the stop sends throws, because the individual send results
		// are not checked.
		stopFocus();
		return true;
	}

	@Override
	public boolean addPreset(String presetName, int presetIdentifier) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		// The preset name is not sent; only the identifier reaches the camera.
		byte[] command = PelcoDProtocolConstructor.setPreset(information.ptz.address, presetIdentifier);
		return tcpSocket.sendCommand(command);	
	}

	@Override
	public boolean gotoPreset(String presetName) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		CameraConfiguration configuration = camera.getDeviceConfiguration();
		CameraConfigurationPreset cameraPreset = configuration.getPreset(presetName);
		// An unknown name throws ServerException before anything is sent.
		if(cameraPreset==null)throw new ServerException("Preset does not exist in camera");
		byte[] command = PelcoDProtocolConstructor.gotoPreset(information.ptz.address, cameraPreset.identifier);
		return tcpSocket.sendCommand(command);	
	}

	@Override
	public boolean removePreset(String presetName) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		CameraConfiguration configuration = camera.getDeviceConfiguration();
		CameraConfigurationPreset cameraPreset = configuration.getPreset(presetName);
		// As with gotoPreset, removal works by the identifier stored in the configuration for this
		// name.
		if(cameraPreset==null)throw new ServerException("Preset does not exist in camera");
		byte[] command = PelcoDProtocolConstructor.removePreset(information.ptz.address, cameraPreset.identifier);
		return tcpSocket.sendCommand(command);	
	}
	
	@Override
	public String reboot() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		byte[] command = PelcoDProtocolConstructor.reboot(information.ptz.address);
		boolean result = tcpSocket.sendCommand(command);
		// Maps the send result to the string convention used by reboot: empty on success, "Error"
		// otherwise.
		if(result)return "";
		return "Error";
	}

	@Override
	public boolean startFocus(int focus) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		int focusMovement = 0;
		// Negative focus selects direction 1; zero or positive selects 0.
		if(focus<0)focusMovement = 1;
		byte[] command = PelcoDProtocolConstructor.startFocus(information.ptz.address, focusMovement);
		return tcpSocket.sendCommand(command);	
	}

	public boolean stopFocus() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		byte[] command = PelcoDProtocolConstructor.stopFocus(information.ptz.address);
		return tcpSocket.sendCommand(command);	
	}

	private void stopPanTilt() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		byte[] command = PelcoDProtocolConstructor.stopMovement(information.ptz.address);
		// The send result is ignored; only an exception reaches stopMove.
		tcpSocket.sendCommand(command);	
	}
	
	private void stopZoom() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		byte[] command = PelcoDProtocolConstructor.stopZoom(information.ptz.address);
		tcpSocket.sendCommand(command);	
	}

	/**
	 * x decides first and y is used only when x is zero, so x=-1, y=5 gives LEFT.
	 */
	private int getMovement(int x, int y) {
		int movement = PelcoDProtocolConstructor.STOP;
		if(x>0) {
			movement = PelcoDProtocolConstructor.RIGHT;
		}else if(x<0) {
			movement = PelcoDProtocolConstructor.LEFT;
		}
		if(movement==PelcoDProtocolConstructor.STOP) {
			if(y>0) {
				movement = PelcoDProtocolConstructor.UP;
			}else if(y<0) {
				movement = PelcoDProtocolConstructor.DOWN;
			}
		}
		return movement;
	}
	
	/**
	 * z=0 returns STOP, but continousMove uses this value only when z is nonzero.
	 */
	private int getZoom(int z) {
		int zoom = PelcoDProtocolConstructor.STOP;
		if(z>0) {
			zoom = PelcoDProtocolConstructor.ZOOM_IN;
		}else if(z<0) {
			zoom = PelcoDProtocolConstructor.ZOOM_OUT;
		}
		return zoom;
	}
	
	private int getSpeed(int x, int y) {
		int speed = 0;
		if(x>0) {
			speed = x;
		}else if(x<0) {
			speed = -x;
		}
		if(y>0) {
			speed = y;
		}else if(y<0) {
			speed = -y;
		}
		return speed;
	}
	
}
