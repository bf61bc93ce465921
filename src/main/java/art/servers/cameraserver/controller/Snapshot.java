/*
 * Captures still images from network cameras over HTTP, optionally scales them and draws an
 * on-screen overlay, and stores and reloads them from a dated folder tree. A capture goes from
 * snapshot through the private HTTP fetcher (Basic authentication first, Digest as fallback), then
 * resize and, when an overlay is configured, OSD, before it is re-encoded and wrapped in a
 * CameraSnapshot carrying the camera's device information. snapshotfile writes a capture to
 * localURL/yyyy/MM/dd/HH/yyyyMMddHHmmss.ext, and the loaders walk that same layout hour by hour,
 * parsing the 14-digit stamp from each file name. Per-name settings come from the camera's
 * lsnapshot list, and a stored file that cannot be read comes back as a generated placeholder
 * whose timestamp is 0.
 */
package art.servers.cameraserver.controller;

import art.library.model.devices.Device;
import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.information.CameraInformationOSD;
import art.library.model.devices.cctv.camera.information.CameraInformationOSDPicture;
import art.library.model.devices.cctv.camera.information.CameraInformationOSDText;
import art.library.model.devices.cctv.camera.information.CameraInformationSnapshot;
import art.library.model.devices.cctv.camera.types.CameraSnapshot;
import art.library.utils.ArticGraphics;
import art.library.utils.licence.Licence;
import art.library.utils.resources.Resources;
import art.servers.ServerException;
import art.servers.Shared;
import art.servers.cameraserver.configuration.Configuration;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import javaxt.io.Image;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Has only static methods and no fields, so calls share no state beyond Shared.configuration and
 * the camera objects passed in.
 */
public class Snapshot {

    /**
     * Captures one image and writes it under the configuration's localURL, in the same hour-folder
     * layout the loaders read back. cameraInformationSnapshot must not be null here, since its
     * format and localURL are read before the capture.
     */
    public static void snapshotfile(Camera camera, String url, int width, int height, long timestamp, CameraInformationSnapshot cameraInformationSnapshot) throws Exception {

        SimpleDateFormat formato1 = new SimpleDateFormat("yyyy");
        SimpleDateFormat formato2 = new SimpleDateFormat("MM");
        SimpleDateFormat formato3 = new SimpleDateFormat("dd");
        SimpleDateFormat formato4 = new SimpleDateFormat("HH");
        SimpleDateFormat formato5 = new SimpleDateFormat("yyyyMMddHHmmss");

        String extension = cameraInformationSnapshot.format;

        // The path is formatted from timestamp in the default time zone; example: localURL "/img",
        // format "jpg" and an instant at 14:07:09 give
        // "/img/<yyyy>/<MM>/<dd>/14/<yyyyMMdd>140709.jpg". Two captures stamped in the same second
        // map to the same path, and the later write replaces the earlier file.
        String fileName = cameraInformationSnapshot.localURL + "/" + formato1.format(timestamp) + "/" + formato2.format(timestamp) + "/" + formato3.format(timestamp) + "/" + formato4.format(timestamp) + "/" + formato5.format(timestamp) + "." + extension;

        // Capture runs before any folder is created, so a failed fetch or encode throws out and
        // leaves nothing on disk.
        CameraSnapshot cameraSnapshot =  Snapshot.snapshot(camera, url, width, height, timestamp, cameraInformationSnapshot);

        File file = new File(fileName);
        // Creates the year, month, day and hour folders on first use; mkdirs just returns false
        // when they already exist.
        file.getParentFile().mkdirs();

        try (BufferedOutputStream bos =  new BufferedOutputStream(new FileOutputStream(file))) {
            bos.write(cameraSnapshot.data);
            bos.flush();
        }

    }

