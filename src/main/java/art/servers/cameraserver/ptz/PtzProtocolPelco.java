/*
 * Sends Pelco PTZ commands for one camera over a TcpSocket created in the constructor. Each
 * command is a byte array from PelcoProtocolConstructor addressed to the camera's PTZ address,
 * read at call time. Moves reduce signed x, y and z to a direction, a zoom code and a speed.
 * Absolute and relative moves reuse the continuous move and ignore their speed argument.
 */
package art.servers.cameraserver.ptz;

import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraInformation;
import art.servers.ServerException;
import art.servers.cameraserver.ptz.protocols.PelcoProtocolConstructor;
import art.servers.cameraserver.ptz.tcp.TcpSocket;

/**
 * This uses the Pelco protocol.
 */
public class PtzProtocolPelco extends PtzProtocol {
	
	private TcpSocket tcpSocket = null;
	
	public PtzProtocolPelco(Camera camera) {
		super(camera);
		this.tcpSocket = new TcpSocket(camera);
	}
	
	@Override
	public boolean continousMove(int x, int y, int z) throws ServerException, Exception {
		
		CameraInformation information = camera.getDeviceInformation();
		int movement = getMovement(x, y);
		int zoom = getZoom(z);
		int speed = getSpeed(x, y);
		
		// A nonzero z sends only a zoom command; otherwise a pan/tilt start is sent with the
		// derived direction and speed, which are STOP and 0 when x and y are both zero.
		if(z==0) {
			byte[] command = PelcoProtocolConstructor.startMovement(information.ptz.address, movement, speed);
			return tcpSocket.sendCommand(command);	
		}else {
			byte[] command = PelcoProtocolConstructor.startZoom(information.ptz.address, zoom);
			return tcpSocket.sendCommand(command);	
		}
	}

	@Override
	public boolean absoluteMove(int x, int y, int z, int speed) throws ServerException, Exception {
		return continousMove(x, y, z);
	}

	@Override
	public boolean relativeMove(int x, int y, int z, int speed) throws ServerException, Exception {
		return continousMove(x, y, z);
	}

	@Override
	public boolean stopMove() throws ServerException, Exception {
		// Focus stop failures are swallowed so that the pan/tilt and zoom stops are still sent.
		try{
			stopFocus();
		}catch(Exception e){}
		CameraInformation information = camera.getDeviceInformation();
		byte[] command = PelcoProtocolConstructor.stopMovement(information.ptz.address);
		tcpSocket.sendCommand(command);	
		command = PelcoProtocolConstructor.stopZoom(information.ptz.address);
		// The result reflects only the zoom stop; the result of the pan/tilt stop is discarded.
		return tcpSocket.sendCommand(command);	
	}

	@Override
	public boolean startFocus(int focus) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		int focusMovement = 0;
		// Negative focus selects direction 1; anything else selects 0.
		if(focus<0)focusMovement = 1;
		byte[] command = PelcoProtocolConstructor.startFocus(information.ptz.address, focusMovement);
		return tcpSocket.sendCommand(command);	
	}

	public boolean stopFocus() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();
		byte[] command = PelcoProtocolConstructor.stopFocus(information.ptz.address);
		return tcpSocket.sendCommand(command);	
	}

	/**
	 * x takes precedence: y sets UP or DOWN only when x is zero.
	 */
	private int getMovement(int x, int y) {
		int movement = PelcoProtocolConstructor.STOP;
		if(x>0) {
			movement = PelcoProtocolConstructor.RIGHT;
		}else if(x<0) {
			movement = PelcoProtocolConstructor.LEFT;
		}
		if(movement==PelcoProtocolConstructor.STOP) {
			if(y>0) {
				movement = PelcoProtocolConstructor.UP;
			}else if(y<0) {
				movement = PelcoProtocolConstructor.DOWN;
			}
		}
		return movement;
	}
	
	private int getZoom(int z) {
		int zoom = PelcoProtocolConstructor.STOP;
		if(z>0) {
			zoom = PelcoProtocolConstructor.ZOOM_IN;
		}else if(z<0) {
			zoom = PelcoProtocolConstructor.ZOOM_OUT;
		}
		return zoom;
	}
	
	/**
	 * A nonzero y overrides x: x=7, y=-2 gives speed 2.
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
