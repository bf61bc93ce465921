package art.servers;

/**
 * An operation the server refuses or cannot carry out; the message is a key of the messages file.
 */
public class ServerException extends Exception {
	public ServerException(String message) {
		super(message);
	}
}
