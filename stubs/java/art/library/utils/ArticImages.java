// Stand-in for art.library.utils.ArticImages: scaling a BufferedImage with Java2D.
package art.library.utils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class ArticImages {

	/** A new image of the given BufferedImage type and size, the source drawn stretched into it with the interpolation hint. */
	public static BufferedImage getScaledBufferedImage(BufferedImage image, int type, Object interpolation, int width, int height) {
		BufferedImage result = new BufferedImage(width, height, type);
		Graphics2D g2 = result.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
		g2.drawImage(image, 0, 0, width, height, null);
		g2.dispose();
		return result;
	}
}
