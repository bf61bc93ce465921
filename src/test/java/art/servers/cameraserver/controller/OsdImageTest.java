/*
 * Starts a server whose only camera, cctv-9, points at a free port where nothing listens. It then
 * calls ListenerImplementation's OSD image operations directly: add, list, read and delete, plus
 * names that try to leave the images folder. The images go to the working directory's
 * data/cameraserver/images, not the temporary folder. For that reason, every file the test may
 * create is deleted in the finally block whatever the outcome.
 */
package art.servers.cameraserver.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.servers.cameraserver.TestServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The OSD pictures of data/cameraserver/images: added, listed, read and deleted, while the only
 * camera is offline.
 */
public class OsdImageTest {

	static InteropParameters p(String query, Object body) {
		InteropParameters parameters = new InteropParameters(query);
		// The body is passed as the body-content parameter, where an HTTP POST would put it; a
		// null body leaves the parameter out.
		if (body != null) parameters.addParameter("body-content", body);
		return parameters;
	}

	@Test
	public void managesOnScreenDisplayImages(@TempDir Path folder) throws Exception {
		File images = new File("data/cameraserver/images");
		// Remembers whether the folder existed before, so cleanup removes it only if this test
		// created it.
		boolean existed = images.exists();
		File file = new File(images, "t2-logo.png");
		File escaped = new File("data/cameraserver/t2-escape.png");
		// Nothing listens on the camera's port: it cannot take a live snapshot.
		String devices = "{\"Cameras\":[" + TestServer.onvifCamera("cctv-9", "ONVIF", "").replace("PORT0", "" + TestServer.freePort()) + "]}";
		try (TestServer server = new TestServer(folder, "{}", devices, "http:0")) {
			ListenerImplementation listener = new ListenerImplementation();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// An 8x6 transparent PNG; its width is checked after saving to show that the stored
			// file is this picture.
			ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_ARGB), "png", png);

			// A body that is no picture is refused and leaves nothing behind.
			assertThrows(SerializationException.class, () -> listener.addOnScreenDisplayImage(p("name=t2-bad", "no picture".getBytes())));
			assertEquals(true, listener.addOnScreenDisplayImage(p("name=t2-logo", png.toByteArray())).getValue()[0]);
			assertEquals(8, ImageIO.read(file).getWidth());
			List<Object> names = Arrays.asList(listener.listOnScreenDisplayImages(p("camera=cctv-9", null)).getValue());
			// The refused body must not have left a t2-bad entry behind.
			assertTrue(names.contains("t2-logo") && !names.contains("t2-bad"), names.toString());
			InteropResponse image = listener.getOnScreenDisplayImage(p("name=t2-logo", null));
			assertEquals("image/png", image.mime);
			assertArrayEquals(Files.readAllBytes(file.toPath()), (byte[]) image.getValue()[0]);

			// Names leaving the folder are refused.
			assertThrows(SerializationException.class, () -> listener.addOnScreenDisplayImage(p("name=../t2-escape", png.toByteArray())));
			// The refused ../ name must not have written anything outside the images folder.
			assertFalse(escaped.exists());
			assertThrows(SerializationException.class, () -> listener.getOnScreenDisplayImage(p("name=../icons/noimage", null)));

			assertEquals(true, listener.deleteOnScreenDisplayImage(p("name=t2-logo", null)).getValue()[0]);
			assertFalse(file.exists());
		} finally {
			file.delete();
			new File(images, "t2-bad.png").delete();
			escaped.delete();
			// Deleting a folder succeeds only when it is empty, so this cannot remove images that
			// were there before.
			if (!existed) images.delete();
		}
	}
}
