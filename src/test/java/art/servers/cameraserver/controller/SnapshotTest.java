/*
 * Starts a server with camera cctv-1 and two snapshot profiles, plus a Digest-protected listener.
 * North is plain JPEG; south is a 160x90 PNG with OSD text on a red background. Both profiles have
 * a one-hour period, so captures happen only on request. Two green JPEG files are stored for north
 * at 10:00:00 and 10:00:30 on 1 January 2020 for the reading tests. Tests call
 * ListenerImplementation directly, except digestRetryKeepsTheQuery, which calls Snapshot.snapshot.
 */
package art.servers.cameraserver.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.types.CameraSnapshot;
import art.servers.cameraserver.Shared;
import art.servers.cameraserver.TestServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Live snapshots of an ONVIF camera on the device stand-in, scheduled captures, and the stored
 * snapshots read back, called as the HTTP listener calls them.
 */
public class SnapshotTest {
	@TempDir
	static Path folder;
	static TestServer server;
	static final ListenerImplementation listener = new ListenerImplementation();
	/**
	 * The bytes of the 10:00:00 and 10:00:30 north files, compared with what the read operations
	 * return.
	 */
	static byte[] first, second;

	@BeforeAll
	static void start() throws Exception {
		// A long period: the capture thread only captures when it is asked to.
		String snapshots = ",\"lsnapshot\":[{\"name\":\"north\",\"profile\":\"Profile_1\",\"localURL\":\"FOLDER/north\",\"period\":3600},"
				+ "{\"name\":\"south\",\"profile\":\"Profile_1\",\"localURL\":\"FOLDER/south\",\"period\":3600,\"format\":\"png\",\"width\":160,\"height\":90,"
				+ "\"OSD\":{\"lText\":[{\"text\":\"'yyyy'\",\"background\":\"#FF0000\"}]}}]";
		// The second listener, digest:0:u:p, is the one whose port getPort(1) returns in the
		// Digest test.
		server = new TestServer(folder, "{}", "{\"Cameras\":[" + TestServer.onvifCamera("cctv-1", "ONVIF", snapshots) + "]}", "http:0", "digest:0:u:p");
		TestServer.controller("cctv-1");
		first = store("north", "20200101100000", "jpg");
		second = store("north", "20200101100030", "jpg");
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	static InteropParameters p(String query) {
		return new InteropParameters("camera=cctv-1&" + query);
	}

	static long at(String time) throws Exception {
		// Parses to the second in the default time zone, matching the names of stored files.
		return new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime();
	}

	static byte[] jpeg() throws Exception {
		BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setColor(Color.GREEN);
		// All green, so a stored snapshot can be recognised by colour inside the preview mosaic.
		g2.fillRect(0, 0, 64, 32);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", bos);
		return bos.toByteArray();
	}

	/** A stored snapshot of that profile, where the capture thread writes it. */
	static byte[] store(String profile, String time, String extension) throws Exception {
		// For example north/2020/01/01/10/20200101100030.jpg; the extension changes only the name,
		// and the content is the JPEG from jpeg().
		Path file = folder.resolve(profile + "/" + new SimpleDateFormat("yyyy/MM/dd/HH/").format(at(time)) + time + "." + extension);
		Files.createDirectories(file.getParent());
		byte[] data = jpeg();
		Files.write(file, data);
		return data;
	}

	static BufferedImage read(Object data) throws Exception {
		return ImageIO.read(new ByteArrayInputStream((byte[]) data));
	}

	@Test
	public void takeSnapshotUsesTheNamedProfileWithItsOsd() throws Exception {
		long before = System.currentTimeMillis();
		CameraSnapshot snapshot = (CameraSnapshot) listener.takeSnapshot(p("profile=south")).getValue()[0];
		// The profile's name comes back as direction and its format as png.
		assertEquals("south", snapshot.direction);
		assertEquals("png", snapshot.format);
		assertTrue(snapshot.timestamp >= before);
		// date is timestamp formatted by Device.getDate.
		assertEquals(Device.getDate(snapshot.timestamp), snapshot.date);
		BufferedImage image = read(snapshot.data);
		assertEquals(160, image.getWidth());
		// The profile's width and height, 160x90, are applied to the live image.
		assertEquals(90, image.getHeight());
		// The OSD text box, red background at the top left.
		assertEquals(Color.RED.getRGB(), image.getRGB(1, 1));
	}

	@Test
	public void takeImageAnswersTheLiveJpeg() throws Exception {
		// The requested 320x180 sets the size of the returned JPEG.
		InteropResponse response = listener.takeImage(p("width=320&height=180"));
		assertEquals("image/jpeg", response.mime);
		BufferedImage image = read(response.getValue()[0]);
		assertEquals(320, image.getWidth());
		assertEquals(180, image.getHeight());
	}

	/** A capture at or after since stored as localURL/yyyy/MM/dd/HH/yyyyMMddHHmmss.extension. */
	static boolean captured(String profile, String extension, long since) throws Exception {
		Path root = folder.resolve(profile);
		try (Stream<Path> files = Files.walk(root)) {
			return files.anyMatch(file -> {
				try {
					String name = file.getFileName().toString();
					long time = at(name.replace("." + extension, ""));
					// Accepts a file whose time is not before since and whose folders agree with
					// its own time, e.g. 2020/01/01/10/20200101100030.jpg. Names that do not parse
					// make the lambda return false.
					return time >= since && root.relativize(file).toString().equals(new SimpleDateFormat("yyyy/MM/dd/HH/").format(time) + name);
				} catch (Exception e) {
					return false;
				}
			});
		}
	}

	@Test
	public void takeSnapshotCameraAndTakeSnapshotsStoreACapture() throws Exception {
		ControllerCameraOnvif controller = TestServer.controller("cctv-1");
		// Waits until the capture thread has its period, so it is ready to capture on request.
		TestServer.await(() -> controller.controllerSnapshot != null && controller.controllerSnapshot.periodmillis > 0, 5000);
		// Rounded down to the whole second because file names hold seconds only: 12:00:00.750
		// becomes 12:00:00.000, so a capture named 12:00:00 still counts.
		long since = System.currentTimeMillis() / 1000 * 1000;
		assertEquals(true, listener.takeSnapshotCamera(p("")).getValue()[0]);
		assertTrue(captured("north", "jpg", since) && captured("south", "png", since));
		// Waits a second so the next round's since is later than the first round's.
		Thread.sleep(1000);
		since = System.currentTimeMillis() / 1000 * 1000;
		// takeSnapshots takes no camera, yet it must still capture both of cctv-1's profiles.
		assertEquals(true, listener.takeSnapshots(new InteropParameters("")).getValue()[0]);
		assertTrue(captured("north", "jpg", since) && captured("south", "png", since));
	}

	@Test
	public void getSnapshotReadsTheStoredFileOrAPlaceholder() throws Exception {
		CameraSnapshot snapshot = (CameraSnapshot) listener.getSnapshot(p("name=north&timestamp=" + at("20200101100010"))).getValue()[0];
		// 10:00:10 yields the 10:00:30 file, not the closer 10:00:00 one.
		assertEquals(at("20200101100030"), snapshot.timestamp);
		assertEquals("north", snapshot.direction);
		assertArrayEquals(second, snapshot.data);
		// Nothing within the offline-image time: the noimage placeholder.
		snapshot = (CameraSnapshot) listener.getSnapshot(p("name=north&width=64&height=32&timestamp=" + at("20200101120000"))).getValue()[0];
		// The placeholder is a PNG at the requested width of 64, stamped with the requested time.
		assertEquals("png", snapshot.format);
		assertEquals(at("20200101120000"), snapshot.timestamp);
		assertEquals(64, read(snapshot.data).getWidth());
		InteropResponse image = listener.getImage(p("name=north&timestamp=" + at("20200101095959")));
		assertEquals("image/jpeg", image.mime);
		// A time just before 10:00:00 yields the first stored file, answered as JPEG.
		assertArrayEquals(first, (byte[]) image.getValue()[0]);
		// A profile stored in png.
		byte[] png = store("south", "20200101100000", "png");
		snapshot = (CameraSnapshot) listener.getSnapshot(p("name=south&timestamp=" + at("20200101100010"))).getValue()[0];
		// For 10:00:10, the south profile's only file in that hour, at 10:00:00, is returned.
		assertEquals(at("20200101100000"), snapshot.timestamp);
		assertArrayEquals(png, snapshot.data);
	}

	@Test
	public void getSnapshotsListsTheRange() throws Exception {
		Object[] snapshots = listener.getSnapshots(p("name=north&from=" + at("20200101100000") + "&to=" + at("20200101100040"))).getValue();
		// Only the two north files lie between 10:00:00 and 10:00:40, and they come back in time
		// order.
		assertEquals(2, snapshots.length);
		assertEquals(at("20200101100000"), ((CameraSnapshot) snapshots[0]).timestamp);
		assertEquals(at("20200101100030"), ((CameraSnapshot) snapshots[1]).timestamp);
		SerializationException e = assertThrows(SerializationException.class,
				() -> listener.getSnapshots(p("name=north&from=" + at("20190101100000") + "&to=" + at("20190101100100"))));
		// A range with no files is an error, not an empty list.
		assertEquals("No images available", e.getMessage());
	}

	@Test
	public void getPreviewImageDrawsA3x3Mosaic() throws Exception {
		InteropResponse response = listener.getPreviewImage(p("name=north&width=301&height=152&from=" + at("20200101100000") + "&to=" + at("20200101100045")));
		assertEquals("image/png", response.mime);
		BufferedImage image = read(response.getValue()[0]);
		// The size is cut to a multiple of 3, so 301 and 152 become 300x150 and each cell is
		// 100x50.
		assertEquals(300, image.getWidth());
		assertEquals(150, image.getHeight());
		// The ninth cell holds a stored (green) snapshot.
		Color last = new Color(image.getRGB(250, 125));
		// Pixel (250,125) lies in columns 200-299 and rows 100-149, the ninth cell; high green and
		// low red identify the stored image.
		assertTrue(last.getGreen() > 150 && last.getRed() < 100, last.toString());
	}

	/** A camera that asks for Digest (the stand-in's PORT1): Basic is refused, the Digest retry keeps the query. */
	@Test
	public void digestRetryKeepsTheQuery() throws Exception {
		int port = server.standIn.getPort(1);
		String url = "http://127.0.0.1:" + port + "/snapshot.jpg?channel=1";
		// Calls the snapshot fetch directly, with the camera from Shared.model and a URL that
		// carries a query.
		CameraSnapshot snapshot = Snapshot.snapshot((Camera) Shared.model.getDevice("cctv-1"), url, 0, 0, 1, null);
		assertEquals(640, read(snapshot.data).getWidth());
		// The Digest listener's log must show the query kept on the retried request.
		assertTrue(server.standIn.log().contains("digest:" + port + " GET /snapshot.jpg?channel=1"), server.standIn.log().toString());
	}
}
