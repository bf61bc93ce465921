// Stand-in for the field devices: the cameras, PTZ serial servers, transcoder server and weather server the camera server talks to.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Listens on 127.0.0.1 on each port given as "http:PORT", "digest:PORT:USER:PASSWORD", "tcp:PORT" or
 * "PORT" (http); port 0 takes a free one (see getPort). HTTP: logs "http:PORT METHOD path?query",
 * answers a generated 640x360 JPEG showing the path and the time for paths ending in .jpg, else 200
 * "OK". Digest: the same, logged as "digest:PORT ...", once the request carries the right HTTP Digest
 * response (MD5, qop auth) for that user and password; until then it logs the line with " 401" and
 * answers 401 with a challenge. TCP: logs "tcp:PORT #N open" and "tcp:PORT #N closed" per connection,
 * and "tcp:PORT #N a0 01 ..." for every chunk of bytes it receives.
 */
public class DeviceStandIn {

	private final List<String> log = new ArrayList<String>();
	private final List<Integer> ports = new ArrayList<Integer>();
	private final List<HttpServer> httpServers = new ArrayList<HttpServer>();
	private final List<ServerSocket> serverSockets = new ArrayList<ServerSocket>();
	private final List<Socket> sockets = new ArrayList<Socket>();
	private int connections = 0;
	private static final String REALM = "DeviceStandIn";
	private final String nonce = Long.toHexString(new SecureRandom().nextLong());

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("usage: DeviceStandIn [http:]PORT|digest:PORT:USER:PASSWORD|tcp:PORT ...");
			return;
		}
		start(args);
	}

	public static DeviceStandIn start(String... specs) throws Exception {
		DeviceStandIn standIn = new DeviceStandIn();
		InetAddress local = InetAddress.getByName("127.0.0.1");
		for (String spec : specs) {
			boolean tcp = spec.startsWith("tcp:");
			String[] parts = spec.split(":");
			String[] credentials = spec.startsWith("digest:") ? new String[] {parts[2], parts[3]} : null;
			int port = Integer.parseInt(parts[parts.length == 1 ? 0 : 1]);
			if (tcp) {
				ServerSocket serverSocket = new ServerSocket(port, 50, local);
				standIn.serverSockets.add(serverSocket);
				standIn.ports.add(serverSocket.getLocalPort());
				new Thread(() -> standIn.accept(serverSocket), "standin-tcp-" + serverSocket.getLocalPort()).start();
			} else {
				HttpServer server = HttpServer.create(new InetSocketAddress(local, port), 0);
				int actual = server.getAddress().getPort();
				server.createContext("/", exchange -> standIn.answer(exchange, actual, credentials));
				server.start();
				standIn.httpServers.add(server);
				standIn.ports.add(actual);
			}
			System.out.println("DeviceStandIn listening on " + (tcp ? "tcp:" : credentials != null ? "digest:" : "http:") + standIn.ports.get(standIn.ports.size() - 1));
		}
		return standIn;
	}

	/** The port actually bound for the index-th argument of start (useful with port 0). */
	public int getPort(int index) {
		return this.ports.get(index);
	}

	/** A copy of the lines logged so far. */
	public List<String> log() {
		synchronized (this.log) {
			return new ArrayList<String>(this.log);
		}
	}

	/** Waits until a logged line contains the text; false when the time runs out. */
	public boolean await(String text, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			for (String line : log()) {
				if (line.contains(text)) return true;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	public void stop() {
		for (HttpServer server : this.httpServers) server.stop(0);
		try {
			for (ServerSocket serverSocket : this.serverSockets) serverSocket.close();
			synchronized (this.sockets) {
				for (Socket socket : this.sockets) socket.close();
			}
		} catch (Exception e) {
			System.out.println("DeviceStandIn stop: " + e);
		}
	}

	private void add(String line) {
		synchronized (this.log) {
			this.log.add(line);
		}
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line);
	}

	private void answer(HttpExchange exchange, int port, String[] credentials) throws java.io.IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		String uri = path + (query == null ? "" : "?" + query);
		String line = (credentials == null ? "http:" : "digest:") + port + " " + exchange.getRequestMethod() + " " + uri;
		exchange.getRequestBody().readAllBytes();
		if (credentials != null && !digestAccepted(exchange, uri, credentials[0], credentials[1])) {
			add(line + " 401");
			exchange.getResponseHeaders().set("WWW-Authenticate", "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + this.nonce + "\"");
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
			return;
		}
		add(line);
		byte[] body;
		if (path.endsWith(".jpg")) {
			body = jpeg(path);
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		} else {
			body = "OK".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * True when the Authorization header is a Digest answer to this stand-in's challenge for the
	 * request's own URI: response = MD5(MD5(user:realm:password):nonce:nc:cnonce:auth:MD5(method:uri)).
	 */
	private boolean digestAccepted(HttpExchange exchange, String uri, String user, String password) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null || !authorization.startsWith("Digest ")) return false;
		Map<String, String> fields = new HashMap<String, String>();
		Matcher matcher = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(authorization.substring(7));
		while (matcher.find()) fields.put(matcher.group(1), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
		if (!user.equals(fields.get("username")) || !this.nonce.equals(fields.get("nonce")) || !"auth".equals(fields.get("qop")) || !uri.equals(fields.get("uri"))) return false;
		String ha1 = md5(user + ":" + REALM + ":" + password);
		String ha2 = md5(exchange.getRequestMethod() + ":" + uri);
		return md5(ha1 + ":" + this.nonce + ":" + fields.get("nc") + ":" + fields.get("cnonce") + ":auth:" + ha2).equals(fields.get("response"));
	}

	private static String md5(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] jpeg(String path) throws java.io.IOException {
		BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setColor(new Color(40, 60, 90));
		g2.fillRect(0, 0, 640, 360);
		g2.setColor(Color.white);
		g2.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
		g2.drawString(path, 20, 160);
		g2.drawString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()), 20, 200);
		g2.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", bos);
		return bos.toByteArray();
	}

	private void accept(ServerSocket serverSocket) {
		int port = serverSocket.getLocalPort();
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				int n;
				synchronized (this.sockets) {
					this.sockets.add(socket);
					n = ++this.connections;
				}
				add("tcp:" + port + " #" + n + " open");
				new Thread(() -> read(socket, "tcp:" + port + " #" + n), "standin-tcp-" + port + "-" + n).start();
			} catch (Exception e) {
				// closed by stop()
			}
		}
	}

	private void read(Socket socket, String prefix) {
		byte[] buffer = new byte[4096];
		try (InputStream in = socket.getInputStream()) {
			int count;
			while ((count = in.read(buffer)) > 0) {
				StringBuilder line = new StringBuilder(prefix);
				for (int i = 0; i < count; i++) line.append(String.format(" %02x", buffer[i] & 0xff));
				add(line.toString());
			}
		} catch (Exception e) {
			// connection dropped or closed by stop()
		}
		add(prefix + " closed");
	}
}
