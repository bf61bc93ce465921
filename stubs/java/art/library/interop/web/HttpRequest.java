// Stand-in for art.library.interop.web.HttpRequest: a plain HTTP request that returns the answer's bytes.
package art.library.interop.web;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class HttpRequest {

	/**
	 * GET when body is empty, else POST with the body. Basic authentication when user is not null.
	 * Throws unless the server answers 200.
	 */
	public static byte[] requestBytes(String url, String user, String password, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (user != null) {
				String credentials = user + ":" + (password == null ? "" : password);
				connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			}
			if (body.length > 0) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			} else {
				connection.setRequestMethod("GET");
			}
			int code = connection.getResponseCode();
			if (code != 200) throw new Exception("HTTP " + code + " " + connection.getResponseMessage() + " from " + url);
			try (InputStream in = connection.getInputStream()) {
				return in.readAllBytes();
			}
		} finally {
			connection.disconnect();
		}
	}
}
