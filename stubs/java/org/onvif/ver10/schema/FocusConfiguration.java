// Stand-in for the ONVIF schema type org.onvif.ver10.schema.FocusConfiguration: the focus settings.
package org.onvif.ver10.schema;

/**
 * Immutable here; the generated ONVIF class has setters and a no-argument constructor.
 */
public class FocusConfiguration {

	private final AutoFocusMode autoFocusMode;
	private final float defaultSpeed;
	private final float nearLimit;
	private final float farLimit;

	public FocusConfiguration(AutoFocusMode autoFocusMode, float defaultSpeed, float nearLimit, float farLimit) {
		this.autoFocusMode = autoFocusMode;
		this.defaultSpeed = defaultSpeed;
		this.nearLimit = nearLimit;
		this.farLimit = farLimit;
	}

	public AutoFocusMode getAutoFocusMode() {
		return this.autoFocusMode;
	}

	public float getDefaultSpeed() {
		return this.defaultSpeed;
	}

	public float getNearLimit() {
		return this.nearLimit;
	}

	public float getFarLimit() {
		return this.farLimit;
	}
}
