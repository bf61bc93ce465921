/*
 * Controls a pan-tilt-zoom camera with commands built by Vcl2ProtocolConstructor and sent over a
 * TcpSocket created from the camera at construction. Every operation first reads the camera's
 * device information to get the PTZ address the command is built for. continousMove maps signed x,
 * y and z to a direction, a zoom code and a speed, and absoluteMove and relativeMove delegate to
 * it. Stopping is done per function: stopMove runs the pan/tilt, zoom and focus stops in that
 * order, and each of these sends one stop command per direction.
 */
package art.servers.cameraserver.ptz;

import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraConfiguration;
import art.library.model.devices.cctv.camera.CameraInformation;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationPreset;
import art.servers.ServerException;
import art.servers.cameraserver.ptz.protocols.Vcl2ProtocolConstructor;
import art.servers.cameraserver.ptz.tcp.TcpSocket;

public class PtzProtocolVcl extends PtzProtocol
{
    /**
     * A single socket per instance, shared by every send in the class.
     */
    private TcpSocket tcpSocket = null;
    
    public PtzProtocolVcl(Camera camera)    
    {
        super(camera);
        this.tcpSocket = new TcpSocket(camera);
    }
    
    /**
     * Zoom and movement never go together: when z is nonzero only startZoom is sent and x and y
     * are ignored. With z = 0, the direction comes from getMovement and the speed from getSpeed,
     * so (x = 4, y = -9) moves RIGHT at speed 9.
     */
    @Override
    public boolean continousMove(int x, int y, int z) throws ServerException, Exception 
    {
        // get camera information
        CameraInformation cameraInformation;
        cameraInformation = this.camera.getDeviceInformation();
        
        // get movement type
        int movement = getMovement(x,y);
        
        // get zoom type
        int zoom = getZoom(z);
        
        // get speed
        int speed = getSpeed(x,y);
       
        // start movement
        if( z == 0 )
        {
           byte[] command = Vcl2ProtocolConstructor.startMovement(cameraInformation.ptz.address,movement,speed);
           return this.tcpSocket.sendCommand(command);
        }
        
        // start zoom
        byte[] command = Vcl2ProtocolConstructor.startZoom(cameraInformation.ptz.address,zoom);
        return this.tcpSocket.sendCommand(command);        
    }

    /**
     * No positioning is done here: the values become a continuous move in their sign direction,
     * and the speed parameter is ignored.
     */
    @Override
    public boolean absoluteMove(int x, int y, int z,int speed) throws ServerException, Exception 
    {
        return this.continousMove(x,y,z);
    }

    /**
     * Offsets are handled as a continuous move, and the move speed comes from the magnitude of x
     * or y rather than from the speed argument.
     */
    @Override
    public boolean relativeMove(int x, int y, int z,int speed) throws ServerException, Exception 
    {
        return this.continousMove(x,y,z);
    }
    
    /**
     * The three stops run in sequence, and an exception in one skips the ones after it. The
     * boolean results of the individual sends are discarded, so the method returns true whenever
     * nothing throws.
     */
    @Override
    public boolean stopMove() throws ServerException, Exception
    {
        // stop pan tilt
        this.stopPanTilt();
        
        // stop zoom
        this.stopZoom();
        
        // stop focus
        this.stopFocus();
        
        return true;
    }
    
    /**
     * Only presetIdentifier reaches the device and presetName is not sent; gotoPreset resolves
     * names through the camera configuration instead.
     */
    @Override
    public boolean addPreset(String presetName,int presetIdentifier) throws ServerException, Exception
    {
        // get camera information
        CameraInformation cameraInformation;
        cameraInformation = this.camera.getDeviceInformation();
        
        // set preset
        byte[] command = Vcl2ProtocolConstructor.setPreset(cameraInformation.ptz.address,presetIdentifier);
        return this.tcpSocket.sendCommand(command);
    }
    
    /**
     * ServerException is thrown before any send if the name is not configured. The stored
     * identifier and the fixed value 100 are passed to the command builder.
     */
    @Override
    public boolean gotoPreset(String presetName) throws ServerException, Exception 
    {
        // get camera information
        CameraInformation cameraInformation;
        cameraInformation = this.camera.getDeviceInformation();
        
        // get camera configuration
        CameraConfiguration cameraConfiguration;
        cameraConfiguration = this.camera.getDeviceConfiguration();
        
        // get preset
        CameraConfigurationPreset cameraPreset;
        cameraPreset = cameraConfiguration.getPreset(presetName);
        if( cameraPreset == null )
        {
            throw new ServerException("Preset does not exist in camera");
        }
        
        // goto preset
        byte[] command = Vcl2ProtocolConstructor.gotoPreset(cameraInformation.ptz.address,cameraPreset.identifier,100);
        return this.tcpSocket.sendCommand(command);
    }
    
    /**
     * The send result is mapped to a string: an empty string when sendCommand reports true, and
     * "Error" otherwise.
     */
    @Override
    public String reboot() throws ServerException, Exception
    {
        // get camera information
        CameraInformation cameraInformation;
        cameraInformation = camera.getDeviceInformation();
        
        // reboot
        byte[] command = Vcl2ProtocolConstructor.reboot(cameraInformation.ptz.address);
        boolean result = this.tcpSocket.sendCommand(command);
        
        // parse result
        if(result) return "";
        return "Error";
    }

