// Stand-in for art.library.interop.serialization.SerializationException: the checked error a call answers with.
package art.library.interop.serialization;

public class SerializationException extends Exception {

	public SerializationException(String message) {
		super(message);
	}

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
