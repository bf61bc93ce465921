/*
 * Runs an HTTP listener thread that serves an XML list of camera points and an XML list of each
 * camera's latest images. It also serves single snapshot images, and two meteo documents relayed
 * from a local service on port 81, all under /wp-content paths. The constructor starts the thread,
 * and run() opens the server through connect() whenever none exists; it ends the whole process
 * once no handler has succeeded for five minutes. Each handler builds its bytes, sends them
 * through one of the three result overloads and closes the exchange; a successful handler also
 * refreshes lastMessage, which run() polls. The getimage.php URLs listed by xmlimages carry a
 * timestamped file name that getImage maps back to a yyyy/MM/dd/HH path under the snapshot's
 * localURL.
 */
package art.servers.cameraserver.controller;

import art.library.interop.InteropParameters;
import art.library.interop.web.HttpRequest;
import art.library.model.devices.Device;
import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.CameraInformation;
import art.library.model.devices.cctv.camera.information.CameraInformationSnapshot;
import art.library.utils.ArticImages;
import art.library.utils.resources.Resources;
import art.servers.ServerException;
import art.servers.cameraserver.Shared;
import art.servers.cameraserver.configuration.ConfigurationGddkia;
import art.servers.controller.Controller;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;

import javax.imageio.ImageIO;

/**
 * Owns the HttpServer and the idle timer; the handlers are inner classes so they can share server,
 * configuration and lastMessage.
 */
public class ControllerGddkia extends Controller {
    // Elements
    private ConfigurationGddkia configuration = null;

    /**
     * Null until connect() succeeds; it is set back to null on a failed connect or an aborted
     * response, and run() then rebuilds it within about one second.
     */
    protected HttpServer server = null;

    // local variables
    private String name = null;

    /**
     * Written by the handlers and read by run() on another thread, hence volatile; it starts at
     * construction time, so the five-minute window also counts from startup.
     */
    private volatile long lastMessage = System.currentTimeMillis();
    /**
     * 5 * 60 * 1000 = 300000 ms of handler inactivity before run() exits the process.
     */
    private long maxTime = 5 * 60 * 1000;

    // Constructor
    // -----------------------------------------------------------------------------------
    public ControllerGddkia(ConfigurationGddkia configuration) {
        // Local assignations
        this.configuration = configuration;

        // Constant calculations
        name = Shared.getMessage("Controller gddkia");

        // Starts
        setName(name);
        // configuration and name are assigned before start(), so run() and connect() already see
        // them when the thread begins.
        start();
    }

    // Thread
    // -----------------------------------------------------------------------------------
    public void run() {
        art.servers.Shared.traceInformation(name, "Starting");

        // Every exception but an interrupt, which ends the loop, is swallowed, so a failed connect
        // is retried on the next one-second pass until server is non-null.
        while (!isInterrupted() && !exit) {
            try {
                // Connect
                if (server == null) {
                    // connect() leaves server null on failure, so this condition retries the bind
                    // on each pass.
                    connect();
                }

                // No more messages, exit
                if (System.currentTimeMillis() - lastMessage >= maxTime) {
                    // System.exit ends the whole JVM, not just this thread; it is also reached
                    // while requests arrive but all fail, and noimage requests never refresh
                    // lastMessage.
                    System.exit(0);
                }

                // Sleep
                sleep(1 * 1000);
            } catch (InterruptedException e) {
                // An interrupt is the only exception that leaves the loop; the trace below is
                // still written.
                break;
            } catch (Exception e) {
            }
        }

        art.servers.Shared.traceInformation(name, "Finishing");
    }

