// Stand-in for the host program's image with filters: the stand-in host has no filters set, so
// applying them leaves the image as it is.
package se.datadosen.milenix;

import java.awt.image.BufferedImage;

public class AlbumImage {
	private final BufferedImage image;

	public AlbumImage(BufferedImage image, AlbumBean engine) {
		this.image = image;
	}

	public AlbumImage applyFilters(int stage) {
		return this;
	}

	public BufferedImage getImage() {
		return image;
	}
}
