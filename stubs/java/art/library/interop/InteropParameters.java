// Stand-in for art.library.interop.InteropParameters: the named parameters of a call, read from a URL query string.
package art.library.interop;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class InteropParameters {

	private final List<InteropParameter> lparameter = new ArrayList<InteropParameter>();

	public InteropParameters() {
	}

	/** Reads a raw query string such as "a=1&b=x%20y"; names and values are URL-decoded (UTF-8). */
	public InteropParameters(String query) {
		if (query == null) return;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String name = (i < 0) ? pair : pair.substring(0, i);
			String value = (i < 0) ? "" : pair.substring(i + 1);
			this.addParameter(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Adds the parameter, replacing the value of one with the same name. */
	public void addParameter(String name, Object value) {
		InteropParameter parameter = this.getParameter(name);
		if (parameter != null) {
			parameter.value = value;
		} else {
			this.lparameter.add(new InteropParameter(name, value));
		}
	}

	public InteropParameter getParameter(String name) {
		for (InteropParameter parameter : this.lparameter) {
			if (parameter.name.equals(name)) return parameter;
		}
		return null;
	}

	public Object getParameterValue(String name) {
		InteropParameter parameter = this.getParameter(name);
		return (parameter == null) ? null : parameter.value;
	}

	public boolean hasParameter(String name) {
		return this.getParameter(name) != null;
	}

	/** The parameters as a URL-encoded query string (the inverse of the constructor), values written with toString(). */
	public String getQuery() {
		StringBuilder query = new StringBuilder();
		for (InteropParameter parameter : this.lparameter) {
			if (query.length() > 0) query.append('&');
			query.append(URLEncoder.encode(parameter.name, StandardCharsets.UTF_8)).append('=');
			if (parameter.value != null) query.append(URLEncoder.encode(parameter.value.toString(), StandardCharsets.UTF_8));
		}
		return query.toString();
	}
}
