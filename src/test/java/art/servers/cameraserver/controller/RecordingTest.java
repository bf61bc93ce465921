/*
 * Starts a server whose camera cctv-1 has a recording folder FOLDER/rec and a snapshot profile
 * named north. It writes three recordings and three snapshots at 10:00, 10:05 and 10:20 on 1
 * January 2020, each file holding its own timestamp as text. The queried range runs from 10:00 to
 * 10:10, so listings and copies must include the first two files and leave out the 10:20 one.
 * Tests call ListenerImplementation methods directly and identify each returned file by the text
 * inside it.
 */
package art.servers.cameraserver.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.servers.cameraserver.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Geovision recordings and stored snapshots of a camera: listed, read, and copied to a user's folder.
 */
public class RecordingTest {
	@TempDir
	static Path folder;
	static TestServer server;
	static final ListenerImplementation listener = new ListenerImplementation();
	/** The range 01/01/2020 10:00:00 - 10:10:00 in the query, and the folder named after it from the messages file. */
	static String range;
	/**
	 * 10:00:00 to 10:10:00 on 01-01-2020, with h, m and s markers and a + between date and time.
	 */
	static final String DATE_FOLDER = "from-01-01-2020+10h00m00s_to-01-01-2020+10h10m00s";

	@BeforeAll
	static void start() throws Exception {
		String information = ",\"recording\":{\"path\":\"FOLDER/rec\"},\"lsnapshot\":[{\"name\":\"north\",\"profile\":\"Profile_1\",\"localURL\":\"FOLDER/north\",\"period\":3600}]";
		server = new TestServer(folder, "{\"User recordings folder\":\"FOLDER/user\"}", "{\"Cameras\":[" + TestServer.onvifCamera("cctv-1", "ONVIF", information) + "]}", "http:0");
		// Epoch milliseconds of 10:00:00.000 and 10:10:00.000 in the JVM's default time zone, the
		// same zone the file paths are formatted in.
		range = "&from=" + at("20200101100000000") + "&to=" + at("20200101101000000");
		for (String time : new String[] {"20200101100000000", "20200101100500000", "20200101102000000"}) {
			// Each file's content is its 17-digit timestamp, so a test can tell which file came
			// back by reading it.
			write(video(time), time);
			write(snapshot(time), time);
		}
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	static long at(String time) throws Exception {
		// Parses yyyyMMddHHmmssSSS in the default time zone, e.g. 20200101100500000 is
		// 10:05:00.000 on 1 January 2020.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(time).getTime();
	}

	static Path video(String time) {
		// Builds rec/<yyyyMMdd>/Event<full timestamp>.Avi, e.g.
		// rec/20200101/Event20200101100500000.Avi.
		return folder.resolve("rec/" + time.substring(0, 8) + "/Event" + time + ".Avi");
	}

	static Path snapshot(String time) throws Exception {
		// Builds north/yyyy/MM/dd/HH/ followed by the timestamp to the second, e.g.
		// north/2020/01/01/10/20200101100500.jpg.
		return folder.resolve("north/" + new SimpleDateFormat("yyyy/MM/dd/HH/").format(at(time)) + time.substring(0, 14) + ".jpg");
	}

	static void write(Path file, String content) throws Exception {
		// Creates the dated folders first, since writeString needs the parent folder to exist.
		Files.createDirectories(file.getParent());
		Files.writeString(file, content);
	}

	static InteropParameters p(String query) {
		return new InteropParameters("camera=cctv-1&" + query);
	}

	@Test
	public void getRecordingFilesListsTheRange() throws Exception {
		Object[] files = listener.getRecordingFiles(p(range)).getValue();
		// Only 10:00 and 10:05 fall in the range; they come back as absolute paths in time order.
		assertArrayEquals(new Object[] {video("20200101100000000").toFile().getAbsolutePath(), video("20200101100500000").toFile().getAbsolutePath()}, files);
	}

	@Test
	public void getRecordingAnswersTheAvi() throws Exception {
		InteropResponse response = listener.getRecording(p("file=" + video("20200101100500000").toFile().getAbsolutePath()));
		assertEquals("video/x-msvideo", response.mime);
		// The response is named video.avi, not after the stored Event file.
		assertEquals("video.avi", response.name);
		assertEquals("20200101100500000", new String((byte[]) response.getValue()[0], StandardCharsets.UTF_8));
		// By time: the first recording after it.
		response = listener.getRecording(p("timestamp=" + at("20200101100100000")));
		assertEquals("video/x-msvideo", response.mime);
		// 10:01 lies between the 10:00 and 10:05 recordings, so the 10:05 file is returned.
		assertEquals("20200101100500000", new String((byte[]) response.getValue()[0], StandardCharsets.UTF_8));
	}

	/**
	 * mp4 runs ffmpeg at <user.dir>\ffmpeg\ffmpeg.exe: a script here, which writes more than a
	 * pipe holds to its error output and then copies its input to its output, as a long
	 * recording's conversion does.
	 */
	@Test
	public void getRecordingConvertsALongRecordingToMp4() throws Exception {
		String dir = System.getProperty("user.dir");
		// Where backslash is not a path separator, this is a single file in the temporary folder
		// whose name contains backslashes. That is the same name produced by user.dir, set to
		// folder/wd, followed by \ffmpeg\ffmpeg.exe.
		Path ffmpeg = folder.resolve("wd\\ffmpeg\\ffmpeg.exe");
		// The script writes 200000 bytes to standard error, takes the argument after -i as input
		// and the last argument as output, and copies one to the other.
		Files.writeString(ffmpeg, "#!/bin/sh\nhead -c 200000 /dev/zero >&2\nfor a; do [ \"$p\" = -i ] && i=$a; p=$a; done\ncp \"$i\" \"$p\"\n");
		ffmpeg.toFile().setExecutable(true);
		// user.dir is JVM-wide, so it is restored in finally for the other tests.
		System.setProperty("user.dir", folder.resolve("wd").toString());
		try {
			// The preemptive timeout turns a conversion that blocks on a full error pipe into a
			// failure after 10 seconds instead of a hang.
			InteropResponse response = assertTimeoutPreemptively(Duration.ofSeconds(10),
					() -> listener.getRecording(p("format=mp4&file=" + video("20200101100500000").toFile().getAbsolutePath())));
			assertEquals("video/mp4", response.mime);
			// The copied content shows that the script ran on the requested recording.
			assertEquals("20200101100500000", new String((byte[]) response.getValue()[0], StandardCharsets.UTF_8));
		} finally {
			System.setProperty("user.dir", dir);
		}
	}

	@Test
	public void saveRecordingFilesCopiesSnapshotsAndVideos() throws Exception {
		// Copies go under FOLDER/user, the configured user recordings folder, in a folder named
		// artic_bob for username bob.
		Path user = folder.resolve("user/artic_bob");
		assertEquals(true, listener.saveRecordingFiles(p("username=bob&filetype=snapshots&folder=case1" + range)).getValue()[0]);
		assertEquals(true, listener.saveRecordingFiles(p("username=bob&filetype=video&folder=case1" + range)).getValue()[0]);
		Path[] copies = {
				user.resolve("snapshots/" + DATE_FOLDER + "/case1/north/20200101100000.jpg"),
				user.resolve("snapshots/" + DATE_FOLDER + "/case1/north/20200101100500.jpg"),
				user.resolve("video/" + DATE_FOLDER + "/case1/Event20200101100000000.Avi"),
				user.resolve("video/" + DATE_FOLDER + "/case1/Event20200101100500000.Avi")};
		// The copies appear asynchronously, so the test waits up to 5 seconds for all four.
		TestServer.await(() -> {
			for (Path copy : copies) {
				if (!Files.exists(copy)) return false;
			}
			return true;
		}, 5000);
		assertEquals("20200101100500000", Files.readString(copies[1]));
		assertEquals("20200101100000000", Files.readString(copies[2]));
		// The 10:20 files lie outside the range and must not have been copied.
		assertFalse(Files.exists(user.resolve("snapshots/" + DATE_FOLDER + "/case1/north/20200101102000.jpg")));
		assertFalse(Files.exists(user.resolve("video/" + DATE_FOLDER + "/case1/Event20200101102000000.Avi")));
	}
}