    /**
     * Fetches one image and returns it encoded, with the camera's descriptive fields. The settings
     * depend on cameraInformationSnapshot: null means a 15-second timeout, JPEG output and zero
     * ordering fields; a configuration without OSD supplies timeout, format and ordering fields; a
     * configuration with OSD also draws the overlay and falls back to the configured size.
     */
    public static CameraSnapshot snapshot(Camera camera, String url, int width, int height, long timestamp, CameraInformationSnapshot cameraInformationSnapshot) throws Exception {

        BufferedImage image;

        //Configurar la captura por defecto en jpg
        if (cameraInformationSnapshot  == null) {

            // The 15 is the timeout in seconds, which the fetcher multiplies by 1000 for
            // HttpURLConnection.
            ByteArrayInputStream bis = new ByteArrayInputStream(Snapshot.snapshot(camera, url, 15));

            // ImageIO.read returns null for bytes it cannot decode, and resize or ImageIO.write
            // then fails on that null, so a non-image reply reaches the caller as an exception.
            image = Snapshot.resize(ImageIO.read(bis), width, height);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", bos);

            image.flush();
            image = null;

            bos.flush();
            bos.close();

            CameraSnapshot cameraSnapshot = new CameraSnapshot();

            cameraSnapshot.camera = camera.getDeviceInformation().name;
            cameraSnapshot.location = camera.getDeviceInformation().location;
            cameraSnapshot.municipality = camera.getDeviceInformation().municipality;
            cameraSnapshot.description = camera.getDeviceInformation().description;
            cameraSnapshot.road = camera.getDeviceInformation().road;
            cameraSnapshot.kilometricPoint = camera.getDeviceInformation().kilometricPoint;

            // Without a named configuration there is no direction, so "?" fills it.
            cameraSnapshot.direction  = "?";

            cameraSnapshot.timestamp = timestamp;
            cameraSnapshot.date = Device.getDate(cameraSnapshot.timestamp);

            cameraSnapshot.data = bos.toByteArray();
            cameraSnapshot.format = "jpg";
            // Ordering fields are zeroed because there is no configuration to copy them from.
            cameraSnapshot.cityOrder = 0;
            cameraSnapshot.kpOrder = 0;
            cameraSnapshot.roadNumber = 0;
            cameraSnapshot.roadOrder = 0;
            cameraSnapshot.regionOrder = 0;

            return cameraSnapshot;
        }

        if (cameraInformationSnapshot.OSD  == null) {

            ByteArrayInputStream bis = new ByteArrayInputStream(Snapshot.snapshot(camera, url, cameraInformationSnapshot.timeout));

            // Width and height go to resize as given, so a zero in either keeps the camera's
            // native size; the configured size is not consulted in this branch.
            image = Snapshot.resize(ImageIO.read(bis), width, height);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The configured format name is passed straight to ImageIO; for a name with no
            // registered writer, write returns false without throwing and the snapshot carries
            // empty data.
            ImageIO.write(image, cameraInformationSnapshot.format, bos);

            image.flush();
            image = null;

            bos.flush();
            bos.close();

            CameraSnapshot cameraSnapshot = new CameraSnapshot();

            cameraSnapshot.camera = camera.getDeviceInformation().name;
            cameraSnapshot.location = camera.getDeviceInformation().location;
            cameraSnapshot.municipality = camera.getDeviceInformation().municipality;
            cameraSnapshot.description = camera.getDeviceInformation().description;
            cameraSnapshot.road = camera.getDeviceInformation().road;
            cameraSnapshot.kilometricPoint = camera.getDeviceInformation().kilometricPoint;


            cameraSnapshot.direction  = "?";

            cameraSnapshot.timestamp = timestamp;
            cameraSnapshot.date = Device.getDate(cameraSnapshot.timestamp);

            cameraSnapshot.data = bos.toByteArray();
            cameraSnapshot.format = cameraInformationSnapshot.format;
            cameraSnapshot.cityOrder = cameraInformationSnapshot.cityOrder;
            cameraSnapshot.kpOrder  = cameraInformationSnapshot.kpOrder;
            cameraSnapshot.roadNumber = cameraInformationSnapshot.roadNumber;
            cameraSnapshot.roadOrder = cameraInformationSnapshot.roadOrder;
            cameraSnapshot.regionOrder = cameraInformationSnapshot.regionOrder;

            return cameraSnapshot;
        }

        // The caller's size wins only when both values are positive, otherwise the configured size
        // is used; example: 640 by 0 requested with a configured 1280 by 720 gives w 1280 and h
        // 720.
        int w = (width > 0 && height  > 0) ? width : cameraInformationSnapshot.width;
        int h = (width > 0 && height  > 0) ? height : cameraInformationSnapshot.height;

        ByteArrayInputStream bis = new ByteArrayInputStream(Snapshot.snapshot(camera, url, cameraInformationSnapshot.timeout));

        // Resizing comes before the overlay, so picture and text positions are laid out on the
        // final-size canvas.
        image = Snapshot.OSD(camera, Snapshot.resize(ImageIO.read(bis), w, h), cameraInformationSnapshot.OSD, timestamp);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(image, cameraInformationSnapshot.format, bos);

        image.flush();
        image = null;

        bos.flush();
        bos.close();

        CameraSnapshot cameraSnapshot = new CameraSnapshot();

        cameraSnapshot.camera = camera.getDeviceInformation().name;
        cameraSnapshot.location = camera.getDeviceInformation().location;
        cameraSnapshot.municipality = camera.getDeviceInformation().municipality;
        cameraSnapshot.description = camera.getDeviceInformation().description;
        cameraSnapshot.road = camera.getDeviceInformation().road;
        cameraSnapshot.kilometricPoint = camera.getDeviceInformation().kilometricPoint;

        // With an overlay, the direction is the configuration's name instead of "?".
        cameraSnapshot.direction  = cameraInformationSnapshot.name;

        cameraSnapshot.timestamp = timestamp;
        cameraSnapshot.date = Device.getDate(cameraSnapshot.timestamp);

        cameraSnapshot.data = bos.toByteArray();
        cameraSnapshot.format = cameraInformationSnapshot.format;
        cameraSnapshot.cityOrder = cameraInformationSnapshot.cityOrder;
        cameraSnapshot.kpOrder  = cameraInformationSnapshot.kpOrder;
        cameraSnapshot.roadNumber = cameraInformationSnapshot.roadNumber;
        cameraSnapshot.roadOrder = cameraInformationSnapshot.roadOrder;
        cameraSnapshot.regionOrder = cameraInformationSnapshot.regionOrder;

        return cameraSnapshot;

    }

