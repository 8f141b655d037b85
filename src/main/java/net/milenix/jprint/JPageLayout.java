package net.milenix.jprint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;

import javax.swing.JComponent;

/**
 * Small picture of one page in the page format's orientation, with the layout's grid of tiles in
 * the imageable area, laid out as JPrintDialog.print() lays them out.
 */
public class JPageLayout extends JComponent {
	private PageFormat pageFormat;
	private PageLayout pageLayout;
	private final int gap;

	public JPageLayout(PageFormat pageFormat, PageLayout pageLayout, int gap) {
		this.pageFormat = pageFormat;
		this.pageLayout = pageLayout;
		this.gap = gap;
		// Square, so a page in either orientation fits without the packed dialog changing size.
		setPreferredSize(new Dimension(100, 100));
	}

	public void setPageFormat(PageFormat pageFormat) {
		this.pageFormat = pageFormat;
		repaint();
	}

	public void setPageLayout(PageLayout pageLayout) {
		this.pageLayout = pageLayout;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D)graphics;
		// The page, in points, is scaled to fit the component and centred in it.
		double scale = Math.min((getWidth() - 1) / pageFormat.getWidth(), (getHeight() - 1) / pageFormat.getHeight());
		double x = (getWidth() - 1 - pageFormat.getWidth() * scale) / 2;
		double y = (getHeight() - 1 - pageFormat.getHeight() * scale) / 2;
		Rectangle2D page = new Rectangle2D.Double(x, y, pageFormat.getWidth() * scale, pageFormat.getHeight() * scale);
		g.setColor(Color.white);
		g.fill(page);
		g.setColor(Color.gray);
		g.draw(page);

		int rows = pageLayout.getRows();
		int cols = pageLayout.getCols();
		if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
			int t = rows;
			rows = cols;
			cols = t;
		}
		Dimension printable = new Dimension((int)pageFormat.getImageableWidth(), (int)pageFormat.getImageableHeight());
		Dimension tile = new Dimension((printable.width - gap * (cols - 1)) / cols, (printable.height - gap * (rows - 1)) / rows);
		g.setColor(Color.lightGray);
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				double tileX = pageFormat.getImageableX() + col * (tile.width + gap);
				double tileY = pageFormat.getImageableY() + row * (tile.height + gap);
				g.fill(new Rectangle2D.Double(x + tileX * scale, y + tileY * scale, tile.width * scale, tile.height * scale));
			}
		}
	}
}
