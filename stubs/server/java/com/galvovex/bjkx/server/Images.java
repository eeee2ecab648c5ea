package com.galvovex.bjkx.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Placeholder pictures for covers, banners, avatars, icons and issue pages: a solid colour taken
 * from the picture's name, with a lighter band across the middle, as PNG or JPEG.
 */
public class Images {
	private static final Map<String, byte[]> made = new HashMap<String, byte[]>();

	public static byte[] png(String name, int width, int height) {
		return make("png", name, width, height);
	}

	public static byte[] jpeg(String name, int width, int height) {
		return make("jpg", name, width, height);
	}

	private static synchronized byte[] make(String format, String name, int width, int height) {
		String key = format + " " + name + " " + width + "x" + height;
		byte[] bytes = made.get(key);
		if (bytes == null) {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.55f, 0.75f);
			g.setColor(color);
			g.fillRect(0, 0, width, height);
			g.setColor(color.brighter());
			g.fillRect(0, height / 3, width, height / 3);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(image, format, out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			bytes = out.toByteArray();
			made.put(key, bytes);
		}
		return bytes;
	}
}
