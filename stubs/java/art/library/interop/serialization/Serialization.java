// Stand-in for art.library.interop.serialization.Serialization: JSON reading, writing and deep copies with Jackson.
package art.library.interop.serialization;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Public fields are the properties; getters, is-getters and setters are not used unless annotated
 * with @JsonProperty. Unknown properties are ignored when reading.
 */
public class Serialization {

	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
			.setVisibility(PropertyAccessor.ALL, Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, Visibility.PUBLIC_ONLY)
			.setVisibility(PropertyAccessor.CREATOR, Visibility.DEFAULT);

	public static Object deserialize(Class<?> type, String json) throws SerializationException {
		try {
			return mapper.readValue(json, type);
		} catch (Exception e) {
			throw new SerializationException(e.getMessage(), e);
		}
	}

	public static String serialize(Object value) throws SerializationException {
		try {
			return mapper.writeValueAsString(value);
		} catch (Exception e) {
			throw new SerializationException(e.getMessage(), e);
		}
	}

	/** Deep copy: written to JSON and read back as the same class. Failures are unchecked. */
	public static Object clone(Object value) {
		try {
			return mapper.readValue(mapper.writeValueAsString(value), value.getClass());
		} catch (Exception e) {
			throw new IllegalStateException("Cannot clone " + value.getClass().getName() + ": " + e.getMessage(), e);
		}
	}
}