    /**
     * Devuelve la imagen correspondiente a la fecha solicitada
     * @param camera camara
     * @param name nombre
     * @param timestamp Instante de tiempo de la imagen
     * @param width Ancho
     * @param height Largo
     * @return  imagen solicitada
     * @throws Exception Generar error con el sistema te ficheros
     * @throws ServerException Error load image
     */


    public static CameraSnapshot loadSnapshot(Camera camera, String name, long timestamp, int width, int height) throws ServerException, Exception {

        // Resolves the request to one stored file near timestamp; getSnapshotFile may return null,
        // and the file-level loadSnapshot turns that into a placeholder rather than failing.
        CameraInformationSnapshot cameraInformationSnapshot = Snapshot.getCameraInformationSnapshot(camera, name);

        if (cameraInformationSnapshot == null) throw new ServerException(Shared.getMessage("Image capture not configured"));

        File file = Snapshot.getSnapshotFile(cameraInformationSnapshot.localURL, timestamp, cameraInformationSnapshot.storageDays);

        CameraSnapshot snapshot = Snapshot.loadSnapshot(camera, name, file, width, height);

        // A timestamp of 0 marks the placeholder built when no usable file was found, so it is
        // stamped with the requested instant and the configured ordering fields.
        if(snapshot.timestamp <= 0) {

            snapshot.timestamp = timestamp;
            snapshot.date = Device.getDate(snapshot.timestamp);
            snapshot.cityOrder =  cameraInformationSnapshot.cityOrder;
            snapshot.kpOrder = cameraInformationSnapshot.kpOrder;
            snapshot.roadNumber = cameraInformationSnapshot.roadNumber;
            snapshot.roadOrder = cameraInformationSnapshot.roadOrder;
            snapshot.regionOrder = cameraInformationSnapshot.regionOrder;
        }

        return  snapshot;
    }

    /**
     * Devuelve un array de imágenes de acuerdo al intervalo de fechas solicitadas
     * @param camera camera
     * @param name nombre
     * @param from desde este timestamp
     * @param to hasta este timestapm
     * @param width Ancho
     * @param height Largo
     * @return array de imágenes
     * @throws Exception Crear error con el sistmea de ficheros
     * @throws ServerException Error load image
     */

    public static CameraSnapshot[] loadSnapshots(Camera camera, String name, long from, long to, int width, int height) throws ServerException, Exception {

        // Files come back grouped by hour folder and sorted by name stamp within each folder.
        // Every file yields one entry, a placeholder if it cannot be read, so the array length
        // equals the number of files found.
        List<CameraSnapshot> lsnapshot = new ArrayList<CameraSnapshot>();

        CameraInformationSnapshot cameraInformationSnapshot = Snapshot.getCameraInformationSnapshot(camera, name);

        if (cameraInformationSnapshot == null) throw new ServerException(Shared.getMessage("Image capture not configured"));

        List<File> lfile = Snapshot.getSnapshotFiles(cameraInformationSnapshot.localURL, from, to, cameraInformationSnapshot.storageDays);
        // An empty range is an error here, while loadSnapshotsFile returns the empty list as is.
        if (lfile.isEmpty()) throw new ServerException(Shared.getMessage("No images available"));

        for(File file : lfile) {
            lsnapshot.add(Snapshot.loadSnapshot(camera, name, file, width, height));
        }

        return lsnapshot.toArray(new CameraSnapshot[lsnapshot.size()]);
    }

