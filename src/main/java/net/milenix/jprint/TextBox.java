package net.milenix.jprint;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Text wrapped at word boundaries to a width, measured and drawn with the graphics' current font.
 * New lines in the text always break the line. A null text takes no room.
 */
public class TextBox {
	private final String text;
	private final Graphics2D g;

	public TextBox(String text, Graphics2D g) {
		this.text = text;
		this.g = g;
	}

	private List<String> getLines(int width) {
		List<String> lines = new ArrayList<String>();
		if (text == null) {
			return lines;
		}
		FontMetrics fm = g.getFontMetrics();
		for (String paragraph : text.split("\n")) {
			String line = "";
			for (String word : paragraph.split(" ")) {
				if (line.length() > 0 && fm.stringWidth(line + " " + word) > width) {
					lines.add(line);
					line = word;
				} else {
					line = line.length() > 0 ? line + " " + word : word;
				}
			}
			lines.add(line);
		}
		return lines;
	}

	/** The widest line by the number of lines times the line height. */
	public Dimension getSize(int width) {
		FontMetrics fm = g.getFontMetrics();
		Dimension size = new Dimension();
		for (String line : getLines(width)) {
			size.width = Math.max(size.width, fm.stringWidth(line));
			size.height += fm.getHeight();
		}
		return size;
	}

	/** Draws the lines in the box whose top left is (x, y), each line centred in the box. */
	public void draw(float x, float y, int width) {
		FontMetrics fm = g.getFontMetrics();
		int boxWidth = getSize(width).width;
		float baseline = y + fm.getAscent();
		for (String line : getLines(width)) {
			g.drawString(line, x + (boxWidth - fm.stringWidth(line)) / 2f, baseline);
			baseline += fm.getHeight();
		}
	}
}
