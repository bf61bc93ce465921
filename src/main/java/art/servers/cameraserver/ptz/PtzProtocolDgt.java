/*
 * Translates generic pan, tilt, zoom, focus and preset requests for one camera into DGT byte
 * commands built by DgtProtocolConstructor. The commands go over a TcpSocket created once in the
 * constructor. Each public method reads the camera's PTZ address from its device information at
 * call time, builds a command and returns the send result. Private helpers reduce signed x, y and
 * z to a direction, a zoom code and a speed, and absolute and relative moves reuse the continuous
 * move. Stopping sends separate pan/tilt, zoom and focus stop commands.
 */
package art.servers.cameraserver.ptz;

import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraConfiguration;
import art.library.model.devices.cctv.camera.CameraInformation;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationPreset;
import art.servers.ServerException;
import art.servers.cameraserver.ptz.protocols.DgtProtocolConstructor;
import art.servers.cameraserver.ptz.tcp.TcpSocket;

/**
 * This uses the DGT protocol.
 */
public class PtzProtocolDgt extends PtzProtocol {
	
	private TcpSocket tcpSocket = null;
	
	public PtzProtocolDgt(Camera camera) {
		super(camera);
		this.tcpSocket = new TcpSocket(camera);
	}
	
	@Override
	public boolean continousMove(int x, int y, int z) throws ServerException, Exception {
		
		CameraInformation information = camera.getDeviceInformation();
		int movement = getMovement(x, y);
		int zoom = getZoom(z);
		int speed = getSpeed(x, y);
		
		// Zoom takes priority: any nonzero z sends only a zoom command and x and y are dropped, so
		// x=4, z=1 starts a zoom-in with no pan.
		if(z==0) {
			byte[] command = DgtProtocolConstructor.startMovement(information.ptz.address, movement, speed);
			return tcpSocket.sendCommand(command);	
		}else {
			byte[] command = DgtProtocolConstructor.startZoom(information.ptz.address, zoom);
			return tcpSocket.sendCommand(command);	
		}
	}

	@Override
	public boolean absoluteMove(int x, int y, int z, int speed) throws ServerException, Exception {
		// The speed argument is not passed on; the move runs as a continuous move whose speed is
		// derived from x and y.
		return continousMove(x, y, z);
	}

	@Override
	public boolean relativeMove(int x, int y, int z, int speed) throws ServerException, Exception {
		return continousMove(x, y, z);
	}

	@Override
	public boolean stopMove() throws ServerException, Exception {
		// The three stop commands are sent in turn and their send results are not checked, so this
		// returns true unless one of them throws.
		stopPanTilt();
		stopZoom();
		stopFocus();
		return true;
	}

	@Override
	public boolean addPreset(String presetName, int presetIdentifier) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		byte[] command = DgtProtocolConstructor.setPreset(information.ptz.address, presetIdentifier);
		return tcpSocket.sendCommand(command);	
	}

	@Override
	public boolean gotoPreset(String presetName) throws ServerException, Exception {
		
		CameraInformation information = camera.getDeviceInformation();
		CameraConfiguration configuration = camera.getDeviceConfiguration();
		CameraConfigurationPreset cameraPreset = configuration.getPreset(presetName);
		// Only presets known to the camera configuration can be recalled, and the command carries
		// the configured identifier rather than the name.
		if(cameraPreset==null)throw new ServerException("Preset does not exist in camera");
		
		byte[] command = DgtProtocolConstructor.gotoPreset(information.ptz.address, cameraPreset.identifier);
		return tcpSocket.sendCommand(command);
	}

	@Override
	public boolean startFocus(int focus) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		int focusMovement = 0;
		// Any negative focus selects direction 1; zero and positive values both select 0.
		if(focus<0)focusMovement = 1;
		byte[] command = DgtProtocolConstructor.startFocus(information.ptz.address, focusMovement);
		return tcpSocket.sendCommand(command);	
	}

	public boolean stopFocus() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		byte[] command = DgtProtocolConstructor.stopFocus(information.ptz.address);
		return tcpSocket.sendCommand(command);	
	}

	private void stopPanTilt() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		byte[] command = DgtProtocolConstructor.stopMovement(information.ptz.address);
		tcpSocket.sendCommand(command);	
	}
	
	private void stopZoom() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		byte[] command = DgtProtocolConstructor.stopZoom(information.ptz.address);
		tcpSocket.sendCommand(command);	
	}

	/**
	 * Horizontal wins over vertical: x=2, y=3 yields RIGHT, and y is looked at only when x is
	 * zero; both zero leave STOP.
	 */
	private int getMovement(int x, int y) {
		int movement = DgtProtocolConstructor.STOP;
		if(x>0) {
			movement = DgtProtocolConstructor.RIGHT;
		}else if(x<0) {
			movement = DgtProtocolConstructor.LEFT;
		}
		if(movement==DgtProtocolConstructor.STOP) {
			if(y>0) {
				movement = DgtProtocolConstructor.UP;
			}else if(y<0) {
				movement = DgtProtocolConstructor.DOWN;
			}
		}
		return movement;
	}
	
	private int getZoom(int z) {
		int zoom = DgtProtocolConstructor.STOP;
		if(z>0) {
			zoom = DgtProtocolConstructor.ZOOM_IN;
		}else if(z<0) {
			zoom = DgtProtocolConstructor.ZOOM_OUT;
		}
		return zoom;
	}
	
	/**
	 * Returns the magnitude of y when y is nonzero, else that of x: x=-5, y=3 gives 3, and x=-5,
	 * y=0 gives 5.
	 */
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