    /**
     * Only the sign is used: negative values select code 1, and zero or positive values select 0.
     */
    @Override
    public boolean startFocus(int focus) throws ServerException, Exception
    {        
        // get camera information
        CameraInformation cameraInformation;
        cameraInformation = camera.getDeviceInformation();

        // get focus movement
        int focusMovement = 0; // focus or far
        if( focus < 0 ) focusMovement = 1; // near
        
        // start focus
        byte[] command = Vcl2ProtocolConstructor.startFocus(cameraInformation.ptz.address,focusMovement);
        return this.tcpSocket.sendCommand(command);
    }
    
    /**
     * Stop commands go out for both focus codes, 0 and 1, so either running direction is halted.
     * Only the second send's result is returned.
     */
    public boolean stopFocus() throws ServerException, Exception
    {        
        // get camera information
        CameraInformation cameraInformation;
        cameraInformation = camera.getDeviceInformation();
        
        // stop focus
        byte[] command = Vcl2ProtocolConstructor.stopFocus(cameraInformation.ptz.address,0);
        this.tcpSocket.sendCommand(command);
        command = Vcl2ProtocolConstructor.stopFocus(cameraInformation.ptz.address,1);
        return this.tcpSocket.sendCommand(command);
    }

    /**
     * One stop is sent per direction (up, down, right, left) because the builder takes the
     * direction to stop. Send results are ignored.
     */
    private void stopPanTilt() throws ServerException, Exception
    {        
        // get camera information
        CameraInformation cameraInformation;
        cameraInformation = camera.getDeviceInformation();
        
        // send stop pan and tilt
        byte[] command = Vcl2ProtocolConstructor.stopMovement(cameraInformation.ptz.address,Vcl2ProtocolConstructor.UP);
        this.tcpSocket.sendCommand(command);
        command = Vcl2ProtocolConstructor.stopMovement(cameraInformation.ptz.address,Vcl2ProtocolConstructor.DOWN);
        this.tcpSocket.sendCommand(command);
        command = Vcl2ProtocolConstructor.stopMovement(cameraInformation.ptz.address,Vcl2ProtocolConstructor.RIGHT);
        this.tcpSocket.sendCommand(command);
        command = Vcl2ProtocolConstructor.stopMovement(cameraInformation.ptz.address,Vcl2ProtocolConstructor.LEFT);
        this.tcpSocket.sendCommand(command);
    }
    
    /**
     * A stop is sent for both zoom directions, in first and then out, and their results are
     * ignored.
     */
    private void stopZoom() throws ServerException, Exception
    {        
        // get camera information
        CameraInformation cameraInformation;
        cameraInformation = camera.getDeviceInformation();
        
        // send stop zoom
        byte[] command = Vcl2ProtocolConstructor.stopZoom(cameraInformation.ptz.address,Vcl2ProtocolConstructor.ZOOM_IN);
        this.tcpSocket.sendCommand(command);
        command = Vcl2ProtocolConstructor.stopZoom(cameraInformation.ptz.address,Vcl2ProtocolConstructor.ZOOM_OUT);
        this.tcpSocket.sendCommand(command);
    }

    /**
     * x is checked first, and y is considered only when x is zero: (2, 5) gives RIGHT, (0, 5)
     * gives UP, and (0, 0) gives STOP.
     */
    private int getMovement(int x,int y)
    {
        int movement = Vcl2ProtocolConstructor.STOP;
        
        // x - pan
        if( x > 0 ) movement = Vcl2ProtocolConstructor.RIGHT;
        else if( x < 0 ) movement = Vcl2ProtocolConstructor.LEFT;
        
        // y - tilt
        if( movement == Vcl2ProtocolConstructor.STOP )
        {
            if( y > 0 ) movement = Vcl2ProtocolConstructor.UP;
            else if( y < 0 ) movement = Vcl2ProtocolConstructor.DOWN;
        }
        
        return movement;
    }
    
    /**
     * Only the sign of z counts; zero yields STOP, although continousMove never sends a zoom
     * command for zero.
     */
    private int getZoom(int z)
    {
        // zoom
        int zoom = Vcl2ProtocolConstructor.STOP;
        
        // zoom in or out
        if( z > 0 ) zoom = Vcl2ProtocolConstructor.ZOOM_IN;
        else if( z < 0 ) zoom = Vcl2ProtocolConstructor.ZOOM_OUT;
        
        return zoom;
    }
    
    /**
     * A nonzero y overrides x: (7, -2) gives 2, (-7, 0) gives 7, and (0, 0) gives 0. Negating
     * Integer.MIN_VALUE overflows and stays negative.
     */
    private int getSpeed(int x,int y)
    {
        // get speed
        int speed = 0;
        
        // x
        if( x > 0 ) speed = x;
        else if( x < 0 ) speed = -x;
        
        // y
        if( y > 0 ) speed = y;
        else if( y < 0 ) speed = -y;
        
        return speed;
    }
}
