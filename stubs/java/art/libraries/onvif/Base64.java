// Stand-in for the ONVIF client library art.libraries.onvif.Base64: Base64 encoding, delegating to java.util.Base64.
package art.libraries.onvif;

public class Base64 {

	public static Encoder getEncoder() {
		return new Encoder();
	}

	public static class Encoder {

		public String encodeToString(byte[] bytes) {
			return java.util.Base64.getEncoder().encodeToString(bytes);
		}
	}
}