    // Connect
    // -----------------------------------------------------------------------------------
    protected void connect() {
        try {
            // Listener
            server = HttpServer.create(new InetSocketAddress(configuration.port), 0);
            HttpContext contextDescription = server.createContext("/wp-content/xmldescription.php", new xmldescription());
            // Authentication is attached per context and only when a user is configured; each of
            // the five contexts repeats the same check, using the user as realm as well as login.
            if (configuration.user != null) {
                contextDescription.setAuthenticator(new BasicAuthenticator(configuration.user) {
                    @Override
                    public boolean checkCredentials(String user, String pwd) {
                        // A null configured password makes pwd.equals return false, so every login
                        // is then refused.
                        return (user.equals(configuration.user) && pwd.equals(configuration.password));
                    }
                });
            }
            HttpContext contextImages = server.createContext("/wp-content/xmlimages.php", new xmlimages());
            if (configuration.user != null) {
                contextImages.setAuthenticator(new BasicAuthenticator(configuration.user) {
                    @Override
                    public boolean checkCredentials(String user, String pwd) {
                        return (user.equals(configuration.user) && pwd.equals(configuration.password));
                    }
                });
            }
            HttpContext contextImage = server.createContext("/wp-content/getimage.php", new getImage());
            if (configuration.user != null) {
                contextImage.setAuthenticator(new BasicAuthenticator(configuration.user) {
                    @Override
                    public boolean checkCredentials(String user, String pwd) {
                        return (user.equals(configuration.user) && pwd.equals(configuration.password));
                    }
                });
            }
            HttpContext contextMeteoDescription = server.createContext("/wp-content/meteodescription.php", new meteodescription());
            if (configuration.user != null) {
                contextMeteoDescription.setAuthenticator(new BasicAuthenticator(configuration.user) {
                    @Override
                    public boolean checkCredentials(String user, String pwd) {
                        return (user.equals(configuration.user) && pwd.equals(configuration.password));
                    }
                });
            }
            HttpContext contextMeteoMeasurements = server.createContext("/wp-content/meteomeasurements.php", new meteomeasurements());
            if (configuration.user != null) {
                contextMeteoMeasurements.setAuthenticator(new BasicAuthenticator(configuration.user) {
                    @Override
                    public boolean checkCredentials(String user, String pwd) {
                        return (user.equals(configuration.user) && pwd.equals(configuration.password));
                    }
                });
            }
            // A null executor selects the default one, which runs handlers on the thread created
            // by start(), so requests are served one after another.
            server.setExecutor(null);
            server.start();
            art.servers.Shared.println(art.servers.Shared.getMessage("Listener http Gddkia"), art.servers.Shared.getMessage("Listening") + " (" + configuration.port + ")");
        }
        catch (Exception e) {
            Shared.println("Listener http Gddkia", e);
            // Resetting to null makes run() try connect() again on its next pass.
            server = null;
            art.servers.Shared.println(art.servers.Shared.getMessage("Listener http Gddkia"), art.servers.Shared.getMessage("Disconnected"));
        }
    }

    // XmlDescription
    // -----------------------------------------------------------------------------------
    private class xmldescription implements HttpHandler {
        /**
         * Builds the camerapoints document from every device in the model, one camerapoint per
         * camera.
         */
        public void handle(HttpExchange httpExchange) throws IOException {
            try {
                // Creates response
                String result = "";

                // Header
                result += "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r";
                // Lines end with a bare carriage return, as in every XML document this class
                // produces.
                result += "<camerapoints>\r";

                // General
                Device[] ldevice = art.servers.Shared.model.getDevices();
                // Every device is cast to Camera, so a non-camera device in the model makes the
                // sort throw and the client receives a 400 with a stack trace.
                Arrays.sort(ldevice, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        Camera camera1 = (Camera) o1;
                        Camera camera2 = (Camera) o2;
                        // Orders by the camera's numeric number field, for example 12, 3, 7
                        // becomes 3, 7, 12, so the output order does not depend on the model's
                        // order.
                        return Integer.compare(camera1.getDeviceInformation().number, camera2.getDeviceInformation().number);
                    }
                });
                for (Device device : ldevice) {
                    result += getCameraPoint((Camera) device);
                }

                // Ending
                result += "</camerapoints>\r";
                // The body is encoded as UTF-8 to match the XML declaration.
                ControllerGddkia.this.result(httpExchange, result.getBytes("utf-8"));

