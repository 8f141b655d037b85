// Stand-in for the host program's album object: a file or folder on disk. A caption is kept in a
// text file beside the image, named after it plus ".txt".
package se.datadosen.milenix;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

public class AlbumObject {
	private final File file;

	public AlbumObject(File file) {
		this.file = file;
	}

	public String getName() {
		return file.getName();
	}

	public boolean isFolder() {
		return file.isDirectory();
	}

	/** The folder's entries in name order. */
	public AlbumObject[] getChildren() {
		File[] files = file.listFiles();
		Arrays.sort(files);
		return Arrays.stream(files).map(AlbumObject::new).toArray(AlbumObject[]::new);
	}

	public boolean isIncluded() {
		return true;
	}

	public boolean hasDisplayableImage() {
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			return in != null && ImageIO.getImageReaders(in).hasNext();
		} catch (IOException e) {
			return false;
		}
	}

	public String getComment() {
		File caption = new File(file.getPath() + ".txt");
		try {
			return caption.isFile() ? Files.readString(caption.toPath()).trim() : "";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Reads the whole image; the size asked for is only a hint to the real host. */
	public BufferedImage loadImage(boolean scaled, Dimension size) throws IOException {
		BufferedImage image = ImageIO.read(file);
		if (image == null) {
			throw new IOException("Not an image: " + file);
		}
		return image;
	}

	@Override
	public String toString() {
		return getName();
	}
}
