/*
 * Exposes a camera server's remote operations. Each public handler takes an InteropParameters
 * request, finds the target camera's ControllerCamera through Shared.getDeviceController,
 * delegates the work to it and wraps the result in an InteropResponse. Nearly every handler
 * follows one pattern: it reads "language" first, resolves the camera through a chain of fallback
 * parameter names, and parses optional numeric parameters with defaults. It then turns any failure
 * into a SerializationException whose message is localized through Shared.getMessage. Snapshot
 * handlers either ask controllers to capture and poll their lastSnapshot field, or fetch stored
 * images by time, in one case tiling nine of them into a PNG preview. Date parameters pass through
 * getTimestamp, and on-screen display images are PNG files under a per-application data folder,
 * located through getOnScreenDisplayImageFile.
 */
package art.servers.cameraserver.controller;

import art.library.interop.InteropParameter;
import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.status.CameraStatusPosition;
import art.library.model.devices.cctv.camera.types.CameraSnapshot;
import art.servers.ServerException;
import art.servers.cameraserver.Shared;
import art.servers.cameraserver.configuration.Configuration;
import art.servers.controller.Controller;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Camera handlers layered on the shared listener base. Every public handler reports failure to its
 * caller only as SerializationException. Most of them drop the cause when wrapping a
 * ServerException and keep it when wrapping any other exception.
 */
public class ListenerImplementation extends art.servers.controller.ListenerImplementation {

    /**
     * Passes the whole parameter set to the controller's sendCommands and wraps whatever it
     * returns unchanged, without boxing or conversion.
     */
    public InteropResponse sendCommands(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=(String)parameters.getParameterValue("device");
            // "device" is read first and "identifier" only when it is absent. "camera" is never
            // consulted by this handler, unlike the motion and snapshot handlers.
            if (device==null) {
                device=(String)parameters.getParameterValue("identifier");
            }
            ControllerCamera controller=(ControllerCamera)Shared.getDeviceController(device);
            return new InteropResponse(controller.sendCommands(parameters));
        } catch (ServerException ex) {
            // Unlike most handlers here, this keeps the ServerException as the cause of the
            // wrapped exception.
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }
    
