/*
 * Sends pan, tilt, zoom, focus, preset and reboot commands to a camera, using byte frames from
 * Vcl2ProtocolConstructor addressed to the PTZ address in the camera's device information. Frames
 * travel over one TcpSocket made from the camera in the constructor. continousMove converts signed
 * axis values through getMovement, getZoom and getSpeed, and absoluteMove and relativeMove reuse
 * it without their speed argument. stopMove calls stopPanTilt, stopZoom and stopFocus in turn, and
 * each of these issues a separate stop frame for every direction it covers.
 */
package art.servers.cameraserver.ptz;

import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraConfiguration;
import art.library.model.devices.cctv.camera.CameraInformation;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationPreset;
import art.servers.ServerException;
import art.servers.cameraserver.ptz.protocols.Vcl2ProtocolConstructor;
import art.servers.cameraserver.ptz.tcp.TcpSocket;

public class PtzProtocolVcl2 extends PtzProtocol
{
    /**
     * Built once in the constructor and used by every command the instance sends.
     */
    private TcpSocket tcpSocket = null;
    
    public PtzProtocolVcl2(Camera camera)    
    {
        super(camera);
        this.tcpSocket = new TcpSocket(camera);
    }
    
    /**
     * A nonzero z sends only startZoom, dropping x and y, while z = 0 sends startMovement.
     * Direction and speed may come from different axes: (x = -3, y = 8) moves LEFT at speed 8.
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
     * The values are handled as a continuous move in their sign directions, and the speed
     * parameter plays no part.
     */
    @Override
    public boolean absoluteMove(int x, int y, int z,int speed) throws ServerException, Exception 
    {
        return this.continousMove(x,y,z);
    }

    /**
     * Offsets become a continuous move, with speed taken from the magnitude of x or y instead of
     * the argument.
     */
    @Override
    public boolean relativeMove(int x, int y, int z,int speed) throws ServerException, Exception 
    {
        return this.continousMove(x,y,z);
    }
    
    /**
     * The steps run in order, and an exception stops the ones after it. Individual send results
     * are not checked, so the method returns true unless something throws.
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
     * presetName is not sent, only presetIdentifier; names are later resolved from the camera
     * configuration by gotoPreset.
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
     * A missing name raises ServerException with nothing sent. The preset identifier and the
     * constant 100 are handed to the command builder.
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
     * Returns an empty string if sendCommand reported true, and "Error" otherwise.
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
     * focus < 0 selects code 1, and every other value, zero included, selects 0.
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
     * Stops are sent for focus codes 0 and 1 so either direction is halted. The first send's
     * result is dropped and the second's is returned.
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
     * The builder stops one direction per frame, so four frames are sent (up, down, right, left),
     * with results ignored.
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
     * Both zoom directions get a stop frame, in and then out, and neither result is checked.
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
     * Pan is decided first, and tilt is used only when x is zero: (-1, 6) gives LEFT, (0, -6)
     * gives DOWN, and (0, 0) gives STOP.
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
     * Only the sign is used. Zero gives STOP, a value continousMove never sends because z = 0
     * takes the movement branch.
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
     * y wins when nonzero, then x, then 0: (4, -5) gives 5 and (-4, 0) gives 4. Integer.MIN_VALUE
     * negates to itself, giving a negative speed.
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
