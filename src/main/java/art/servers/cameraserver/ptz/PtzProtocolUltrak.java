/*
 * Controls a pan-tilt-zoom camera with Ultrak-format commands. Each public operation reads the
 * camera's device information for its PTZ address, builds a byte command with
 * UltrakProtocolConstructor and sends it through the one TcpSocket created at construction.
 * continousMove turns signed x, y and z into a direction, a zoom code and a speed using three
 * private helpers, and absoluteMove and relativeMove reuse it. Presets are resolved by name from
 * the camera configuration.
 */
package art.servers.cameraserver.ptz;

import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraConfiguration;
import art.library.model.devices.cctv.camera.CameraInformation;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationPreset;
import art.servers.ServerException;
import art.servers.cameraserver.ptz.protocols.UltrakProtocolConstructor;
import art.servers.cameraserver.ptz.tcp.TcpSocket;

public class PtzProtocolUltrak extends PtzProtocol
{
    /**
     * Created once in the constructor from the same camera and reused for every command this
     * instance sends.
     */
    private TcpSocket tcpSocket = null;
    
    public PtzProtocolUltrak(Camera camera)    
    {
        super(camera);
        this.tcpSocket = new TcpSocket(camera);
    }
    
    /**
     * Zoom takes priority: a nonzero z sends only a zoom command and x and y are ignored, so pan
     * or tilt goes out only when z is 0. Direction and speed can come from different axes: x = 5,
     * y = -3 gives RIGHT from getMovement but speed 3 from getSpeed.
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
           byte[] command = UltrakProtocolConstructor.startMovement(cameraInformation.ptz.address,movement,speed);
           return this.tcpSocket.sendCommand(command);
        }
        
        // start zoom
        byte[] command = UltrakProtocolConstructor.startZoom(cameraInformation.ptz.address,zoom);
        return this.tcpSocket.sendCommand(command);        
    }

    /**
     * Targets are treated as a continuous move in the sign direction of each axis, and the speed
     * argument is dropped.
     */
    @Override
    public boolean absoluteMove(int x, int y, int z,int speed) throws ServerException, Exception 
    {
        return this.continousMove(x,y,z);
    }

    /**
     * Offsets get the same treatment: the speed parameter is ignored and the move speed comes from
     * the magnitude of x or y.
     */
    @Override
    public boolean relativeMove(int x, int y, int z,int speed) throws ServerException, Exception 
    {
        return this.continousMove(x,y,z);
    }
    
    /**
     * Any failure in stopFocus is swallowed so the stop command below is still sent. The return
     * value reflects only that last send, and because stopFocus builds the same stop command, a
     * normal call sends it twice.
     */
    @Override
    public boolean stopMove() throws ServerException, Exception
    {
        try
        {
            // stop focus
            this.stopFocus();
        } catch(Exception ex){}
        
        // get camera information
        CameraInformation cameraInformation;
        cameraInformation = this.camera.getDeviceInformation();
        
        // send stop command
        byte[] command = UltrakProtocolConstructor.stop(cameraInformation.ptz.address);
        return this.tcpSocket.sendCommand(command);
    }
    
    /**
     * Only presetIdentifier goes into the command and presetName is not sent; gotoPreset later
     * maps names to identifiers through the camera configuration.
     */
    @Override
    public boolean addPreset(String presetName,int presetIdentifier) throws ServerException, Exception
    {
        // get camera information
        CameraInformation cameraInformation;
        cameraInformation = this.camera.getDeviceInformation();
        
        // set preset
        byte[] command = UltrakProtocolConstructor.setPreset(cameraInformation.ptz.address,presetIdentifier);
        return this.tcpSocket.sendCommand(command);
    }
    
    /**
     * An unknown name throws ServerException before anything is sent. Otherwise the preset's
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
        byte[] command = UltrakProtocolConstructor.gotoPreset(cameraInformation.ptz.address,cameraPreset.identifier,100);
        return this.tcpSocket.sendCommand(command);
    }
    
    /**
     * Any negative focus selects code 1, and zero or any positive value selects 0: focus = -2
     * gives 1, focus = 0 gives 0.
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
        byte[] command = UltrakProtocolConstructor.startFocus(cameraInformation.ptz.address,focusMovement);
        return this.tcpSocket.sendCommand(command);
    }
    
    public boolean stopFocus() throws ServerException, Exception
    {        
        // get camera information
        CameraInformation cameraInformation;
        cameraInformation = camera.getDeviceInformation();
        
        // stop focus
        byte[] command = UltrakProtocolConstructor.stop(cameraInformation.ptz.address);
        return this.tcpSocket.sendCommand(command);
    }

    /**
     * Pan wins over tilt because y is examined only when x is zero: (3, 7) gives RIGHT, (0, -4)
     * gives DOWN, and (0, 0) stays STOP.
     */
    private int getMovement(int x,int y)
    {
        int movement = UltrakProtocolConstructor.STOP;
        
        // x - pan
        if( x > 0 ) movement = UltrakProtocolConstructor.RIGHT;
        else if( x < 0 ) movement = UltrakProtocolConstructor.LEFT;
        
        // y - tilt
        if( movement == UltrakProtocolConstructor.STOP )
        {
            if( y > 0 ) movement = UltrakProtocolConstructor.UP;
            else if( y < 0 ) movement = UltrakProtocolConstructor.DOWN;
        }
        
        return movement;
    }
    
    private int getZoom(int z)
    {
        // zoom in or out
        if( z > 0 ) return UltrakProtocolConstructor.ZOOM_IN;
        if( z < 0 ) return UltrakProtocolConstructor.ZOOM_OUT;
        
        return UltrakProtocolConstructor.STOP;
    }
    
    /**
     * Returns the absolute value of y when y is nonzero, otherwise that of x, otherwise 0: (5, -3)
     * gives 3 and (-6, 0) gives 6. Negating Integer.MIN_VALUE overflows and leaves the speed
     * negative.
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
