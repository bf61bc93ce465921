/*
 * Drives a camera through a Lanaccess client, folding every move request into a single direction
 * code, and also supports reboot. The client is built on first use from the camera's connection
 * address and credentials. It is then kept for the life of this instance, so later changes to
 * those settings are not picked up.
 */
package art.servers.cameraserver.ptz;

import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraInformation;
import art.library.utils.licence.Licence;
import art.servers.ServerException;
import art.servers.cameraserver.ptz.lanaccess.Lanaccess;

/**
 * This uses the Lanaccess protocol.
 */
public class PtzProtocolLanaccess extends PtzProtocol {

	private Lanaccess lanaccess = null;
	
	public PtzProtocolLanaccess(Camera camera) {
		super(camera);
	}
	
	@Override
	public boolean continousMove(int x, int y, int z) throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();	
		createLanaccess(information);
		// A single code covers pan, tilt and zoom here; getMovement decides which axis wins.
		return lanaccess.move(1, getMovement(x,y,z));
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
		// Zero on all axes maps to STOP, so stopping is a continuous move with no motion.
		return continousMove(0, 0, 0);
	}
	
	@Override
	public String reboot() throws ServerException, Exception {
		CameraInformation information = camera.getDeviceInformation();	
		createLanaccess(information);
		boolean result = lanaccess.reboot();
		if(result)return "";
		return "Error";
	}
	
	/**
	 * Each credential is decrypted with Licence.decrypt where possible; if decryption throws, the
	 * stored value is used as it is.
	 */
	private void createLanaccess(CameraInformation information) throws Exception {
		if(lanaccess==null) {
			String user = information.connection.user;
			String password = information.connection.password;
			try{
				user = Licence.decrypt(information.connection.user);
			}catch(Exception e){
				user = information.connection.user;
			}
			try{
				password = Licence.decrypt(information.connection.password);
			}catch(Exception e){
				password = information.connection.password;
			}
	        lanaccess = new Lanaccess(information.connection.address, user, password);
		}
	}
	
	/**
	 * Priority is x, then y, then z: z is consulted only when x and y are both zero, so x=0, y=-1,
	 * z=1 gives DOWN.
	 */
	private int getMovement(int x, int y, int z) {
		int movement = Lanaccess.STOP;
		if(x>0) {
			movement = Lanaccess.RIGHT;
		}else if(x<0) {
			movement = Lanaccess.LEFT;
		}
		if(movement==Lanaccess.STOP) {
			if(y>0) {
				movement = Lanaccess.UP;
			}else if(y<0) {
				movement = Lanaccess.DOWN;
			}
		}
		if(movement==Lanaccess.STOP) {
			if(z>0) {
				movement = Lanaccess.ZOOM_IN;
			}else if(z<0) {
				movement = Lanaccess.ZOOM_OUT;
			}
		}
		return movement;
	}
	
}