    /**
     * Same lookup and range walk as loadSnapshots, but returns the File handles without reading
     * them, and an empty result is not an error.
     */
    public static List<File> loadSnapshotsFile(Camera camera, String name, long from, long to) throws ServerException, Exception {

        CameraInformationSnapshot cameraInformationSnapshot = Snapshot.getCameraInformationSnapshot(camera, name);

        if (cameraInformationSnapshot == null) throw new ServerException(Shared.getMessage("Image capture not configured"));

        List<File> lfile = Snapshot.getSnapshotFiles(cameraInformationSnapshot.localURL, from, to, cameraInformationSnapshot.storageDays);

        return lfile;
    }


    /**
     * Turns a stored file into a CameraSnapshot. With width or height 0 the bytes are returned
     * exactly as stored; otherwise the image is decoded, resized and re-encoded in the configured
     * format. Any exception inside, such as a null or missing file, an undecodable image or a name
     * that is not a stamp, yields a black PNG placeholder with timestamp 0.
     */
    public static CameraSnapshot loadSnapshot(Camera camera, String name, File file, int width, int height) throws ServerException, Exception {

        try {

            CameraInformationSnapshot cameraInformationSnapshot = Snapshot.getCameraInformationSnapshot(camera, name);

            if (width == 0 || height == 0) {

                // A null file throws at file.length(), which the catch below turns into a
                // placeholder.
                byte[] data = new byte[(int) file.length()];
                try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
                    bis.read(data);
                }

                SimpleDateFormat formato = new SimpleDateFormat("yyyyMMddHHmmss");

                CameraSnapshot cameraSnapshot = new CameraSnapshot();

                cameraSnapshot.camera= camera.getDeviceInformation().name;
                cameraSnapshot.location = camera.getDeviceInformation().location;
                cameraSnapshot.municipality = camera.getDeviceInformation().municipality;
                cameraSnapshot.description = camera.getDeviceInformation().description;
                cameraSnapshot.road = camera.getDeviceInformation().road;
                cameraSnapshot.kilometricPoint = camera.getDeviceInformation().kilometricPoint;
                cameraSnapshot.direction = name;
                cameraSnapshot.data = data;
                cameraSnapshot.format = cameraInformationSnapshot.format;
                // The ".format" suffix is stripped before parsing, so a name of fourteen digits
                // plus ".jpg" with format "jpg" parses to the instant in those digits, read in the
                // default time zone.
                cameraSnapshot.timestamp = formato.parse(file.getName().replace("." + cameraInformationSnapshot.format, "")).getTime();
                cameraSnapshot.date = Device.getDate(cameraSnapshot.timestamp);

                cameraSnapshot.cityOrder = cameraInformationSnapshot.cityOrder;
                cameraSnapshot.kpOrder = cameraInformationSnapshot.kpOrder;
                cameraSnapshot.roadNumber = cameraInformationSnapshot.roadNumber;
                cameraSnapshot.roadOrder = cameraInformationSnapshot.roadOrder;
                cameraSnapshot.regionOrder = cameraInformationSnapshot.regionOrder;
                return cameraSnapshot;

            } else {

                // ImageIO.read(File) throws for a file it cannot read and returns null for one it
                // cannot decode; both end in the catch below.
                BufferedImage image = Snapshot.resize(ImageIO.read(file), width, height);

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, cameraInformationSnapshot.format, out);
                out.close();

                SimpleDateFormat formato = new SimpleDateFormat("yyyyMMddHHmmss");
                CameraSnapshot cameraSnapshot = new CameraSnapshot();

                cameraSnapshot.camera= camera.getDeviceInformation().name;
                cameraSnapshot.location = camera.getDeviceInformation().location;
                cameraSnapshot.municipality = camera.getDeviceInformation().municipality;
                cameraSnapshot.description = camera.getDeviceInformation().description;
                cameraSnapshot.road = camera.getDeviceInformation().road;
                cameraSnapshot.kilometricPoint = camera.getDeviceInformation().kilometricPoint;
                cameraSnapshot.direction = name;
                cameraSnapshot.data = out.toByteArray();
                cameraSnapshot.format = cameraInformationSnapshot.format;
                cameraSnapshot.timestamp = formato.parse(file.getName().replace("." + cameraInformationSnapshot.format, "")).getTime();
                cameraSnapshot.date = Device.getDate(cameraSnapshot.timestamp);

                cameraSnapshot.cityOrder = cameraInformationSnapshot.cityOrder;
                cameraSnapshot.kpOrder = cameraInformationSnapshot.kpOrder;
                cameraSnapshot.roadNumber = cameraInformationSnapshot.roadNumber;
                cameraSnapshot.roadOrder = cameraInformationSnapshot.roadOrder;
                cameraSnapshot.regionOrder = cameraInformationSnapshot.regionOrder;
                return cameraSnapshot;
            }

        } catch (Exception e) {

            // The lookup is repeated because the try-block variable is out of scope here; for an
            // unknown name it throws again, so that ServerException reaches the caller instead of
            // a placeholder.
            CameraInformationSnapshot cameraInformationSnapshot = Snapshot.getCameraInformationSnapshot(camera, name);

            // Placeholder size follows the capture rule: the requested values when both are
            // positive, else the configured size.
            int w = (width > 0 && height  > 0) ? width : cameraInformationSnapshot.width;
            int h = (width > 0 && height  > 0) ? height : cameraInformationSnapshot.height;

            CameraSnapshot cameraSnapshot = new CameraSnapshot();

            // The chosen width and height must be positive, since BufferedImage rejects a zero
            // size and this fallback has no further catch.
            cameraSnapshot.data = Snapshot.getNoImage(w, h);
            cameraSnapshot.camera= camera.getDeviceInformation().name;
            cameraSnapshot.location = camera.getDeviceInformation().location;
            cameraSnapshot.municipality = camera.getDeviceInformation().municipality;
            cameraSnapshot.description = camera.getDeviceInformation().description;
            cameraSnapshot.road = camera.getDeviceInformation().road;
            cameraSnapshot.kilometricPoint = camera.getDeviceInformation().kilometricPoint;
            cameraSnapshot.direction = name;
            cameraSnapshot.format = "png";
            // Timestamp 0 is the marker the timestamp-based loadSnapshot tests for.
            cameraSnapshot.timestamp = 0;
            cameraSnapshot.date = Device.getDate(cameraSnapshot.timestamp);

            cameraSnapshot.cityOrder = cameraInformationSnapshot.cityOrder;
            cameraSnapshot.kpOrder = cameraInformationSnapshot.kpOrder;
            cameraSnapshot.roadNumber = cameraInformationSnapshot.roadNumber;
            cameraSnapshot.roadOrder = cameraInformationSnapshot.roadOrder;
            cameraSnapshot.regionOrder = cameraInformationSnapshot.regionOrder;
            return cameraSnapshot;

        }
    }


    /**
     *
     * @param camera Camara
     * @param url URL de la imagen
     * @param timeout Tiempo de esperaa la solicitud de la imagen
     * @return imagen
     * @throws Exception Error al obtener la imagen
     */

    private static byte [] snapshot (Camera camera, String url, int timeout) throws Exception {

        // Fetches raw image bytes from url. The first attempt sends the camera's credentials with
        // HTTP Basic authentication; any exception in it, such as an HTTP error status raised by
        // getInputStream, triggers a second attempt through Apache HttpClient with Digest
        // authentication. timeout is applied only to the first attempt.
        String user = camera.getDeviceInformation().connection.user;
        String password = camera.getDeviceInformation().connection.password;

        try {


            URL snapshotURL = new URL(url);

            HttpURLConnection connection = (HttpURLConnection) snapshotURL.openConnection();
            // Example: timeout 15 gives 15000 ms for both connect and read; a timeout of 0 means
            // no limit for HttpURLConnection.
            connection.setConnectTimeout(timeout * 1000);
            connection.setReadTimeout(timeout * 1000);

            // Desencrypt User and Password

            try {
                // Stored credentials may be encrypted or plain: when Licence.decrypt throws, the
                // stored value is used as is.
                user = Licence.decrypt(camera.getDeviceInformation().connection.user);
            } catch (Exception e) {
                user = camera.getDeviceInformation().connection.user;
            }

            try {
                password = Licence.decrypt(camera.getDeviceInformation().connection.password);
            } catch (Exception e) {
                password = camera.getDeviceInformation().connection.password;
            }

            // getBytes uses the platform default charset, so non-ASCII credentials are encoded by
            // that charset.
            String encoded = Base64.encodeBase64String((user + ":" + password).getBytes());

            connection.setRequestProperty("Authorization", "Basic " + encoded);
            connection.setRequestMethod("GET");

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try (BufferedInputStream bis = new BufferedInputStream(connection.getInputStream())) {

                // Copies the body in chunks of up to 65535 bytes until the end of the stream.
                byte [] data = new byte [65535];
                int dataLength = 0;

                while ((dataLength = bis.read(data)) > 0) {
                    bos.write(data, 0, dataLength);
                }
            } finally {
                // The connection is disconnected whether the read succeeds or throws, before the
                // fallback path runs.
                connection.disconnect();
            }

            bos.flush();
            bos.close();

            return bos.toByteArray();

        } catch (Exception exception) {

            // Si falla la autenticación básica, se reintenta con autenticación digest

            URL snapshotURL = new URL (url);

            // getPort() is -1 when the URL names no port, and HttpHost then uses the scheme's
            // default port.
            HttpHost targetHost = new HttpHost(snapshotURL.getHost(), snapshotURL.getPort(), snapshotURL.getProtocol());
            CloseableHttpClient httpClient = HttpClients.createDefault();

            HttpClientContext context = HttpClientContext.create();

            // Credentials in the URL user-info replace the camera's; example: user-info "u:p"
            // gives user "u" and password "p". User-info without a colon makes the [1] index
            // throw, and that exception leaves this method.
            String  credential = snapshotURL.getUserInfo();
            if(credential != null) {
                user = credential.split(":")[0];
                password = credential.split(":")[1];
            }

            // Without user-info, user and password hold what the first attempt left: the decrypted
            // values if it reached decryption, the stored values if it failed earlier.
            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            credsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, password));

            AuthCache authCache = new BasicAuthCache();
            // Caching a DigestScheme for the target host makes the client answer that host with
            // Digest, and AuthScope.ANY lets the credentials match any realm.
            DigestScheme digestScheme = new DigestScheme();

            authCache.put(targetHost, digestScheme);
            context.setCredentialsProvider(credsProvider);
            context.setAuthCache(authCache);

            // getFile() keeps path and query but drops host, port and user-info, which targetHost
            // supplies.
            HttpGet httpget = new HttpGet(snapshotURL.getFile());

            CloseableHttpResponse response = null;

            try {

                response = httpClient.execute(targetHost, httpget, context);
                // The body is returned without checking the HTTP status; a non-image reply then
                // fails when ImageIO decodes it.
                byte [] data = EntityUtils.toByteArray(response.getEntity());
                return data;

            } finally {
                // The response and the client are closed even when the request or reading the
                // body fails.
                if (response != null) response.close();
                httpClient.close();
            }
        }

    }

    /**
     * Draws the overlay on a copy of the image: pictures first, each with its own opacity, then
     * each text item as a background box followed by the text in its foreground colour. The copy
     * is TYPE_INT_RGB, so any alpha channel in the source is dropped.
     */
    private static BufferedImage OSD(Camera camera, BufferedImage image, CameraInformationOSD OSD, long timestamp) throws Exception  {

        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = (Graphics2D) result.getGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);

        g2.drawImage(image, 0, 0, null);

        for (CameraInformationOSDPicture osdpicture : OSD.lPicture) {
            // Opacity is a percentage; example: 40 becomes an alpha of 0.4 for this picture only.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, osdpicture.opacity / 100f));
            // Pictures are loaded by name from data/<application>/images/ with ".png" appended.
            ArticGraphics.drawImage(g2, "data/" + Shared.getApplicationName() + "/images/" + osdpicture.fileName + ".png", osdpicture.x, osdpicture.y, ArticGraphics.getAlingment(osdpicture.horizontalAlingment), ArticGraphics.getAlingment(osdpicture.verticalAlingment));
        }

        // Resets to fully opaque so the last picture's opacity does not carry over to the text.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

        for (CameraInformationOSDText osdtext : OSD.lText) {

            String text = "";

            try {

                // Text is split on apostrophes; each piece except a bare P, in any case, is tried
                // as a SimpleDateFormat pattern, and pieces SimpleDateFormat rejects are appended
                // literally. A piece made only of valid pattern letters is therefore formatted,
                // not copied.
                String [] tokens =  osdtext.text.split("\'");


                for (String token  : tokens) {

                    if (!token.equalsIgnoreCase("P")) {

                        try {

                            SimpleDateFormat formato1 = new SimpleDateFormat(token);
                            text += formato1.format(timestamp);
                            // After each formatted piece, the accumulated text loses every "Date",
                            // is trimmed and gets one space at each end; example: a single piece
                            // "HH:mm" at 09:05 yields " 09:05 ".
                            text = " " + text.replace("Date", "").trim() + " ";

                        } catch (Exception e) {
                            text += token;
                        }

                    }
                }

            } catch (Exception e) {}


            // A null text item makes split throw, which the empty catch above swallows, so the
            // item is drawn with whatever text was built before the failure.
            g2.setFont(new Font(osdtext.fontName, osdtext.fontStyle, osdtext.fontSize));

            try {
                // Colours come from ArticGraphics.getRGBA with 16 as its second argument; an
                // exception from the colour or the drawing skips only this layer, and the
                // foreground below is still attempted.
                g2.setColor(ArticGraphics.getRGBA(osdtext.background, 16));
                ArticGraphics.drawStringRectangle(g2, text, 0, 0, image.getWidth(), image.getHeight(), ArticGraphics.getAlingment(osdtext.horizontalAlingment), ArticGraphics.getAlingment(osdtext.verticalAlingment));
            } catch (Exception e) {
            }

            try {
                g2.setColor(ArticGraphics.getRGBA(osdtext.foreground, 16));
                ArticGraphics.drawString(g2, text, 0, 0, image.getWidth(), image.getHeight(), ArticGraphics.getAlingment(osdtext.horizontalAlingment), ArticGraphics.getAlingment(osdtext.verticalAlingment));
            } catch (Exception e) {
            }
        }

        // Only result is drawn on; the source image is left as it was.
        g2.dispose();

        return  result;
    }

    /**
     * Devuelve el notombre del fichero correspondiente más cercano a la fecha solicitada
     * @param localURL URL local
     * @param timestamp Instante de tiempo
     * @param storageDays días en alamcenar
     * @return archivo más cercano
     * @throws Exception Error al generar el accceso a fiheroes
     * @throws ServerException Error al cargar imagen
     */

    public static File getSnapshotFile(String localURL, long timestamp, int storageDays) throws ServerException, Exception {

        // Walks hour folders from midnight of the requested day up to 65 minutes past timestamp
        // and returns the first stored file stamped strictly after timestamp; if none exists, the
        // last file at or before it is kept. Example: for a request at 10:30:00, folders 00
        // through 11 are scanned, and with files at 10:29:50 and 10:30:10 the 10:30:10 file is
        // returned. Earlier days are not searched.
        File result = null;

        SimpleDateFormat formato1 = new SimpleDateFormat("yyyy");
        SimpleDateFormat formato2 = new SimpleDateFormat("MM");
        SimpleDateFormat formato3 = new SimpleDateFormat("dd");
        SimpleDateFormat formato4 = new SimpleDateFormat("HH");
        // Names are parsed by their 14-digit stamp, whatever the extension.
        SimpleDateFormat formato5  = new SimpleDateFormat("yyyyMMddHHmmss");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long currentTimestamp  = calendar.getTimeInMillis();

        // The bound is timestamp plus one hour and five minutes, so the folder of the following
        // hour is searched too.
        while (currentTimestamp < (timestamp + (1000 * 60 * 60) + (1000 * 60 * 5))) {

            try {

                String folderName = localURL + "//" + formato1.format(currentTimestamp) + "/" + formato2.format(currentTimestamp) + "/" + formato3.format(currentTimestamp) + "/" + formato4.format(currentTimestamp);
                File folder = new File(folderName);

                // listFiles returns null for a folder that does not exist, Arrays.sort then
                // throws, and the empty catch skips that hour.
                File[] files = folder.listFiles();

                // Files are ordered by the instant in their names; a name that does not parse
                // compares as equal.
                Arrays.sort(files, new Comparator(){
                    @Override
                    public int compare(Object object1, Object object2) {

                        try {

                            File file1 = (File) object1;
                            File file2 = (File) object2;

                            long timestamp1 = formato5.parse(file1.getName()).getTime();
                            long timestamp2 = formato5.parse(file2.getName()).getTime();

                            return Long.compare(timestamp1, timestamp2);

                        } catch (Exception e) {
                            return 0;
                        }
                    }});


                for (File file : files) {

                    // A name that does not parse throws here and abandons the rest of this hour
                    // folder, though a file already kept in result stays.
                    long fileTimestamp = formato5.parse(file.getName()).getTime();


                    // Returns at the first later file, so a later file wins over an earlier one
                    // even when the earlier is closer to timestamp.
                    if ( fileTimestamp > timestamp) {
                        return  file;
                    }

                    result = file;
                }

            } catch (Exception exception) {
            }

            calendar.add(Calendar.HOUR_OF_DAY, 1);
            currentTimestamp = calendar.getTimeInMillis();
        }

        if (result !=  null) {

            long resultTimestamp = formato5.parse(result.getName()).getTime();

            // A fallback file older than secondsForOfflineImage before the request is rejected;
            // example: with 60 seconds, a file 90 seconds older than timestamp gives null.
            if ((timestamp - resultTimestamp) > (((Configuration)Shared.configuration).detail.secondsForOfflineImage * 1000L)) {
                return null;
            }
        }

        return result;
    }


    /**
     * Collects every stored file whose name stamp lies in [from, to], inclusive at both ends,
     * walking hour folders from midnight of from's day. Unlike getSnapshotFile, failures are
     * logged through Shared.printstack, and the hour is skipped.
     */
    private static List<File> getSnapshotFiles(String localURL, long from, long to, int storageDays) throws ServerException, Exception {

        List<File> result = new ArrayList<File>();

        SimpleDateFormat formato1 = new SimpleDateFormat("yyyy");
        SimpleDateFormat formato2 = new SimpleDateFormat("MM");
        SimpleDateFormat formato3 = new SimpleDateFormat("dd");
        SimpleDateFormat formato4 = new SimpleDateFormat("HH");
        SimpleDateFormat formato5  = new SimpleDateFormat("yyyyMMddHHmmss");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(from);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long currentTimestamp  = calendar.getTimeInMillis();

        // An hour starting exactly at to is not scanned; example: with to at 11:00:00, the 11
        // folder is never listed, even for a file stamped 11:00:00.
        while (currentTimestamp < to) {

            try {

                String folderName = localURL + "//" + formato1.format(currentTimestamp) + "/" + formato2.format(currentTimestamp) + "/" + formato3.format(currentTimestamp) + "/" + formato4.format(currentTimestamp);
                File folder = new File(folderName);

                File[] files = folder.listFiles();

                Arrays.sort(files, new Comparator(){
                    @Override
                    public int compare(Object object1,  Object object2) {

                        try {

                            File file1 = (File) object1;
                            File file2 = (File) object2;

                            long timestamp1 = formato5.parse(file1.getName()).getTime();
                            long timestamp2 = formato5.parse(file2.getName()).getTime();

                            return Long.compare(timestamp1, timestamp2);
                        } catch (Exception e) {

                            Shared.printstack(   localURL,  e);
                            return 0;
                        }
                    }});


                for (File file : files) {

                    long fileTimestamp = formato5.parse(file.getName()).getTime();

                    if (fileTimestamp >= from && fileTimestamp <= to) {
                        result.add(file);
                    }

                    // Because each folder is sorted and folders go forward in time, the first
                    // stamp past to ends the whole walk.
                    if (fileTimestamp  > to) {
                        return result;
                    }
                 }

            } catch (Exception e) {
                Shared.printstack(   localURL,  e);
            }

            calendar.add(Calendar.HOUR_OF_DAY, 1);
            currentTimestamp = calendar.getTimeInMillis();
        }

        return result;
    }

    /**
     * Builds a black PNG of the given size with the noimage icon centred; example: width 640 and
     * an icon 200 pixels wide put its left edge at x 220. An icon larger than the canvas gets
     * negative offsets and is cropped on both sides.
     */
    private static byte [] getNoImage(int width, int height) throws Exception {

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

        Graphics2D g2 = (Graphics2D) image.getGraphics();

        g2.setBackground(Color.black);
        g2.clearRect(0, 0, width, height);

        BufferedImage logo = ImageIO.read(Resources.getResourceStream("data/" + Shared.getApplicationName() + "/icons/noimage.png"));

        int x = (width - logo.getWidth()) / 2;
        int y = (height - logo.getHeight()) / 2;

        g2.drawImage(logo, x, y, null);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bos);
        bos.close();

        // Disposal after encoding leaves the output unchanged, since all drawing is finished
        // before write.
        g2.dispose();

        return bos.toByteArray();
    }

    /**
     * Linear, case-sensitive search by exact name over the camera's lsnapshot list; the first
     * match wins and no match throws ServerException, so null is never returned.
     */
    private static CameraInformationSnapshot getCameraInformationSnapshot(Camera camera, String name) throws ServerException, Exception {

        for (CameraInformationSnapshot  cameraInformationSnapshot : camera.getDeviceInformation().lsnapshot) {
            if (cameraInformationSnapshot.name.equals(name)) return cameraInformationSnapshot;
        }

        throw new ServerException("Snapshot name does not exists");
    }

    /**
     * Returns source unchanged when either target dimension is 0, and also when width or height
     * already equals the source's; only a request differing in both dimensions is rescaled.
     * Example: a 1280 by 720 source asked for 640 by 720 comes back at 1280 by 720.
     */
    private static BufferedImage resize(BufferedImage source, int width, int height) throws Exception {

        if (width  == 0 || height == 0) return source;

        if(width != source.getWidth() && height != source.getHeight()) {


            Image image = new Image(source);
            image.setWidth(width);
            image.setHeight(height);
            image.setOutputQuality(1);
            return image.getBufferedImage();
        }

        return source;
    }

}
