/*
 * Starts a server with camera cctv-1 on road A-4 at kilometric point 12+300, with two snapshot
 * profiles: north kept 2 days and south kept 0. It then runs ControllerCleaner and
 * ControllerGddkia directly, each with its own configuration object. Each test stops its
 * controller in finally by setting exit and calling TestServer.stop, so the threads do not outlive
 * the test. Snapshots are written where the profiles store them, under
 * <profile>/yyyy/MM/dd/HH/yyyyMMddHHmmss.jpg.
 */
package art.servers.cameraserver.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.servers.cameraserver.TestServer;
import art.servers.cameraserver.configuration.ConfigurationCleaner;
import art.servers.cameraserver.configuration.ConfigurationGddkia;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.DeviceStandIn;

/**
 * The services that run by themselves: the cleaner of old snapshots and the Gddkia feed.
 */
public class ServicesTest {
	@TempDir
	static Path folder;
	static TestServer server;

	@BeforeAll
	static void start() throws Exception {
		String information = ",\"road\":\"A-4\",\"kilometricPoint\":\"12+300\",\"lsnapshot\":[{\"name\":\"north\",\"profile\":\"Profile_1\",\"localURL\":\"FOLDER/north\",\"period\":3600,\"storageDays\":2},"
				+ "{\"name\":\"south\",\"profile\":\"Profile_1\",\"localURL\":\"FOLDER/south\",\"period\":3600,\"storageDays\":0}]";
		server = new TestServer(folder, "{}", "{\"Cameras\":[" + TestServer.onvifCamera("cctv-1", "ONVIF", information) + "]}", "http:0");
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	/** A stored snapshot of that profile taken at that time. */
	static Path store(String profile, long time) throws Exception {
		// Matches the layout of stored snapshots, e.g. north/2020/01/01/10/20200101100000.jpg.
		Path file = folder.resolve(profile + "/" + new SimpleDateFormat("yyyy/MM/dd/HH/yyyyMMddHHmmss").format(time) + ".jpg");
		Files.createDirectories(file.getParent());
		// Writes a 640x360 JPEG, which the feed test expects back scaled to 960x540.
		ImageIO.write(new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB), "jpg", file.toFile());
		return file;
	}

	/**
	 * The cleaner reads creation times, which cannot be set back here (Java reads the real birth
	 * time where the file system keeps one): one file is older than its profile's storageDays of
	 * 0, the other younger than its profile's 2.
	 */
	@Test
	public void cleanerDeletesSnapshotsOlderThanStorageDays() throws Exception {
		Path expired = store("south", System.currentTimeMillis());
		Path kept = store("north", System.currentTimeMillis());
		// A short pause so the south file is already older than its 0 storage days when the
		// cleaner checks it.
		Thread.sleep(20);
		ConfigurationCleaner configuration = new ConfigurationCleaner();
		configuration.trigger = 3600;
		ControllerCleaner cleaner = new ControllerCleaner(configuration);
		try {
			TestServer.await(() -> !Files.exists(expired), 5000);
			// The north file, with 2 storage days, survives the same run.
			assertTrue(Files.exists(kept));
		} finally {
			cleaner.exit = true;
			TestServer.stop(cleaner);
		}
	}

	static byte[] get(int port, String path, String password, int code) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/wp-content/" + path).openConnection();
		// Basic authentication for user gd with the given password.
		connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(("gd:" + password).getBytes(StandardCharsets.UTF_8)));
		assertEquals(code, connection.getResponseCode());
		// Reads the body only for code 200; for other codes the status is checked and null is
		// returned.
		return code == 200 ? connection.getInputStream().readAllBytes() : null;
	}

	@Test
	public void gddkiaFeedAnswersDescriptionImagesAndWeather() throws Exception {
		ConfigurationGddkia configuration = new ConfigurationGddkia();
		// A free port for the feed's own HTTP server.
		configuration.port = TestServer.freePort();
		configuration.user = "gd";
		configuration.password = "pw";
		configuration.externalAddress = "feed.example:8080";
		int port = configuration.port;
		String name = store("north", System.currentTimeMillis() - 2000).getFileName().toString();
		// The meteodescription request is checked below to have reached this listener.
		DeviceStandIn weather = DeviceStandIn.start("http:81");
		ControllerGddkia gddkia = new ControllerGddkia(configuration);
		try {
			// The controller thread creates the HTTP server, so the test waits until it exists.
			TestServer.await(() -> gddkia.server != null, 5000);
			String description = new String(get(port, "xmldescription.php", "pw", 200), StandardCharsets.UTF_8);
			// Road A-4 appears as 4 and kilometric point 12+300 as 12.300. The camera list must
			// match the exact carriage return and indentation the feed writes.
			assertTrue(description.contains("<camerapoint id=\"1\">") && description.contains("<road>4</road>") && description.contains("<km>12.300</km>")
					&& description.contains("<camera nr=\"0\">\r            <cam_direction>north</cam_direction>"), description);
			String images = new String(get(port, "xmlimages.php", "pw", 200), StandardCharsets.UTF_8);
			// Image links are built from externalAddress, with &amp; escaping, not from the local
			// port.
			assertTrue(images.contains("http://feed.example:8080/wp-content/getimage.php?id=cctv-1&amp;nr=0&amp;img=" + name), images);
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(get(port, "getimage.php?id=cctv-1&nr=0&img=" + name, "pw", 200)));
			// The stored 640x360 snapshot comes back scaled to 960x540.
			assertEquals(960, image.getWidth());
			assertEquals(540, image.getHeight());
			assertEquals("OK", new String(get(port, "meteodescription.php", "pw", 200), StandardCharsets.UTF_8));
			// The feed must have sent the same path on to the weather listener within a second.
			assertTrue(weather.await("GET /wp-content/meteodescription.php", 1000));
			get(port, "xmldescription.php", "wrong", 401);
		} finally {
			gddkia.exit = true;
			TestServer.stop(gddkia);
			// Stops the feed's HTTP server at once if it was created.
			if (gddkia.server != null) gddkia.server.stop(0);
			weather.stop();
		}
	}
}
