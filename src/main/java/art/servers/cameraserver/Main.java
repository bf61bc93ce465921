/*
 * Reads the configuration and devices files named by the first two arguments, or the defaults
 * under data/cameraserver/, and builds the running server from them. Both files are deserialised
 * before any Shared field is set, so a missing or unreadable file ends start with an exception and
 * leaves Shared unchanged. Shared.configuration and Shared.model are filled in before the factory
 * makes one controller per camera. Then ControllerCleaner and ControllerGddkia start when their
 * detail sections exist, and last the HTTP listener opens.
 */
package art.servers.cameraserver;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.transcoding.VideoTranscoder;
import art.servers.cameraserver.configuration.Configuration;
import art.servers.cameraserver.controller.ControllerCleaner;
import art.servers.cameraserver.controller.ControllerGddkia;
import art.servers.cameraserver.controller.FactoryController;
import art.servers.cameraserver.controller.ListenerImplementation;
import art.servers.cameraserver.model.Model;
import art.servers.controller.ListenerHttp;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the camera server: Main [configuration file] [devices file], by default
 * data/cameraserver/configuration.json and data/cameraserver/devices.json.
 */
public class Main {

	/** The devices file: this server's cameras, and the devices of other servers it reads. */
	public static class Devices {
		/**
		 * Keys are the JSON names exactly as written, spaces included; a key absent from the file
		 * leaves its list empty rather than null.
		 */
		@JsonProperty("Cameras")
		public List<Camera> lcamera = new ArrayList<>();
		@JsonProperty("Transcoders")
		public List<VideoTranscoder> ltranscoder = new ArrayList<>();
		@JsonProperty("Weather stations")
		public List<Device> lweatherStation = new ArrayList<>();
	}

	public static void main(String[] args) throws Exception {
		start(args);
	}

	/**
	 * Returns the listener so that a caller which started the server in-process can stop it; args
	 * may be empty.
	 */
	public static ListenerHttp start(String... args) throws Exception {
		String folder = "data/" + Shared.getApplicationName() + "/";
		String configurationFile = args.length > 0 ? args[0] : folder + "configuration.json";
		String devicesFile = args.length > 1 ? args[1] : folder + "devices.json";
		Configuration configuration = (Configuration) Serialization.deserialize(Configuration.class, Files.readString(Paths.get(configurationFile)));
		Devices devices = (Devices) Serialization.deserialize(Devices.class, Files.readString(Paths.get(devicesFile)));
		// Transcoders first, then weather stations; the model only reads these, and no controller
		// is made for them, since the factory loop below covers cameras only.
		List<Device> lexternal = new ArrayList<>(devices.ltranscoder);
		lexternal.addAll(devices.lweatherStation);
		Shared.configuration = configuration;
		Shared.model = new Model(devices.lcamera, lexternal);
		Shared.factory = new FactoryController();
		for (Camera camera : devices.lcamera) {
			Shared.factory.addController(camera);
		}
		// Either section may be missing, and a missing detail skips both controllers.
		if (configuration.detail != null && configuration.detail.cleaner != null) {
			new ControllerCleaner(configuration.detail.cleaner);
		}
		if (configuration.detail != null && configuration.detail.gddkia != null) {
			new ControllerGddkia(configuration.detail.gddkia);
		}
		return new ListenerHttp(configuration.listenerHttp.port, new ListenerImplementation());
	}
}
