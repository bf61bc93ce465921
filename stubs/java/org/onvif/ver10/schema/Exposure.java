// Stand-in for the ONVIF schema type org.onvif.ver10.schema.Exposure: the exposure settings.
package org.onvif.ver10.schema;

/**
 * Filled only through the constructor in this stub, with no setters, unlike the JAXB-generated
 * ONVIF class, which has a no-argument constructor and setters.
 */
public class Exposure {

	private final ExposureMode mode;
	private final ExposurePriority priority;
	private final Rectangle window;
	private final float minExposureTime;
	private final float maxExposureTime;
	private final float minGain;
	private final float maxGain;
	private final float minIris;
	private final float maxIris;
	private final float exposureTime;
	private final float gain;
	private final float iris;

	public Exposure(ExposureMode mode, ExposurePriority priority, Rectangle window, float minExposureTime, float maxExposureTime, float minGain, float maxGain, float minIris, float maxIris, float exposureTime, float gain, float iris) {
		this.mode = mode;
		this.priority = priority;
		this.window = window;
		this.minExposureTime = minExposureTime;
		this.maxExposureTime = maxExposureTime;
		this.minGain = minGain;
		this.maxGain = maxGain;
		this.minIris = minIris;
		this.maxIris = maxIris;
		this.exposureTime = exposureTime;
		this.gain = gain;
		this.iris = iris;
	}

	public ExposureMode getMode() {
		return this.mode;
	}

	public ExposurePriority getPriority() {
		return this.priority;
	}

	public Rectangle getWindow() {
		return this.window;
	}

	public float getMinExposureTime() {
		return this.minExposureTime;
	}

	public float getMaxExposureTime() {
		return this.maxExposureTime;
	}

	public float getMinGain() {
		return this.minGain;
	}

	public float getMaxGain() {
		return this.maxGain;
	}

	public float getMinIris() {
		return this.minIris;
	}

	public float getMaxIris() {
		return this.maxIris;
	}

	public float getExposureTime() {
		return this.exposureTime;
	}

	public float getGain() {
		return this.gain;
	}

	public float getIris() {
		return this.iris;
	}
}
