// Stand-in for art.library.interop.InteropParameter: one named call parameter (name and value).
package art.library.interop;

public class InteropParameter {

	public String name = null;
	public Object value = null;

	public InteropParameter() {
	}

	public InteropParameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public Object getValue() {
		return this.value;
	}
}
