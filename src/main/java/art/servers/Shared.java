package art.servers;

import art.servers.configuration.Configuration;
import art.servers.controller.ControllerDevice;
import art.servers.controller.FactoryController;
import art.servers.model.Model;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the parts of a server share: its model, configuration, controllers and factory, its log and
 * its messages.
 */
public class Shared {
	public static Model model = null;
	public static Configuration configuration = null;
	public static List<ControllerDevice> lcontroller = new CopyOnWriteArrayList<>();
	public static FactoryController factory = null;

	/** Language of getMessage(key), and of getMessage(language, key) when language is null. */
	public static String language = "en";
	private static Map<String, Map<String, String>> messages = null;

	public static String getApplicationName() {
		return "cameraserver";
	}

	public static void println(String name, String message) {
		System.out.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS").format(new Date()) + " - " + name + " - " + message);
	}

	public static void println(String name, Throwable exception) {
		println(name, exception.toString());
	}

	public static void traceInformation(String name, String message) {
		println(name, getMessage(message));
	}

	public static void printstack(String name, Throwable exception) {
		println(name, exception);
		exception.printStackTrace(System.out);
	}

	public static String getMessage(String key) {
		return getMessage(null, key);
	}

	/**
	 * The translation of data/<application>/messages.json ({"language": {"key": "text"}}), else the
	 * key itself.
	 */
	public static synchronized String getMessage(String language, String key) {
		if (messages == null) {
			messages = new HashMap<>();
			try {
				messages = new ObjectMapper().readValue(new File("data/" + getApplicationName() + "/messages.json"), new TypeReference<Map<String, Map<String, String>>>() {});
			} catch (Exception e) {
				println("Messages", e);
			}
		}
		Map<String, String> translations = messages.get(language != null ? language : Shared.language);
		if (translations == null || !translations.containsKey(key)) return key;
		return translations.get(key);
	}

	/** The controller of the device with this identifier, null when none. */
	public static ControllerDevice getDeviceController(String identifier) throws ServerException {
		for (ControllerDevice controller : lcontroller) {
			if (controller.getDevice().getIdentifier().equals(identifier)) return controller;
		}
		return null;
	}
}
