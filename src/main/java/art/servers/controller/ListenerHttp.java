/*
 * Opens an HTTP server as soon as it is constructed, with one context for /<application>/ and a
 * cached thread pool, so each request runs handle on a pooled thread. handle derives the operation
 * name from the path and collects query and body into InteropParameters. It then calls
 * ListenerImplementation.invoke and writes the result through answer. Any other exception gives
 * 500 with its text, and the exchange is closed in every case.
 */
package art.servers.controller;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.servers.Shared;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Serves GET|POST /<application>/<operation>?<query> with the operation of that name of the
 * ListenerImplementation. A request body is the parameter body-content: a String for text and
 * JSON, else a byte[]. A response with a mime is written as its raw bytes, else its value as JSON.
 * A SerializationException answers 400 with its message, an unknown operation 404.
 */
public class ListenerHttp {
	private HttpServer server = null;
	private ListenerImplementation implementation = null;

	public ListenerHttp(int port, ListenerImplementation implementation) throws Exception {
		this.implementation = implementation;
		this.server = HttpServer.create(new InetSocketAddress(port), 0);
		this.server.createContext("/" + Shared.getApplicationName() + "/", this::handle);
		this.server.setExecutor(Executors.newCachedThreadPool());
		this.server.start();
		Shared.println(Shared.getMessage("Listener http"), Shared.getMessage("Listening") + " (" + port + ")");
	}

	public void stop() {
		this.server.stop(0);
	}

	private void handle(HttpExchange exchange) {
		try {
			// Skips the slash, the application name and the next slash: for
			// /cameraserver/getPosition that is 12 + 2 = 14 characters, leaving getPosition. A
			// deeper path such as /cameraserver/a/b leaves a/b, which no method matches, so the
			// answer is 404.
			String operation = exchange.getRequestURI().getPath().substring(Shared.getApplicationName().length() + 2);
			InteropParameters parameters = new InteropParameters(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (body.length > 0) {
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				// A charset in the header is ignored: text and JSON bodies are always decoded as
				// UTF-8, and a missing Content-Type keeps the raw bytes.
				if (type != null && (type.startsWith("text/") || type.contains("json"))) {
					parameters.addParameter("body-content", new String(body, StandardCharsets.UTF_8));
				} else {
					parameters.addParameter("body-content", body);
				}
			}
			InteropResponse response;
			try {
				response = this.implementation.invoke(operation, parameters);
			} catch (NoSuchMethodException e) {
				answer(exchange, 404, "text/plain", ("Unknown operation: " + operation).getBytes(StandardCharsets.UTF_8));
				return;
			} catch (SerializationException e) {
				answer(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (response.mime != null) {
				if (response.name != null) exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + response.name + "\"");
				// The first value must be the byte[] of the content; name, when set, makes the
				// client treat the answer as a download.
				answer(exchange, 200, response.mime, (byte[]) response.getValue()[0]);
			} else {
				answer(exchange, 200, "application/json", Serialization.serialize(response.getValue()).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			Shared.println(Shared.getMessage("Listener http"), e);
			try {
				// If headers already went out, sending them again fails, and that failure is
				// dropped.
				answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception i) {
			}
		} finally {
			exchange.close();
		}
	}

	private static void answer(HttpExchange exchange, int code, String mime, byte[] data) throws Exception {
		exchange.getResponseHeaders().add("Content-Type", mime);
		// For an empty body, a length of 0 makes HttpServer use chunked encoding rather than
		// Content-Length: 0.
		exchange.sendResponseHeaders(code, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
