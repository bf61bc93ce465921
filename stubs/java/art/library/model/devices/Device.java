// Stand-in for the device model library: a device with identifier, information, configuration, status and alarms.
package art.library.model.devices;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Device<I extends DeviceInformation, C, S> {
	public I information = null;
	public C configuration = null;
	public S status = null;
	/** Alarm name to the time it went on; an alarm that is off is absent. */
	public Map<String, Long> alarms = new LinkedHashMap<>();

	public String getIdentifier() {
		return information.getIdentifier();
	}

	public I getDeviceInformation() {
		return information;
	}

	public C getDeviceConfiguration() {
		return configuration;
	}

	public S getDeviceStatus() {
		return status;
	}

	public Map<String, Long> getDeviceAlarms() {
		return alarms;
	}

	/** The time the alarm went on, 0 when it is off. */
	public long getAlarm(String name) {
		Long time = alarms.get(name);
		return time == null ? 0 : time;
	}

	/** Switching on keeps the time of an alarm that is already on. */
	public void setAlarm(String name, boolean on) {
		if (!on) {
			alarms.remove(name);
		} else if (!alarms.containsKey(name)) {
			alarms.put(name, System.currentTimeMillis());
		}
	}

	/** 7 (offline) while alarm_offline is on, else 1 (online). */
	public int getStatus() {
		return getAlarm("alarm_offline") > 0 ? 7 : 1;
	}

	public static String getDate(long timestamp) {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(timestamp));
	}

	@Override
	public String toString() {
		return getIdentifier();
	}
}
