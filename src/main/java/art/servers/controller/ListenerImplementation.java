package art.servers.controller;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The operations of the HTTP listener: each public method that takes InteropParameters and
 * answers InteropResponse is an operation of that name.
 */
public class ListenerImplementation {

	/** Throws NoSuchMethodException for an unknown operation, and what the operation throws. */
	public InteropResponse invoke(String operation, InteropParameters parameters) throws Exception {
		Method method = getClass().getMethod(operation, InteropParameters.class);
		if (method.getReturnType() != InteropResponse.class) throw new NoSuchMethodException(operation);
		try {
			return (InteropResponse) method.invoke(this, parameters);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}
}
