// Stand-in for art.library.interop.InteropResponse: the result of a call, one value, with mime and file name for raw bytes.
package art.library.interop;

public class InteropResponse {

	/** Content type when the value is raw bytes to send as they are (null otherwise). */
	public String mime = null;
	/** File name for raw bytes (null when none). */
	public String name = null;

	private final Object value;

	public InteropResponse(Object value) {
		this.value = value;
	}

	/** The value itself when it is an Object[] array, else a one-element array holding it. */
	public Object[] getValue() {
		if (this.value instanceof Object[]) return (Object[]) this.value;
		return new Object[] { this.value };
	}
}
