/*
 * Creates and starts the camera controller for a device, choosing the implementation from the
 * protocol string in its device information. addController first drops any controller already
 * registered under the same identifier from Shared.lcontroller. It then prepares the camera: it
 * may open one shared Moxa TCP socket, fills in PTZ defaults for some ONVIF variants and numbers
 * presets. Each preparation step has its own empty catch, so a failure there only skips that step.
 * The new controller is added to Shared.lcontroller before it is started and is returned, or null
 * when no protocol matches or an exception occurs.
 */
package art.servers.cameraserver.controller;

import art.library.model.devices.Device;
import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.configuration.CameraConfigurationPreset;
import art.library.model.devices.cctv.camera.information.CameraInformationPtz;
import art.servers.Shared;
import art.servers.cameraserver.ptz.tcp.MoxaTcpSocket;
import art.servers.controller.ControllerDevice;

public class FactoryController extends art.servers.controller.FactoryController{
    
    @Override
    public ControllerDevice addController(Device device){
        
        // Stays null unless one of the protocol branches below matches.
        ControllerDevice controller = null;
        
        try{
            
        Shared.println("Factory", "Add: "+device.getIdentifier());
        Camera camera               = (Camera)device;
        
        try{
        // Drops an earlier controller registered under this identifier before a new one is added;
        // a failed lookup or cast is ignored.
        ControllerCamera controllerCamera = (ControllerCamera) Shared.getDeviceController(device.getIdentifier());
        
            if(controllerCamera!=null){
                Shared.lcontroller.remove(controllerCamera);
            }
        
        }catch(Exception e){}
        
        try{
            
            // The socket lives in the camera server's Shared, not the art.servers Shared used
            // elsewhere here, and is only created while that field is null. The first camera with
            // BOSCH MOXA PTZ therefore sets its address and port, and later cameras reuse it. A
            // camera without PTZ information makes this check throw, and the empty catch swallows
            // that.
            if(camera.getDeviceInformation().ptz.protocol.equalsIgnoreCase("BOSCH MOXA")&&
                    art.servers.cameraserver.Shared.moxaTcpSocket==null){
                art.servers.cameraserver.Shared.moxaTcpSocket    = new MoxaTcpSocket(
                                                    camera.getDeviceInformation().ptz.ipAddress,
                                                    camera.getDeviceInformation().ptz.port,
                                                    10);
                art.servers.cameraserver.Shared.moxaTcpSocket.start();
            }
            
        }catch(Exception e){
        }
        
        try{
            // Cameras of protocol ONVIF, ONVIF BOSCH or ONVIF HQVISION that have no PTZ
            // information get one with PTZ protocol ONVIF and pan speed 50; other protocols keep a
            // null ptz.
            if(camera.getDeviceInformation().ptz==null&&
               camera.getDeviceInformation().protocol.equalsIgnoreCase("ONVIF")){
                
                camera.getDeviceInformation().ptz    = new CameraInformationPtz();
                camera.getDeviceInformation().ptz.protocol = "ONVIF";
                camera.getDeviceInformation().ptz.panSpeed = 50;
                
            }else if(camera.getDeviceInformation().ptz==null&&
               camera.getDeviceInformation().protocol.equalsIgnoreCase("ONVIF BOSCH")){
                
                camera.getDeviceInformation().ptz    = new CameraInformationPtz();
                camera.getDeviceInformation().ptz.protocol = "ONVIF";
                camera.getDeviceInformation().ptz.panSpeed = 50;
                
            }else if(camera.getDeviceInformation().ptz==null&&
               camera.getDeviceInformation().protocol.equalsIgnoreCase("ONVIF HQVISION")){
                
                camera.getDeviceInformation().ptz    = new CameraInformationPtz();
                camera.getDeviceInformation().ptz.protocol = "ONVIF";
                camera.getDeviceInformation().ptz.panSpeed = 50;
                
            }
        }catch(Exception e){
        
        }
        
        try{
            boolean identifierZero      = true;
            // Any single nonzero identifier leaves the whole list unchanged; for three presets all
            // at 0 the loop below assigns 1, 2 and 3.
            for(CameraConfigurationPreset preset:camera.getDeviceConfiguration().lpreset){
                if(preset.identifier != 0){
                    identifierZero      = false;
                }
            }

            // When no preset has an identifier, number them from 1 in list order
            if(identifierZero){
                for(int i=0;i<camera.getDeviceConfiguration().lpreset.size();i++){
                    CameraConfigurationPreset preset = camera.getDeviceConfiguration().lpreset.get(i);
                    preset.identifier = (i+1);
                }
            }
            
        }catch(Exception e){
            
        }
        
        // Unlike the steps above, exceptions from here on reach the outer catch, which logs them
        // and returns whatever controller has been assigned.
        Shared.println("Factory", camera.getIdentifier()+" - "+camera.getDeviceInformation().protocol);
        
        // The protocol is compared case-insensitively against seven names, each mapping to its own
        // controller class; every branch registers the controller in Shared.lcontroller and then
        // starts it.
        if(camera.getDeviceInformation().protocol.equalsIgnoreCase("ONVIF")){
            
            Shared.println("Factory", camera.getIdentifier()+" - Create controller Onvif");
            controller = new ControllerCameraOnvif(camera);
            Shared.lcontroller.add(controller);
            controller.start();
            Shared.println("Factory", camera.getIdentifier()+" - Created controller Onvif");
            
        }else if(camera.getDeviceInformation().protocol.equalsIgnoreCase("ONVIF UNICON")){
            
            controller = new ControllerCameraOnvifUnicon(camera);
            Shared.lcontroller.add(controller);
            controller.start();
            
        }else if(camera.getDeviceInformation().protocol.equalsIgnoreCase("ONVIF HQVISION")){
            
            controller = new ControllerCameraOnvifHQVISION(camera);
            Shared.lcontroller.add(controller);
            controller.start();
            
        }else if(camera.getDeviceInformation().protocol.equalsIgnoreCase("ONVIF BOSCH")){
            
            controller = new ControllerCameraOnvifBosch(camera);
            Shared.lcontroller.add(controller);
            controller.start();
            
        }else if(camera.getDeviceInformation().protocol.equalsIgnoreCase("ONVIF AVENTURA")){
            
            controller = new ControllerCameraOnvifAventura(camera);
            Shared.lcontroller.add(controller);
            controller.start();
            
        }else if(camera.getDeviceInformation().protocol.equalsIgnoreCase("VIVOTEK")){
            
            controller = new ControllerCameraVivotek(camera);
            Shared.lcontroller.add(controller);
            controller.start();
            
        }else if(camera.getDeviceInformation().protocol.equalsIgnoreCase("DEFAULT")){
            
            controller = new ControllerCameraDefault(camera);
            Shared.lcontroller.add(controller);
            controller.start();
            
        }
        
        }catch(Exception e){
            Shared.println("Factory", e);
        }
        
        return controller;
        
    }
    
    public void removeController(ControllerDevice controller){
        
    }
    
}
