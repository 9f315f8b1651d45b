/*
 * writeToFile first renders the matrix into an in-memory RGB image of exactly the matrix's size,
 * one pixel per module, and only then asks ImageIO to encode it into the given format and file.
 */
package com.norsavan.common;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.google.zxing.common.BitMatrix;

/**
 * Writes a zxing BitMatrix (a QR code) to an image file, black modules on white.
 */
public class MatrixToImageWriter {

	/**
	 * Both colours are packed ARGB ints with a fully opaque alpha byte; the RGB image type keeps
	 * only their colour part.
	 */
	private static final int BLACK = 0xFF000000;
	private static final int WHITE = 0xFFFFFFFF;

	/**
	 * 按format（如 "bmp"、"png"）把二维码矩阵写入文件；没有该格式的写入器时抛出IOException
	 */
	public static void writeToFile(BitMatrix matrix, String format, File file) throws IOException {
		BufferedImage image = toBufferedImage(matrix);
		// ImageIO.write returns false instead of throwing when no writer for the format exists, so
		// that false is turned into an IOException here.
		if (!ImageIO.write(image, format, file)) {
			throw new IOException("Could not write an image of format " + format + " to " + file);
		}
	}

	private static BufferedImage toBufferedImage(BitMatrix matrix) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// No quiet zone or scaling is added, so any margin or module size must already be
				// in the matrix.
				image.setRGB(x, y, matrix.get(x, y) ? BLACK : WHITE);
			}
		}
		return image;
	}
}
