// Stand-in for the ONVIF schema type org.onvif.ver10.schema.ImagingSettings: the imaging settings of a video source.
package org.onvif.ver10.schema;

/**
 * Lacks the backlight compensation and extension members of the ONVIF type, and is set only
 * through the constructor, unlike the generated class with setters.
 */
public class ImagingSettings {

	private final float brightness;
	private final float colorSaturation;
	private final float contrast;
	private final float sharpness;
	private final Exposure exposure;
	private final FocusConfiguration focus;
	private final IrCutFilterMode irCutFilter;
	private final WhiteBalance whiteBalance;
	private final WideDynamicRange wideDynamicRange;

	public ImagingSettings(float brightness, float colorSaturation, float contrast, float sharpness, Exposure exposure, FocusConfiguration focus, IrCutFilterMode irCutFilter, WhiteBalance whiteBalance, WideDynamicRange wideDynamicRange) {
		this.brightness = brightness;
		this.colorSaturation = colorSaturation;
		this.contrast = contrast;
		this.sharpness = sharpness;
		this.exposure = exposure;
		this.focus = focus;
		this.irCutFilter = irCutFilter;
		this.whiteBalance = whiteBalance;
		this.wideDynamicRange = wideDynamicRange;
	}

	public float getBrightness() {
		return this.brightness;
	}

	public float getColorSaturation() {
		return this.colorSaturation;
	}

	public float getContrast() {
		return this.contrast;
	}

	public float getSharpness() {
		return this.sharpness;
	}

	public Exposure getExposure() {
		return this.exposure;
	}

	public FocusConfiguration getFocus() {
		return this.focus;
	}

	public IrCutFilterMode getIrCutFilter() {
		return this.irCutFilter;
	}

	public WhiteBalance getWhiteBalance() {
		return this.whiteBalance;
	}

	public WideDynamicRange getWideDynamicRange() {
		return this.wideDynamicRange;
	}
}
