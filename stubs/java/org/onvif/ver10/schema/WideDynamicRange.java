// Stand-in for the ONVIF schema type org.onvif.ver10.schema.WideDynamicRange: the wide dynamic range settings.
package org.onvif.ver10.schema;

public class WideDynamicRange {

	private final WideDynamicMode mode;
	private final float level;

	public WideDynamicRange(WideDynamicMode mode, float level) {
		this.mode = mode;
		this.level = level;
	}

	public WideDynamicMode getMode() {
		return this.mode;
	}

	public float getLevel() {
		return this.level;
	}
}