                // Update
                lastMessage = System.currentTimeMillis();
            }
            catch (Exception e) {
                Shared.println("Listener http Gddkia", e);
                // The static type here is Exception, so even a ServerException is answered with a
                // full stack trace rather than just its message.
                ControllerGddkia.this.result(httpExchange, e);
            }
            finally {
                try {
                    httpExchange.close();
                }
                catch (Exception e) {
                    Shared.println("Listener http Gddkia", e);
                }
            }
        }
    }

    // XmlImages
    // -----------------------------------------------------------------------------------
    private class xmlimages implements HttpHandler {
        /**
         * Lists, per camera and in the same number order, one image element per snapshot with the
         * URL to fetch it from getimage.php.
         */
        public void handle(HttpExchange httpExchange) throws IOException {
            try {
                // Creates response
                String result = "";

                // Header
                result += "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r";
                result += "<images>\r";

                // General
                Device[] ldevice = art.servers.Shared.model.getDevices();
                Arrays.sort(ldevice, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        Camera camera1 = (Camera) o1;
                        Camera camera2 = (Camera) o2;
                        return Integer.compare(camera1.getDeviceInformation().number, camera2.getDeviceInformation().number);
                    }
                });
                for (Device device : ldevice) {
                    // getImageLocation returns an empty string for a camera it cannot describe, so
                    // that camera simply drops out of the list.
                    result += getImageLocation((Camera) device);
                }

                // Ending
                result += "</images>\r";

                // Result
                ControllerGddkia.this.result(httpExchange, result.getBytes("utf-8"));

                // Update
                lastMessage = System.currentTimeMillis();
            }
            catch (Exception e) {
                Shared.println("Listener http Gddkia", e);
                ControllerGddkia.this.result(httpExchange, e);
            }
            finally {
                try {
                    httpExchange.close();
                }
                catch (Exception e) {
                    Shared.println("Listener http Gddkia", e);
                }
            }
        }
    }

    // MeteoDescription
    // -----------------------------------------------------------------------------------
    private class meteodescription implements HttpHandler {
        /**
         * Relays meteodescription.php from the local port-81 service using the listener read
         * credentials and an empty body, and passes its bytes through unchanged with status 200.
         */
        public void handle(HttpExchange httpExchange) throws IOException {
            try {
                // Data
                String request = "http://127.0.0.1:81/wp-content/meteodescription.php";
                byte[] body = new byte[0];
                // Any failure of the relayed request reaches the catch below, so the client gets a
                // 400 carrying the stack trace.
                byte[] data = HttpRequest.requestBytes(request, art.servers.Shared.configuration.listenerHttp.readUser, art.servers.Shared.configuration.listenerHttp.readPassword, body);

                // Result
                ControllerGddkia.this.result(httpExchange, data);

                // Update
                lastMessage = System.currentTimeMillis();
            }
            catch (Exception e) {
                Shared.println("Listener http Gddkia", e);
                ControllerGddkia.this.result(httpExchange, e);
            }
            finally {
                try {
                    httpExchange.close();
                }
                catch (Exception e) {
                    Shared.println("Listener http Gddkia", e);
                }
            }
        }
    }

    // MeteoMeasurements
    // -----------------------------------------------------------------------------------
    private class meteomeasurements implements HttpHandler {
        /**
         * Same relay as meteodescription, for meteomeasurements.php on the local port-81 service.
         */
        public void handle(HttpExchange httpExchange) throws IOException {
            try {
                // Data
                String request = "http://127.0.0.1:81/wp-content/meteomeasurements.php";
                byte[] body = new byte[0];
                byte[] data = HttpRequest.requestBytes(request, art.servers.Shared.configuration.listenerHttp.readUser, art.servers.Shared.configuration.listenerHttp.readPassword, body);

                // Result
                ControllerGddkia.this.result(httpExchange, data);

                // Update
                lastMessage = System.currentTimeMillis();
            }
            catch (Exception e) {
                Shared.println("Listener http Gddkia", e);
                ControllerGddkia.this.result(httpExchange, e);
            }
            finally {
                try {
                    httpExchange.close();
                }
                catch (Exception e) {
                    Shared.println("Listener http Gddkia", e);
                }
            }
        }
    }

    // GetImage
    // -----------------------------------------------------------------------------------
    private class getImage implements HttpHandler {
        /**
         * Serves one image named by the query parameters id, nr and img; the nr and img values are
         * the ones xmlimages writes into its URLs.
         */
        public void handle(HttpExchange httpExchange) throws IOException {
            try {
                // Read parameters
                InteropParameters parameters = new InteropParameters(httpExchange.getRequestURI().getRawQuery());
                String id = (String) parameters.getParameterValue("id");
                // A non-numeric nr throws here and ends in the generic catch, which answers "Image
                // does not exists".
                int nr = Integer.parseInt((String) parameters.getParameterValue("nr"));
                String img = (String) parameters.getParameterValue("img");

                // Information
                Camera camera = (Camera) art.servers.Shared.model.getDevice(id);
                // An unknown id is answered with a 400 and the "Invalid identifier" message.
                if (camera == null) {
                    throw new ServerException(art.servers.Shared.getMessage("Invalid identifier"));
                }

                // Image
                if (img.indexOf("noimage") == 0) {
                    // Names containing a slash, backslash or ".." are refused, so the lookup
                    // cannot leave the icons folder.
                    if (img.contains("/") || img.contains("\\") || img.contains("..")) {
                        throw new ServerException("Image does not exists");
                    }
                    byte[] data = Resources.getResourceBytes("data/" + art.servers.Shared.getApplicationName() + "/icons/" + img);
                    ControllerGddkia.this.result(httpExchange, data);
                }
                else {
                    // Formatos
                    SimpleDateFormat formato = new SimpleDateFormat("yyyyMMddHHmmss");
                    // Only the part before the first dot is parsed as yyyyMMddHHmmss; a name
                    // without a dot makes substring throw, which ends in the generic catch.
                    long timestamp = formato.parse(img.substring(0, img.indexOf("."))).getTime();
                    SimpleDateFormat formato1 = new SimpleDateFormat("yyyy");
                    SimpleDateFormat formato2 = new SimpleDateFormat("MM");
                    SimpleDateFormat formato3 = new SimpleDateFormat("dd");
                    SimpleDateFormat formato4 = new SimpleDateFormat("HH");
                    // formato5 re-renders the parsed instant in the same pattern, so the file name
                    // is rebuilt from the timestamp rather than copied from the request.
                    SimpleDateFormat formato5 = new SimpleDateFormat("yyyyMMddHHmmss");

                    // Obtain file
                    CameraInformationSnapshot cameraInformationSnapshot = camera.getDeviceInformation().lsnapshot.get(nr);
                    String extension = cameraInformationSnapshot.format;
                    // The extension comes from the snapshot configuration, not from img, so a
                    // request for X.png on a jpg snapshot looks up X.jpg inside the yyyy/MM/dd/HH
                    // folders.
                    String fileName = cameraInformationSnapshot.localURL + "/" + formato1.format(timestamp) + "/" + formato2.format(timestamp) + "/" + formato3.format(timestamp) + "/" + formato4.format(timestamp) + "/" + formato5.format(timestamp) + "." + extension;
                    File file = new File(fileName);

                    // Structure
                    BufferedImage image = ImageIO.read(file);
                    // Each image is scaled to 960x540 with nearest-neighbour interpolation before
                    // it is sent.
                    image = ArticImages.getScaledBufferedImage(image, 1, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR, 960, 540);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The reply is always re-encoded as JPEG, whatever format is stored on disk.
                    ImageIO.write(image, "jpg", bos);
                    bos.close();

                    // Response
                    ControllerGddkia.this.result(httpExchange, bos.toByteArray());

                    // Update
                    lastMessage = System.currentTimeMillis();
                }
            }
            catch (ServerException e) {
                // ServerExceptions carry a message meant for the client, so they are sent as they
                // are and not logged.
                ControllerGddkia.this.result(httpExchange, e);
            }
            catch (Exception e) {
                Shared.println("Listener http Gddkia", e);
                // Any other failure is logged, then reduced to a fixed message, so no stack trace
                // reaches the client of this handler.
                ControllerGddkia.this.result(httpExchange, new ServerException("Image does not exists"));
            }
            finally {
                try {
                    httpExchange.close();
                }
                catch (Exception e) {
                    Shared.println("Listener http Gddkia", e);
                }
            }
        }
    }


    // Response
    // -----------------------------------------------------------------------------------
    public void result(HttpExchange httpExchange, byte[] data) {
        // Declarations
        BufferedOutputStream bos = null;
        // Sends status 200 with the exact byte count as Content-Length, then copies the data in
        // chunks of 8192 bytes; null data throws in the generic catch, which logs it and sends
        // nothing.
        ByteArrayInputStream bis = null;

        // Write ------------------------------------------------------------------------------------------
        try {
            // Structures
            httpExchange.sendResponseHeaders(200, data.length);
            bos = new BufferedOutputStream(httpExchange.getResponseBody());
            bis = new ByteArrayInputStream(data);

            // Send
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            bos.flush();
        } catch (IOException e) {
            Shared.println("Listener http Gddkia", e);
            // Connection aborted by the host, the listener is recreated
            if (e.toString().toUpperCase().indexOf("AN ESTABLISHED CONNECTION WAS ABORTED BY THE SOFTWARE IN YOUR HOST MACHINE") > -1) {
                if (server != null) {
                    try {
                        server.stop(0);
                    } catch (Exception e2) {
                    }
                    server = null;
                }
            }
        } catch (Exception e) {
            Shared.println("Listener http Gddkia", e);
        } finally {
            try {
                // bos is null if sending the headers failed, so the close calls are wrapped to
                // ignore that.
                bos.close();
            } catch (Exception e) {
            }
            try {
                bis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Answers 400 with the exception message as the body, encoded with the platform default
     * charset; a null message throws, is swallowed, and nothing is sent.
     */
    public void result(HttpExchange httpExchange, ServerException e) {
        OutputStream os = null;
        try {
            String message = e.getMessage();
            byte[] bytes = message.getBytes();
            httpExchange.sendResponseHeaders(400, bytes.length);
            os = httpExchange.getResponseBody();
            os.write(bytes);
            os.close();
        }
        catch (Exception e2) {
        }
        finally {
            try {
                // The stream was already closed in the try block; this second close only matters
                // when the write failed, and its error is ignored.
                os.close();
            }
            catch (Exception e2) {
            }
        }
    }

    /**
     * Answers 400 with the full printed stack trace as the body; the caller's static type picks
     * this overload over the ServerException one.
     */
    public void result(HttpExchange httpExchange, Exception e) {
        OutputStream os = null;
        try {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String message = sw.toString();
            byte[] bytes = message.getBytes();
            httpExchange.sendResponseHeaders(400, bytes.length);
            os = httpExchange.getResponseBody();
            os.write(bytes);
            os.close();
        }
        catch (Exception e2) {
        }
        finally {
            try {
                os.close();
            }
            catch (Exception e2) {
            }
        }
    }

    // CameraPoint
    // -----------------------------------------------------------------------------------
    private String getCameraPoint(Camera camera) {
        // Information
        CameraInformation information = camera.getDeviceInformation();

        // Meteo
        Device meteo = null;
        // The meteo device is found by replacing every "cctv" in the camera identifier with
        // "meteo"; a failed lookup leaves meteo null and the element is omitted.
        try {
            meteo = art.servers.Shared.model.getDeviceExternal(camera.getIdentifier().replaceAll("cctv", "meteo"));
        }
        catch (Exception e) {
            // Not needed
        }

        // String
        String result = "";
        // The id attribute is the camera number, while getimage.php expects the model identifier;
        // the two are not the same field.
        result += "   <camerapoint id=\"" + information.number + "\">\r";
        result += "      <name>" + formatString(information.name) + "</name>\r";
        result += "      <district>" + formatString(information.municipality) + "</district>\r";
        result += "      <road>" + formatRoad(information.road) + "</road>\r";
        result += "      <km>" + formatKilometricPoint(information.kilometricPoint) + "</km>\r";
        result += "      <geoposition>" + formatGeoposition(information) + "</geoposition>\r";
        result += "      <owner>" + formatString(information.owner) + "</owner>\r";
        if (meteo != null) {
            try {
                result += "      <meteo>" + meteo.getDeviceInformation().number + "</meteo>\r";
            }
            catch (Exception e) {
                Shared.println("Listener http Gddkia", e);
            }
        }
        result += "      <cameras>\r";
        // Camera nr values are list positions starting at 0, the same index getImage passes to
        // lsnapshot.get.
        for (int i = 0; i < information.lsnapshot.size(); i++) {
            result += "         <camera nr=\"" + i + "\">\r";
            result += "            <cam_direction>" + formatString(information.lsnapshot.get(i).name) + "</cam_direction>\r";
            result += "         </camera>\r";
        }
        result += "      </cameras>\r";
        result += "   </camerapoint>\r";

        return result;
    }

    // ImageLocation
    // -----------------------------------------------------------------------------------
    private String getImageLocation(Camera camera) {
        try {
            // Information
            CameraInformation information = camera.getDeviceInformation();

            // Formatos
            SimpleDateFormat formato1 = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Updates
            String result = "";
            for (int i = 0; i < information.lsnapshot.size(); i++) {
                try {
                    // File
                    File file = Snapshot.getSnapshotFile(information.lsnapshot.get(i).localURL, System.currentTimeMillis(), 1);
                    String filename = file.getName();
                    long timestamp = formato1.parse(filename.substring(0, filename.indexOf("."))).getTime();

                    result += "   <image id=\"" + information.number + "\" nr=\"" + i + "\">\r";
                    result += "      <update>" + formato2.format(timestamp) + "</update>\r";
                    result += "      <path>\r";
                    // The query separators are written as &amp; because the URL sits inside XML
                    // text.
                    result += "         http://" + configuration.externalAddress + "/wp-content/getimage.php?id=" + information.getIdentifier() + "&amp;nr=" + i + "&amp;img=" + filename + "\r";
                    result += "      </path>\r";
                    result += "   </image>\r";
                }
                catch (Exception e) {
                    // When any snapshot fails, its entry still appears, stamped with the current
                    // time and pointing at the noimage1920x1080.jpg icon, so every snapshot index
                    // is listed.
                    result += "   <image id=\"" + information.number + "\" nr=\"" + i + "\">\r";
                    result += "      <update>" + formato2.format(System.currentTimeMillis()) + "</update>\r";
                    result += "      <path>\r";
                    result += "         http://" + configuration.externalAddress + "/wp-content/getimage.php?id=" + information.getIdentifier() + "&amp;nr=" + i + "&amp;img=noimage1920x1080.jpg\r";
                    result += "      </path>\r";
                    result += "   </image>\r";
                }
            }

            return result;
        }
        catch (Exception e) {
            // A failure outside the per-snapshot loop drops the whole camera from the images
            // document.
            return "";
        }
    }

    // FormatString
    // -----------------------------------------------------------------------------------
    private String formatString(String value) {
        // Maps null to an empty string so the XML builders never print "null".
        if (value != null) {
            return value;
        }
        return "";
    }

    private String formatRoad(String value) {
        value = formatString(value);
        // Keeps digits only: "A-4" becomes "4", "S7" becomes "7", and null becomes "".
        return value.replaceAll("[^0-9]", "");
    }

    private String formatKilometricPoint(String value) {
        value = formatString(value);
        // Replaces each non-digit with a dot rather than removing it: "123+450" gives "123.450",
        // and "km 5" gives "...5".
        return value.replaceAll("[^0-9]", ".");
    }

    private String formatGeoposition(CameraInformation cameraInformation) {
        // Writes five decimals with hemisphere letters and swaps a locale decimal comma for a dot;
        // latitude 52.2297 and longitude -21.0122 give "52.22970N,21.01220W".
        String result = "";
        if (cameraInformation.latitude > 0) {
            result += String.format("%.05f", cameraInformation.latitude).replace(",", ".") + "N";
        }
        if (cameraInformation.latitude < 0) {
            result += String.format("%.05f", -cameraInformation.latitude).replace(",", ".") + "S";
        }
        // A zero coordinate is skipped entirely, so latitude 0 with longitude 21 yields
        // ",21.00000E" with a leading comma, and 0,0 yields an empty string.
        if (cameraInformation.longitude > 0) {
            result += "," + String.format("%.05f", cameraInformation.longitude).replace(",", ".") + "E";
        }
        if (cameraInformation.longitude < 0) {
            result += "," + String.format("%.05f", -cameraInformation.longitude).replace(",", ".") + "W";
        }
        return result;
    }
}
