package com.MidaTra.Plugin;

/**
 * Width and height of an image in pixels
 */
public class Dimensions {
	/**
	 * Plain mutable fields; nothing keeps them positive.
	 */
	public int width;
	public int height;

	public Dimensions(final int width, final int height) {
		this.width = width;
		this.height = height;
	}
}
