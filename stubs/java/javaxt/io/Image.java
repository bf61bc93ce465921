// Stand-in for javaxt.io.Image: resizing a BufferedImage with Java2D.
package javaxt.io;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * setWidth and setHeight each set one side of the output and keep the other, so calling both gives
 * exactly that size. The resize happens in getBufferedImage; an output quality of 1 or more uses
 * bicubic interpolation, less uses bilinear.
 */
public class Image {

	private final BufferedImage source;
	private int width;
	private int height;
	private double quality = 0.8;

	public Image(BufferedImage source) {
		this.source = source;
		this.width = source.getWidth();
		this.height = source.getHeight();
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setOutputQuality(double quality) {
		this.quality = quality;
	}

	public BufferedImage getBufferedImage() {
		int type = this.source.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		BufferedImage result = new BufferedImage(this.width, this.height, type);
		Graphics2D g2 = result.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, (this.quality >= 1) ? RenderingHints.VALUE_INTERPOLATION_BICUBIC : RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, (this.quality >= 1) ? RenderingHints.VALUE_RENDER_QUALITY : RenderingHints.VALUE_RENDER_SPEED);
		g2.drawImage(this.source, 0, 0, this.width, this.height, null);
		g2.dispose();
		return result;
	}
}