    /**
     * Reads x, y and z as decimal integers, each defaulting to 0 when absent, so a request
     * carrying only x=5 calls continousMove(5,0,0). A non-numeric value makes Integer.parseInt
     * throw NumberFormatException, which is reported through the generic catch.
     */
    public InteropResponse continousMove(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=(String)parameters.getParameterValue("camera");
            // "camera" takes precedence and "device" is the fallback. If neither is present, the
            // controller lookup receives null and its outcome decides the error.
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            int x=parameters.hasParameter("x")?Integer.parseInt((String)parameters.getParameterValue("x")):0;
            int y=parameters.hasParameter("y")?Integer.parseInt((String)parameters.getParameterValue("y")):0;
            int z=parameters.hasParameter("z")?Integer.parseInt((String)parameters.getParameterValue("z")):0;
            ControllerCamera controller=(ControllerCamera)Shared.getDeviceController(device);
            // The guard runs before the motion call. If it throws, the movement is never sent and
            // the failure is reported like any other.
            controller.checkSnapshotOperation();
            // The controller's boolean result is boxed so it can travel in the response.
            return new InteropResponse(new Boolean(controller.continousMove(x,y,z)));
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Takes no coordinates; only the camera lookup and the same guard as the other motion handlers
     * precede the stop.
     */
    public InteropResponse stopMove(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=(String)parameters.getParameterValue("camera");
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            ControllerCamera controller=(ControllerCamera)Shared.getDeviceController(device);
            controller.checkSnapshotOperation();
            return new InteropResponse(new Boolean(controller.stopMove()));
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Speed defaults to 100 here. A request with only x=10 and y=20 therefore calls
     * absoluteMove(10,20,0,100).
     */
    public InteropResponse absoluteMove(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=(String)parameters.getParameterValue("camera");
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            int x=parameters.hasParameter("x")?Integer.parseInt((String)parameters.getParameterValue("x")):0;
            int y=parameters.hasParameter("y")?Integer.parseInt((String)parameters.getParameterValue("y")):0;
            int z=parameters.hasParameter("z")?Integer.parseInt((String)parameters.getParameterValue("z")):0;
            int speed=parameters.hasParameter("speed")?Integer.parseInt((String)parameters.getParameterValue("speed")):100;
            ControllerCamera controller=(ControllerCamera)Shared.getDeviceController(device);
            controller.checkSnapshotOperation();
            return new InteropResponse(new Boolean(controller.absoluteMove(x,y,z,speed)));
        } catch (ServerException ex) {
            // This handler logs through Shared.println before wrapping. The continuous-move and
            // stop handlers do not log.
            Shared.println("Listener",ex);
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            Shared.println("Listener",ex);
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Speed defaults to 0 here, not 100 as in absoluteMove. A request with only x=30 calls
     * relativeMove(30,0,0,0).
     */
    public InteropResponse relativeMove(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=(String)parameters.getParameterValue("camera");
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            int x=parameters.hasParameter("x")?Integer.parseInt((String)parameters.getParameterValue("x")):0;
            int y=parameters.hasParameter("y")?Integer.parseInt((String)parameters.getParameterValue("y")):0;
            int z=parameters.hasParameter("z")?Integer.parseInt((String)parameters.getParameterValue("z")):0;
            int speed=parameters.hasParameter("speed")?Integer.parseInt((String)parameters.getParameterValue("speed")):0;
            ControllerCamera controller=(ControllerCamera)Shared.getDeviceController(device);
            controller.checkSnapshotOperation();
            return new InteropResponse(new Boolean(controller.relativeMove(x,y,z,speed)));
        } catch (ServerException ex) {
            Shared.println("Listener",ex);
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            Shared.println("Listener",ex);
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Issues a fixed relative move of x=180 with y and z at 0 and speed 100. Any x, y, z or speed
     * parameters in the request are ignored.
     */
    public InteropResponse move180(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=(String)parameters.getParameterValue("camera");
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            ControllerCamera controller=(ControllerCamera)Shared.getDeviceController(device);
            controller.checkSnapshotOperation();
            return new InteropResponse(new Boolean(controller.relativeMove(180,0,0,100)));
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Needs only the camera identifier; the controller decides what the home position becomes.
     */
    public InteropResponse setHomePosition(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=(String)parameters.getParameterValue("camera");
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            ControllerCamera controller=(ControllerCamera)Shared.getDeviceController(device);
            controller.checkSnapshotOperation();
            return new InteropResponse(new Boolean(controller.setHomePosition()));
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Focus defaults to 0 when absent. No checkSnapshotOperation guard runs here, so focus
     * requests proceed whatever that guard would reject.
     */
    public InteropResponse continousFocus(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=(String)parameters.getParameterValue("camera");
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            int focus=parameters.hasParameter("focus")?Integer.parseInt((String)parameters.getParameterValue("focus")):0;
            // Boolean.valueOf is used here instead of a new Boolean; both carry the same value
            // into the response.
            return new InteropResponse(Boolean.valueOf(((ControllerCamera)Shared.getDeviceController(device)).startFocus(focus)));
        } catch (ServerException ex) {
            Shared.println("Listener",ex);
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            Shared.println("Listener",ex);
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Uses the longest lookup chain: "camera", then "identifier", then "device". Each is read only
     * when hasParameter reports it, so a missing name never reaches getParameterValue.
     */
    public InteropResponse addPreset(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=parameters.hasParameter("camera")?(String)parameters.getParameterValue("camera"):null;
            if (device==null) {
                device=parameters.hasParameter("identifier")?(String)parameters.getParameterValue("identifier"):null;
            }
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            // "preset" is read without a hasParameter check, so an absent preset reaches the
            // controller as whatever getParameterValue yields.
            final String name=(String)parameters.getParameterValue("preset");
            // Storing a preset is not guarded by checkSnapshotOperation; only gotoPreset, which
            // moves the camera, is.
            ControllerCamera controller=(ControllerCamera)Shared.getDeviceController(device);
            return new InteropResponse(new Boolean(controller.addPreset(name)));
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Same three-name camera lookup as addPreset, but this handler moves the camera, so the guard
     * runs first.
     */
    public InteropResponse gotoPreset(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=parameters.hasParameter("camera")?(String)parameters.getParameterValue("camera"):null;
            if (device==null) {
                device=parameters.hasParameter("identifier")?(String)parameters.getParameterValue("identifier"):null;
            }
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            final String name=(String)parameters.getParameterValue("preset");
            ControllerCamera controller=(ControllerCamera)Shared.getDeviceController(device);
            controller.checkSnapshotOperation();
            return new InteropResponse(new Boolean(controller.gotoPreset(name)));
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Removal runs without the movement guard; the controller's boolean answer is returned as is.
     */
    public InteropResponse removePreset(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=parameters.hasParameter("camera")?(String)parameters.getParameterValue("camera"):null;
            if (device==null) {
                device=parameters.hasParameter("identifier")?(String)parameters.getParameterValue("identifier"):null;
            }
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            final String name=(String)parameters.getParameterValue("preset");
            return new InteropResponse(new Boolean(((ControllerCamera)Shared.getDeviceController(device)).removePreset(name)));
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * "presets" and "times" are comma-separated lists paired by position. For example, presets
     * "a,b,c" with times "10,20,30" passes two arrays of three strings. The times stay unparsed
     * strings at this layer. If either list is missing, split is called on null and the exception
     * goes to the generic catch.
     */
    public InteropResponse addTour(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=parameters.hasParameter("camera")?(String)parameters.getParameterValue("camera"):null;
            if (device==null) {
                device=parameters.hasParameter("identifier")?(String)parameters.getParameterValue("identifier"):null;
            }
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            final String name=(String)parameters.getParameterValue("tour");
            final String[] lpreset=((String)parameters.getParameterValue("presets")).split(",");
            final String[] ltimes=((String)parameters.getParameterValue("times")).split(",");
            // The pairing check runs before the controller is touched. String.split drops trailing
            // empty strings, so "a,b," against "10,20" still counts as two and two and passes.
            if (lpreset.length!=ltimes.length) {
                throw new ServerException("Number of presets and times are different");
            }
            return new InteropResponse(new Boolean(((ControllerCamera)Shared.getDeviceController(device)).addTour(name,lpreset,ltimes)));
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Starting a tour moves the camera, so the guard runs before gotoTour.
     */
    public InteropResponse gotoTour(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=parameters.hasParameter("camera")?(String)parameters.getParameterValue("camera"):null;
            if (device==null) {
                device=parameters.hasParameter("identifier")?(String)parameters.getParameterValue("identifier"):null;
            }
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            final String name=(String)parameters.getParameterValue("tour");
            ControllerCamera controller=(ControllerCamera)Shared.getDeviceController(device);
            controller.checkSnapshotOperation();
            return new InteropResponse(new Boolean(controller.gotoTour(name)));
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Deletes the named tour with no movement guard. "tour" is read without a hasParameter check.
     */
    public InteropResponse removeTour(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=parameters.hasParameter("camera")?(String)parameters.getParameterValue("camera"):null;
            if (device==null) {
                device=parameters.hasParameter("identifier")?(String)parameters.getParameterValue("identifier"):null;
            }
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            final String name=(String)parameters.getParameterValue("tour");
            return new InteropResponse(new Boolean(((ControllerCamera)Shared.getDeviceController(device)).removeTour(name)));
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Captures a fresh snapshot through the controller. Profile may be null, and width and height
     * default to 0 when absent.
     */
    public InteropResponse takeSnapshot(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=parameters.hasParameter("camera")?(String)parameters.getParameterValue("camera"):null;
            if (device==null) {
                device=parameters.hasParameter("identifier")?(String)parameters.getParameterValue("identifier"):null;
            }
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            final String profile=(String)parameters.getParameterValue("profile");
            final int width=parameters.hasParameter("width")?Integer.parseInt((String)parameters.getParameterValue("width")):0;
            final int height=parameters.hasParameter("height")?Integer.parseInt((String)parameters.getParameterValue("height")):0;
            // The flag is true only when "osd" is present and equals "false" ignoring case. For
            // example, osd=FALSE gives true, while osd=true or no osd at all gives false.
            final boolean logo=parameters.hasParameter("osd")?((String)parameters.getParameterValue("osd")).equalsIgnoreCase("false"):false;
            CameraSnapshot snapshot=((ControllerCamera)Shared.getDeviceController(device)).takeSnapshot(profile,width,height,logo);
            return new InteropResponse(snapshot);
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (IOException ex) {
            Shared.println("Listener",ex);
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Runs in two phases: first it triggers capture on every camera, then it blocks, polling until
     * the online cameras report a fresh snapshot. It returns true whether every camera finished or
     * the 60-second limit ran out.
     */
    public InteropResponse takeSnapshots(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        // The start time is the bar each camera's lastSnapshot must reach for its capture to count
        // as done.
        long current_time=System.currentTimeMillis();
        boolean salir=false;
        try {
            // Phase one activates every camera controller in Shared.lcontroller that is not
            // already capturing. Failures are ignored per controller, so one faulty camera does
            // not keep the rest from being activated.
            for (int j=0; j<Shared.lcontroller.size(); j++) {
                try {
                    Controller controller=Shared.lcontroller.get(j);
                    if (controller instanceof ControllerCamera) {
                        ControllerCamera controller_camera=(ControllerCamera)controller;
                        if (!controller_camera.isTakingSnapshot()) {
                            controller_camera.activateSnapshot();
                        }

                    }
                } catch (ServerException ex) {
                } catch (Exception ex) {
                }
            }
            // Phase two: salir is reset to true on each pass and ANDed with every online camera's
            // completion, so a single pending camera keeps the loop going.
            while (true) {
                salir=true;
                for (int j=0; j<Shared.lcontroller.size(); j++) {
                    try {
                        // This cast has no instanceof check. A non-camera controller throws
                        // ClassCastException, which is swallowed below and leaves salir untouched,
                        // so such controllers never hold up the loop. The same holds for any
                        // camera whose lookup throws.
                        ControllerCamera controller_camera=(ControllerCamera)Shared.lcontroller.get(j);
                        long time=controller_camera.getCamera().getAlarm("alarm_offline");
                        // Only cameras whose "alarm_offline" value is zero or negative are waited
                        // on. A camera with a positive value is skipped and cannot delay
                        // completion.
                        if (time<=0) {
                            salir&=controller_camera.lastSnapshot>=current_time;
                        }
                    } catch (Exception ex) {
                    }
                }
                // Every waited-on camera has a lastSnapshot at or after the start time.
                if (salir) {
                    return new InteropResponse(new Boolean(true));
                }
                // After 60000 ms of polling it still returns true, so the caller cannot tell a
                // timeout from success. A camera that never reports keeps the loop for roughly
                // sixty one-second sleeps.
                if (System.currentTimeMillis()-current_time>60000) {
                    return new InteropResponse(new Boolean(true));
                }
                Thread.sleep(1000);
            }
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Single-camera form of takeSnapshots. No offline check is made, and it returns true after a
     * fresh snapshot or after about 60 seconds, whichever comes first.
     */
    public InteropResponse takeSnapshotCamera(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=parameters.hasParameter("camera")?(String)parameters.getParameterValue("camera"):null;
            if (device==null) {
                device=parameters.hasParameter("identifier")?(String)parameters.getParameterValue("identifier"):null;
            }
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            ControllerCamera controller_camera=(ControllerCamera)Shared.getDeviceController(device);
            // The timestamp is taken before activation, so only a capture finishing after this
            // request counts.
            long current_time=System.currentTimeMillis();
            // If a capture is already running, no new one is triggered. The loop then waits for
            // the running capture, provided it finishes after current_time.
            if (!controller_camera.isTakingSnapshot()) {
                controller_camera.activateSnapshot();
            }
            while (true) {
                if (controller_camera.lastSnapshot>=current_time) {
                    break;
                }
                if (System.currentTimeMillis()-current_time>60000) {
                    break;
                }
                Thread.sleep(1000);
            }
            return new InteropResponse(new Boolean(true));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Runs takeSnapshot with the same parameters and returns only the snapshot's raw bytes, always
     * labelled image/jpeg. A failure from takeSnapshot is already a SerializationException, and
     * the catch here wraps it again, passing its message through Shared.getMessage a second time.
     */
    public InteropResponse takeImage(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            InteropResponse response=takeSnapshot(parameters);
            CameraSnapshot snapshot=(CameraSnapshot)response.getValue()[0];
            response=new InteropResponse(snapshot.data);
            response.mime="image/jpeg";
            return response;
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Returns stored snapshots in three modes: every device when no camera is named, one profile's
     * snapshot when "name" is given, or all of one camera's snapshots otherwise.
     */
    public InteropResponse getSnapshot(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String from=(String)parameters.getParameterValue("timestamp");
            String device=parameters.hasParameter("camera")?(String)parameters.getParameterValue("camera"):null;
            if (device==null) {
                device=parameters.hasParameter("identifier")?(String)parameters.getParameterValue("identifier"):null;
            }
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            // The profile is taken from the "name" parameter, not from "profile" as in
            // takeSnapshot.
            final String profile=parameters.hasParameter("name")?(String)parameters.getParameterValue("name"):null;
            final int w=parameters.hasParameter("width")?Integer.parseInt((String)parameters.getParameterValue("width")):0;
            final int h=parameters.hasParameter("height")?Integer.parseInt((String)parameters.getParameterValue("height")):0;
            // Defaults to the current time when "timestamp" is absent. An unparseable value
            // becomes 0 through getTimestamp.
            long timestamp=parameters.hasParameter("timestamp")?getTimestamp((String)parameters.getParameterValue("timestamp")):System.currentTimeMillis();
            // With no camera named, every device in Shared.model is cast to ControllerCamera and
            // the arrays are concatenated. One failing device aborts the whole request. In this
            // branch an absent timestamp stays at the current time.
            if (device==null) {
                Device[] ldevice=Shared.model.getDevices();
                List<CameraSnapshot> lsnapshot=new ArrayList<CameraSnapshot>();
                for (Device d:ldevice) {
                    CameraSnapshot[] lcamera_snapshot=((ControllerCamera)Shared.getDeviceController(d.getIdentifier())).getSnapshot(timestamp,w,h);
                    lsnapshot.addAll(Arrays.asList(lcamera_snapshot));
                }
                return new InteropResponse(lsnapshot.toArray(new CameraSnapshot[lsnapshot.size()]));
            }
            // A named profile yields a single snapshot at the resolved timestamp, never an array.
            if (profile!=null) {
                CameraSnapshot snapshot=((ControllerCamera)Shared.getDeviceController(device)).getSnapshot(profile,timestamp,w,h);
                return new InteropResponse(snapshot);
            }
            // The -1 substitution applies only to this single-camera, no-profile branch. For
            // example, a request naming only a camera calls getSnapshot(-1,0,0); how -1 is read is
            // up to the controller.
            if (!parameters.hasParameter("timestamp")) {
                timestamp=-1;
            }
            CameraSnapshot[] lcamera_snapshot=((ControllerCamera)Shared.getDeviceController(device)).getSnapshot(timestamp,w,h);
            return new InteropResponse(lcamera_snapshot);
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Fetches one camera's snapshots between from and to, optionally limited to the "name"
     * profile. Both bounds default to the current time, so a request without them asks for an
     * empty-width range at now.
     */
    public InteropResponse getSnapshots(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=parameters.hasParameter("camera")?(String)parameters.getParameterValue("camera"):null;
            if (device==null) {
                device=parameters.hasParameter("identifier")?(String)parameters.getParameterValue("identifier"):null;
            }
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            final int w=parameters.hasParameter("width")?Integer.parseInt((String)parameters.getParameterValue("width")):0;
            final int h=parameters.hasParameter("height")?Integer.parseInt((String)parameters.getParameterValue("height")):0;
            long from=parameters.hasParameter("from")?getTimestamp((String)parameters.getParameterValue("from")):System.currentTimeMillis();
            long to=parameters.hasParameter("to")?getTimestamp((String)parameters.getParameterValue("to")):System.currentTimeMillis();
            // Future bounds are pulled back to the current time; for example, a "to" one hour
            // ahead becomes now. from is never compared with to, so their order is left to the
            // controller.
            if (from>System.currentTimeMillis()) {
                from=System.currentTimeMillis();
            }
            if (to>System.currentTimeMillis()) {
                to=System.currentTimeMillis();
            }
            final String profile=parameters.hasParameter("name")?(String)parameters.getParameterValue("name"):null;
            CameraSnapshot[] lsnapshot=((ControllerCamera)Shared.getDeviceController(device)).getSnapshots(profile,from,to,w,h);
            return new InteropResponse(lsnapshot);
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Builds a 3×3 contact sheet of one camera's snapshots sampled evenly across from..to and
     * returns it as a PNG snapshot.
     */
    public InteropResponse getPreview(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=parameters.hasParameter("camera")?(String)parameters.getParameterValue("camera"):null;
            if (device==null) {
                device=parameters.hasParameter("identifier")?(String)parameters.getParameterValue("identifier"):null;
            }
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            // The defaults give 642×360, which divide evenly into 214×120 tiles.
            final int w=parameters.hasParameter("width")?Integer.parseInt((String)parameters.getParameterValue("width")):642;
            final int h=parameters.hasParameter("height")?Integer.parseInt((String)parameters.getParameterValue("height")):360;
            long from=parameters.hasParameter("from")?getTimestamp((String)parameters.getParameterValue("from")):System.currentTimeMillis();
            long to=parameters.hasParameter("to")?getTimestamp((String)parameters.getParameterValue("to")):System.currentTimeMillis();
            if (from>System.currentTimeMillis()) {
                from=System.currentTimeMillis();
            }
            if (to>System.currentTimeMillis()) {
                to=System.currentTimeMillis();
            }
            final String profile=parameters.hasParameter("name")?(String)parameters.getParameterValue("name"):null;
            // Step between tiles, using integer division. A 90000 ms range gives 10000, so the
            // tiles sample from, from+10000 and so on up to from+80000; "to" itself is never
            // sampled. With both bounds defaulted the step is 0 and all nine tiles come from the
            // same instant.
            long change=(to-from)/9;
            CameraSnapshot snapshot=null;
            // Tile size is truncated and the canvas is rebuilt from it. A width of 640 gives
            // 213-pixel tiles and a 639-pixel canvas.
            int w1=w/3;
            int h1=h/3;
            BufferedImage image=new BufferedImage((w1*3),(h1*3),BufferedImage.TYPE_INT_RGB);
            Graphics2D g2=(Graphics2D)image.getGraphics();
            // Black background, so any tile that fails to load stays black in the result.
            g2.setBackground(Color.black);
            g2.clearRect(0,0,(w1*3),(h1*3));
            long timestamp=from;
            // Row-major order: j is the row and i the column. With the defaults, the third tile of
            // the first row lands at (428,0).
            for (int j=0; j<3; j++) {
                for (int i=0; i<3; i++) {
                    try {
                        // Each tile is requested already sized to w1×h1, so drawImage places it
                        // without scaling.
                        final CameraSnapshot camera_snapshot=((ControllerCamera)Shared.getDeviceController(device)).getSnapshot(profile,timestamp,w1,h1);
                        ByteArrayInputStream bis=new ByteArrayInputStream(camera_snapshot.data);
                        g2.drawImage(ImageIO.read(bis),(w1*i),(h1*j),null);
                        // The first tile that loads becomes the carrier object for the final
                        // result. Its fields other than data and format reach the caller
                        // unchanged.
                        if (snapshot==null) {
                            snapshot=camera_snapshot;
                        }
                        bis.close();
                    } catch (ServerException ex) {
                        throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
                    } catch (Exception ex) {
                    }
                    // The timestamp advances even after a failed tile, so every tile keeps its own
                    // time slot.
                    timestamp+=change;
                }
            }
            // Reached only when all nine tiles failed.
            if (snapshot==null) {
                throw new ServerException("No images available");
            }
            // The composite is encoded as PNG and replaces the carrier's data and format.
            ByteArrayOutputStream bos=new ByteArrayOutputStream();
            ImageIO.write(image,"png",bos);
            snapshot.data=bos.toByteArray();
            snapshot.format="png";
            bos.close();
            image.flush();
            image=null;
            return new InteropResponse(snapshot);
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Runs getPreview and returns only the PNG bytes, labelled image/png. Errors are wrapped again
     * the same way as in takeImage.
     */
    public InteropResponse getPreviewImage(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            InteropResponse response=getPreview(parameters);
            CameraSnapshot snapshot=(CameraSnapshot)response.getValue()[0];
            response=new InteropResponse(snapshot.data);
            response.mime="image/png";
            return response;
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Runs getSnapshot and returns the bytes of the first value, always labelled image/jpeg.
     */
    public InteropResponse getImage(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            InteropResponse response=getSnapshot(parameters);
            CameraSnapshot snapshot=(CameraSnapshot)response.getValue()[0];
            response=new InteropResponse(snapshot.data);
            response.mime="image/jpeg";
            return response;
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Starts a background job that saves one camera's recordings for a time range into a folder on
     * behalf of a user, and returns without waiting for it.
     */
    public InteropResponse saveRecordingFiles(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=parameters.hasParameter("camera")?(String)parameters.getParameterValue("camera"):null;
            if (device==null) {
                device=parameters.hasParameter("identifier")?(String)parameters.getParameterValue("identifier"):null;
            }
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            String username=parameters.hasParameter("username")?(String)parameters.getParameterValue("username"):null;
            // Both "filetype" and "fileType" are accepted, and the all-lowercase spelling wins
            // when both are sent.
            String fileType=parameters.hasParameter("filetype")?(String)parameters.getParameterValue("filetype"):null;
            if (fileType==null) {
                fileType=parameters.hasParameter("fileType")?(String)parameters.getParameterValue("fileType"):null;
            }
            String folder=parameters.hasParameter("folder")?(String)parameters.getParameterValue("folder"):null;
            // The fixed prefix is prepended unless the name already contains it anywhere; for
            // example, "bob" becomes the prefix followed by "bob". Without a "username" parameter
            // the value is null, and the exception from indexOf is reported through the generic
            // catch.
            if (username.indexOf("artic_")<0) {
                username=("artic_"+username);
            }
            long from=parameters.hasParameter("from")?getTimestamp((String)parameters.getParameterValue("from")):System.currentTimeMillis();
            long to=parameters.hasParameter("to")?getTimestamp((String)parameters.getParameterValue("to")):System.currentTimeMillis();
            if (from>System.currentTimeMillis()) {
                from=System.currentTimeMillis();
            }
            if (to>System.currentTimeMillis()) {
                to=System.currentTimeMillis();
            }
            // The configuration is passed to the job as well.
            final Configuration configuration=(Configuration)Shared.configuration;
            final ControllerCamera controller_camera=(ControllerCamera)Shared.getDeviceController(device);
            // start() hands the work to ControllerSaveRecordingFiles and returns at once. The true
            // returned below only means the job was launched; its outcome is not reported through
            // this response.
            new ControllerSaveRecordingFiles(language,controller_camera,username,folder,fileType,configuration,from,to).start();
            return new InteropResponse(Boolean.valueOf(true));
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Lists recording file names for a camera between from and to.
     */
    public InteropResponse getRecordingFiles(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=parameters.hasParameter("camera")?(String)parameters.getParameterValue("camera"):null;
            if (device==null) {
                device=parameters.hasParameter("identifier")?(String)parameters.getParameterValue("identifier"):null;
            }
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            // Unlike the other range handlers, "from" and "to" are read without hasParameter. A
            // missing value reaches getTimestamp as null, and every attempt there fails, giving 0.
            long from=getTimestamp((String)parameters.getParameterValue("from"));
            long to=getTimestamp((String)parameters.getParameterValue("to"));
            if (from>System.currentTimeMillis()) {
                from=System.currentTimeMillis();
            }
            if (to>System.currentTimeMillis()) {
                to=System.currentTimeMillis();
            }
            // The controller supplies the file names; they are returned as a plain string array.
            String[] lfile_name=((ControllerCamera)Shared.getDeviceController(device)).getRecordingFilesGeovision(from,to);
            InteropResponse response=new InteropResponse(lfile_name);
            return response;
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Returns a recording as a downloadable video, chosen either by file name or by timestamp.
     */
    public InteropResponse getRecording(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=parameters.hasParameter("camera")?(String)parameters.getParameterValue("camera"):null;
            if (device==null) {
                device=parameters.hasParameter("identifier")?(String)parameters.getParameterValue("identifier"):null;
            }
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            final String file_name=parameters.hasParameter("file")?(String)parameters.getParameterValue("file"):null;
            // 0 when "timestamp" is absent or unparseable. That value later selects the "Not
            // implemented" error if no file was named.
            long timestamp=parameters.hasParameter("timestamp")?getTimestamp((String)parameters.getParameterValue("timestamp")):0;
            // When "name" or "format" is absent, the default comes from Shared.getMessage for the
            // request language, not from a fixed literal.
            final String name=parameters.hasParameter("name")?(String)parameters.getParameterValue("name"):Shared.getMessage(language,"video");
            final String type=parameters.hasParameter("format")?(String)parameters.getParameterValue("format"):Shared.getMessage(language,"avi");
            // The frame rate starts at "25" and is replaced by the "fps" parameter as sent, or
            // else by the camera's configured recording fps. Any failure in that lookup is
            // swallowed and keeps the value held so far.
            String frameRate="25";
            try {
                if (parameters.hasParameter("fps")) {
                    frameRate=(String)parameters.getParameterValue("fps");
                } else {
                    Camera camera=(Camera)((ControllerCamera)Shared.getDeviceController(device)).getDevice();
                    frameRate=""+camera.getDeviceInformation().recording.fps;
                }
            } catch (Exception ex) {
            }
            // A named file takes precedence over a timestamp.
            if (file_name!=null) {
                byte[] data=((ControllerCamera)Shared.getDeviceController(device)).getRecordingGeovision(file_name,type,frameRate);
                InteropResponse response=new InteropResponse(data);
                // Only "mp4", in any case, is labelled MP4. Every other format value, for example
                // "mkv", is labelled video/x-msvideo and named with ".avi".
                if (type.equalsIgnoreCase("mp4")) {
                    response.mime="video/mp4";
                    response.name=name+".mp4";
                    return response;
                } else {
                    response.mime="video/x-msvideo";
                    response.name=name+".avi";
                    return response;
                }
            }
            // With no file named, a positive timestamp is required.
            if (timestamp<=0) {
                throw new ServerException("Not implemented");
            }
            byte[] data=((ControllerCamera)Shared.getDeviceController(device)).getRecordingGeovision(timestamp,type,frameRate);
            InteropResponse response=new InteropResponse(data);
            if (type.equalsIgnoreCase("mp4")) {
                response.mime="video/mp4";
                response.name=name+".mp4";
            } else {
                response.mime="video/x-msvideo";
                response.name=name+".avi";
            }
            return response;
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Lists the names of the on-screen display images stored in the application's images folder.
     */
    public InteropResponse listOnScreenDisplayImages(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            List<String> llogo=new ArrayList<String>();
            File folder=new File("data/"+Shared.getApplicationName()+"/images");
            if (!folder.exists()) {
                throw new ServerException("No images");
            }
            // Every entry is listed, including non-PNG files and subfolders, and replace strips
            // every ".png" occurrence in a name, not only the suffix. If the path exists but is
            // not a directory, listFiles returns null and the loop's exception goes to the generic
            // catch.
            for (File file:folder.listFiles()) {
                llogo.add(file.getName().replace(".png",""));
            }
            InteropResponse response=new InteropResponse(llogo.toArray(new String[llogo.size()]));
            return response;
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Returns the stored PNG for the given name. The path check in getOnScreenDisplayImageFile
     * runs first, so names that resolve outside the folder get the same message as a missing file.
     */
    public InteropResponse getOnScreenDisplayImage(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String name=(String)parameters.getParameterValue("name");
            File file=getOnScreenDisplayImageFile(name);
            if (!file.exists()) {
                throw new ServerException("Image does not exists");
            }
            // The buffer is sized to the file length, and the whole file is read with one read
            // call.
            byte[] data=new byte[(int)file.length()];
            FileInputStream fis=new FileInputStream(file);
            fis.read(data);
            fis.close();
            InteropResponse response=new InteropResponse(data);
            response.mime="image/png";
            return response;
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Stores the uploaded image under the given name, converting it to PNG and overwriting any
     * image of the same name.
     */
    public InteropResponse addOnScreenDisplayImage(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String name=(String)parameters.getParameterValue("name");
            byte[] data=(byte[])parameters.getParameterValue("body-content");
            File file=getOnScreenDisplayImageFile(name);
            // Creates the images folder on first upload.
            file.getParentFile().mkdirs();
            ByteArrayInputStream bis=new ByteArrayInputStream(data);
            // Any format ImageIO can decode is accepted. Bytes it cannot decode give a null image,
            // and ImageIO.write then throws IllegalArgumentException, which is reported through
            // the catch.
            BufferedImage image=ImageIO.read(bis);
            ImageIO.write(image,"png",file);
            return new InteropResponse(new Boolean(true));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Deletes the named image. The response carries File.delete's result, so false means the file
     * existed but was not removed.
     */
    public InteropResponse deleteOnScreenDisplayImage(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String name=parameters.hasParameter("name")?(String)parameters.getParameterValue("name"):null;
            File file=getOnScreenDisplayImageFile(name);
            if (!file.exists()) {
                throw new ServerException("Image does not exists");
            }
            return new InteropResponse(new Boolean(file.delete()));
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Returns the controller's current position as a CameraStatusPosition, using the three-name
     * lookup.
     */
    public InteropResponse getPosition(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=parameters.hasParameter("camera")?(String)parameters.getParameterValue("camera"):null;
            if (device==null) {
                device=parameters.hasParameter("identifier")?(String)parameters.getParameterValue("identifier"):null;
            }
            if (device==null) {
                device=parameters.hasParameter("device")?(String)parameters.getParameterValue("device"):null;
            }
            final CameraStatusPosition position=((ControllerCamera)Shared.getDeviceController(device)).getPosition();
            return new InteropResponse(position);
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Only "camera" identifies the target here; there is no "identifier" or "device" fallback. The
     * controller's reply is wrapped as returned.
     */
    public InteropResponse reboot(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            String device=(String)parameters.getParameterValue("camera");
            return new InteropResponse(((ControllerCamera)Shared.getDeviceController(device)).reboot());
        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Returns the protocol names from the server configuration. An unset list yields an empty
     * array rather than an error.
     */
    public InteropResponse getProtocols(InteropParameters parameters) throws SerializationException {
        final String language=(String)parameters.getParameterValue("language");
        try {
            List<String> lprotocol=((Configuration)Shared.configuration).detail.lprotocol;
            if (lprotocol==null) {
                return new InteropResponse(new String[0]);
            }
            return new InteropResponse(lprotocol.toArray(new String[0]));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language,ex.getMessage()),ex);
        }
    }

    /**
     * Resolves a display image name to its PNG inside the images folder, comparing canonical
     * paths. "logo" maps to images/logo.png and is accepted, while "../x" resolves beside the
     * folder and is rejected with the same "does not exist" message as a missing file. Appending
     * the separator means a sibling folder whose name merely starts with "images" does not pass. A
     * null name becomes "null.png".
     */
    private static File getOnScreenDisplayImageFile(String name) throws IOException, ServerException {
        File folder=new File("data/"+Shared.getApplicationName()+"/images").getCanonicalFile();
        File file=new File(folder,name+".png").getCanonicalFile();
        if (!file.getPath().startsWith(folder.getPath()+File.separator)) {
            throw new ServerException("Image does not exists");
        }
        return file;
    }

    /**
     * Accepts a parameter given either as a String array or as one comma-separated String. Any
     * other value type fails the String cast.
     */
    private static String[] getStringArray(InteropParameter parameter) {
        if (parameter.getValue() instanceof String[]) {
            return ((String[])parameter.getValue());
        }
        return ((String)parameter.getValue()).split(",");
    }

    /**
     * Tries each format in turn and returns the first successful parse in epoch milliseconds. The
     * order is ISO-8601 with a literal Z read in GMT, day/month/year with and without
     * milliseconds, year-month-day, compact year-month-day for 8-character input, and finally
     * plain milliseconds. A new SimpleDateFormat is built on every call, so no formatter instance
     * is shared between threads.
     */
    public static long getTimestamp(String time) {
        try {
            // The 'Z' is matched as a literal and the zone is forced to GMT. Without setTimeZone,
            // the text would be read in the server's default zone.
            SimpleDateFormat ISO8601DATEFORMAT=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            ISO8601DATEFORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
            return ISO8601DATEFORMAT.parse(time).getTime();
        } catch (Exception ex) {
        }
        try {
            // These patterns pass through Shared.getMessage, so the pattern in effect is whatever
            // the message lookup returns for that key, and parsing uses the default time zone.
            return new SimpleDateFormat(Shared.getMessage("dd/MM/yyyy HH:mm:ss.SSS")).parse(time).getTime();
        } catch (Exception ex) {
        }
        try {
            return new SimpleDateFormat(Shared.getMessage("dd/MM/yyyy HH:mm:ss")).parse(time).getTime();
        } catch (Exception ex) {
        }
        try {
            return new SimpleDateFormat(Shared.getMessage("yyyy-MM-dd")).parse(time).getTime();
        } catch (Exception ex) {
        }
        try {
            // Only 8-character strings are tried as compact dates. An 8-digit number is therefore
            // read as a date, while a 13-digit millisecond value skips this step and reaches
            // Long.parseLong.
            if (time.length()==8) {
                return new SimpleDateFormat(Shared.getMessage("yyyyMMdd")).parse(time).getTime();
            }
        } catch (Exception ex) {
        }
        try {
            return Long.parseLong(time);
        } catch (Exception ex) {
        }
        // 0 when every attempt fails, including null input. Callers treat it as an ordinary
        // timestamp unless they test for it, as getRecording does.
        return 0;
    }
}
