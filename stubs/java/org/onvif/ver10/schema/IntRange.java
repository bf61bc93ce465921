// Stand-in for the ONVIF schema type org.onvif.ver10.schema.IntRange: an integer range.
package org.onvif.ver10.schema;

public class IntRange {

	private final int min;
	private final int max;

	public IntRange(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getMin() {
		return this.min;
	}

	public int getMax() {
		return this.max;
	}
}
