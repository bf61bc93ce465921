// Stand-in for art.library.utils.ArticGraphics: alignment names, #RRGGBB[AA] colours, and aligned drawing of pictures and text.
package art.library.utils;

import art.library.utils.resources.Resources;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.SwingConstants;

public class ArticGraphics {

	/** "left", "center", "right", "top", "bottom" (any case) to the SwingConstants of the same name. */
	public static int getAlingment(String name) {
		switch (name.trim().toLowerCase()) {
			case "left": return SwingConstants.LEFT;
			case "center": return SwingConstants.CENTER;
			case "right": return SwingConstants.RIGHT;
			case "top": return SwingConstants.TOP;
			case "bottom": return SwingConstants.BOTTOM;
			default: throw new IllegalArgumentException("Unknown alignment " + name);
		}
	}

	/** "#RRGGBB" or "#RRGGBBAA" (the '#' optional), each pair a number in the given radix; no alpha means opaque. */
	public static Color getRGBA(String value, int radix) {
		String digits = value.startsWith("#") ? value.substring(1) : value;
		if (digits.length() != 6 && digits.length() != 8) throw new IllegalArgumentException("Bad colour " + value);
		int r = Integer.parseInt(digits.substring(0, 2), radix);
		int g = Integer.parseInt(digits.substring(2, 4), radix);
		int b = Integer.parseInt(digits.substring(4, 6), radix);
		int a = (digits.length() == 8) ? Integer.parseInt(digits.substring(6, 8), radix) : 255;
		return new Color(r, g, b, a);
	}

	/**
	 * Draws the picture file (working folder, else classpath) anchored at (x, y): LEFT puts its left
	 * edge at x, CENTER its middle, RIGHT its right edge; TOP, CENTER and BOTTOM do the same with y.
	 */
	public static void drawImage(Graphics2D g2, String file, int x, int y, int horizontal, int vertical) throws Exception {
		BufferedImage picture;
		try (InputStream in = Resources.getResourceStream(file)) {
			picture = ImageIO.read(in);
		}
		if (picture == null) throw new Exception("Not a picture: " + file);
		int left = x - offset(picture.getWidth(), horizontal);
		int top = y - offset(picture.getHeight(), vertical);
		g2.drawImage(picture, left, top, null);
	}

	/** Fills, in the current colour, the box the text takes when aligned inside the rectangle. */
	public static void drawStringRectangle(Graphics2D g2, String text, int x, int y, int width, int height, int horizontal, int vertical) {
		Rectangle box = textBox(g2, text, x, y, width, height, horizontal, vertical);
		g2.fillRect(box.x, box.y, box.width, box.height);
	}

	/** Draws the text, in the current colour and font, aligned inside the rectangle. */
	public static void drawString(Graphics2D g2, String text, int x, int y, int width, int height, int horizontal, int vertical) {
		Rectangle box = textBox(g2, text, x, y, width, height, horizontal, vertical);
		g2.drawString(text, box.x, box.y + g2.getFontMetrics().getAscent());
	}

	private static Rectangle textBox(Graphics2D g2, String text, int x, int y, int width, int height, int horizontal, int vertical) {
		FontMetrics metrics = g2.getFontMetrics();
		int w = metrics.stringWidth(text);
		int h = metrics.getAscent() + metrics.getDescent();
		return new Rectangle(x + (width - w) * offset(2, horizontal) / 2, y + (height - h) * offset(2, vertical) / 2, w, h);
	}

	/** How far into a size of the given length the anchor of the alignment lies: 0, half or all of it. */
	private static int offset(int length, int alignment) {
		if (alignment == SwingConstants.CENTER) return length / 2;
		if (alignment == SwingConstants.RIGHT || alignment == SwingConstants.BOTTOM) return length;
		return 0;
	}
}
