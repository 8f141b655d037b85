package net.milenix.jprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.datadosen.milenix.AlbumObject;
import se.datadosen.milenix.MileNix;
import se.datadosen.milenix.PluginContext;

class JPrintDialogTest {
	/**
	 * Every test image is filled with this colour, so the number of such pixels on a page tells
	 * how many 40 by 30 images it holds at full size.
	 */
	private static final int RED = Color.red.getRGB();

	@TempDir
	File dir;

	@BeforeEach
	void clearSettings() throws Exception {
		// Settings saved by an earlier dialog would otherwise change the starting layout and
		// orientation that the other tests expect.
		Preferences.userNodeForPackage(JPrintDialog.class).clear();
	}

	@Test
	void pagePictureFollowsTheLayoutAndPageSetup() {
		JPrintDialog dialog = new JPrintDialog(MileNix.start(new String[0]));
		// With the starting page format the twelve-up picture shows 4 columns by 3 rows of tiles.
		assertEquals(new Dimension(4, 3), grid(dialog.pageLayoutIndicator));
		dialog.pageLayout.setSelectedItem(PageLayout.six);
		assertEquals(new Dimension(3, 2), grid(dialog.pageLayoutIndicator));

		FakePrinterJob printer = new FakePrinterJob();
		// The answer is a portrait copy of the dialog's own format, so clicking Page Setup...
		// changes only the orientation.
		printer.pageDialogAnswer = (PageFormat)dialog.pageFormat.clone();
		printer.pageDialogAnswer.setOrientation(PageFormat.PORTRAIT);
		dialog.printJob = printer;
		button(dialog, "Page Setup...").doClick();
		dialog.pageLayout.setSelectedItem(PageLayout.twelve);
		// In portrait JPageLayout swaps rows and columns, so twelve becomes 3 columns by 4 rows.
		assertEquals(new Dimension(3, 4), grid(dialog.pageLayoutIndicator));
		JLabel label = (JLabel)dialog.pageLayout.getRenderer().getListCellRendererComponent(new JList<PageLayout>(), PageLayout.twelve, 0, false, false);
		// The layout's list label follows the same orientation as the picture.
		assertEquals("12 (3x4)", label.getText());
	}

	@Test
	void closingSavesTheSettingsForTheNextDialog() {
		PluginContext context = MileNix.start(new String[0]);
		JPrintDialog dialog = new JPrintDialog(context);
		dialog.pageFormat.setOrientation(PageFormat.PORTRAIT);
		dialog.pageLayout.setSelectedItem(PageLayout.nine);
		dialog.showFilenames.setSelected(false);
		dialog.showCaptions.setSelected(true);
		// A window-closing event stands in for the user closing the dialog; the next dialog built
		// on the same context must come back with all four settings.
		dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));

		JPrintDialog next = new JPrintDialog(context);
		assertEquals(PageFormat.PORTRAIT, next.pageFormat.getOrientation());
		assertEquals(PageLayout.nine, next.pageLayout.getSelectedItem());
		assertEquals(false, next.showFilenames.isSelected());
		assertEquals(true, next.showCaptions.isSelected());
	}

	@Test
	void printsTheIncludedImagesOfTheSelectionInTheGrid() throws Exception {
		File folder = new File(dir, "folder");
		folder.mkdir();
		List<String> selection = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			// Ten loose images, three more inside a folder, a text file and, from host(), one
			// excluded image: only the thirteen included images may print.
			selection.add(image(new File(dir, i + ".png")));
		}
		for (int i = 0; i < 3; i++) {
			image(new File(folder, i + ".png"));
		}
		selection.add(folder.getPath());
		selection.add(text(new File(dir, "notes.txt")));
		JPrintDialog dialog = new JPrintDialog(host(selection));

		FakePrinterJob printer = print(dialog);
		// The fake samples this flag at the moment the job starts.
		assertFalse(printer.printOrLayoutOn, "Print... and the layout are off while the job runs");
		List<BufferedImage> pages = printer.pages;
		assertEquals(2, pages.size());
		// Twelve tiles fill the first page, each image drawn at its 40 by 30 size, so 12 × 1200 =
		// 14400 red pixels; the thirteenth image is alone on page two.
		assertEquals(12 * 40 * 30, count(pages.get(0), RED));
		assertEquals(40 * 30, count(pages.get(1), RED));
	}

	@Test
	void nothingPrintableGivesNoPage() throws Exception {
		List<String> selection = new ArrayList<String>();
		selection.add(text(new File(dir, "notes.txt")));
		PluginContext context = host(selection);
		JPrintDialog dialog = new JPrintDialog(context);
		// The selection holds only the text file and the excluded image from host(), so nothing
		// qualifies and no page is made.
		assertEquals(0, print(dialog).pages.size());

		// The next job starts again at pass 1.
		((DefaultListModel<AlbumObject>)albumObjects(context).getModel()).set(0, new AlbumObject(new File(image(new File(dir, "a.png")))));
		// Selecting only the first entry leaves the excluded image out of the second job.
		albumObjects(context).setSelectionInterval(0, 0);
		assertEquals(1, print(dialog).pages.size());
		// After the job the monitor's note names the single page and the first pass.
		assertEquals("Page 1 of 1. Pass 1", dialog.progressMonitor.getNote());
	}

	@Test
	void tileRules() {
		// Images are scaled down to fit, never up, and keep their proportions.
		assertEquals(new Dimension(40, 30), JPrintDialog.getScaledSize(new Dimension(40, 30), new Dimension(171, 150)));
		// The scale is the smaller of 600/3000 = 0.2 and 500/2000 = 0.25, so the width fills and
		// the height becomes 2000 × 0.2 = 400.
		assertEquals(new Dimension(600, 400), JPrintDialog.getScaledSize(new Dimension(3000, 2000), new Dimension(600, 500)));
		// Here 500/2000 = 0.25 is below 600/1200 = 0.5, so the height fills and the width becomes
		// 1200 × 0.25 = 300.
		assertEquals(new Dimension(300, 500), JPrintDialog.getScaledSize(new Dimension(1200, 2000), new Dimension(600, 500)));

		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		// The line height read next comes from this same font, which is the one TextBox measures
		// with.
		g.setFont(new Font("Dialog", Font.PLAIN, 10));
		int line = g.getFontMetrics().getHeight();
		Dimension wrapped = new TextBox("a long caption that can not stand on one line", g).getSize(60);
		// The caption must wrap into at least three lines, none of them wider than 60.
		assertTrue(wrapped.width <= 60 && wrapped.height >= 3 * line, wrapped.toString());
		// The new line breaks the text even though a width of 1000 would hold both words.
		assertEquals(2 * line, new TextBox("one\ntwo", g).getSize(1000).height);
		// A null text takes no room at all.
		assertEquals(new Dimension(), new TextBox(null, g).getSize(60));
	}

	/** The host as the start builds it, with the files given, one image that is not included, and all selected. */
	private PluginContext host(List<String> files) throws Exception {
		// Each file given becomes one list entry, in order, ahead of the excluded image.
		PluginContext context = MileNix.start(files.toArray(new String[0]));
		JList<AlbumObject> list = albumObjects(context);
		((DefaultListModel<AlbumObject>)list.getModel()).addElement(new AlbumObject(new File(image(new File(dir, "excluded.png")))) {
			// The file is a readable image, so only this false answer keeps it off the printed
			// pages.
			@Override
			public boolean isIncluded() {
				return false;
			}
		});
		// Every entry, the excluded one too, is selected.
		list.setSelectionInterval(0, list.getModel().getSize() - 1);
		return context;
	}

	@SuppressWarnings("unchecked")
	private static JList<AlbumObject> albumObjects(PluginContext context) {
		// MileNix.start puts the list in a scroll pane as the frame's first content component;
		// this reaches through to it.
		return (JList<AlbumObject>)((JScrollPane)context.getMileNixContext().getFrame().getContentPane().getComponent(0)).getViewport().getView();
	}

	private static String image(File file) throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 40, 30);
		ImageIO.write(image, "png", file);
		return file.getPath();
	}

	private static String text(File file) throws Exception {
		// No image reader accepts this content, so hasDisplayableImage is false for it.
		Files.writeString(file.toPath(), "not an image");
		return file.getPath();
	}

	private static FakePrinterJob print(JPrintDialog dialog) throws Exception {
		FakePrinterJob printer = new FakePrinterJob();
		dialog.printJob = printer;
		AbstractButton print = dialog.getRootPane().getDefaultButton();
		// The click runs on the event thread and this waits for it to return; the job itself runs
		// on another thread, hence the latch.
		SwingUtilities.invokeAndWait(print::doClick);
		// The fake counts down even when print() throws, so a failing job does not hold this for
		// the full 30 seconds.
		assertTrue(printer.printed.await(30, TimeUnit.SECONDS));
		// Waits for Print... to come back on, which happens when the print thread ends.
		for (int i = 0; i < 100 && !print.isEnabled(); i++) {
			Thread.sleep(10);
		}
		return printer;
	}

	private static AbstractButton button(Container container, String text) {
		// Depth-first search by button text through nested containers; null when none matches.
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton)c).getText())) {
				return (AbstractButton)c;
			}
			AbstractButton found = c instanceof Container ? button((Container)c, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The columns and rows of tiles that the page picture paints. */
	private static Dimension grid(JPageLayout picture) {
		// The picture needs a size before painting, since it scales the page to its width and
		// height.
		picture.setSize(400, 400);
		BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		picture.paint(image.createGraphics());
		Dimension grid = new Dimension();
		// Margins and gaps give lines crossing no tiles, so the largest count over the 400 rows is
		// the number of columns, and over the 400 columns the number of rows.
		for (int i = 0; i < 400; i++) {
			grid.width = Math.max(grid.width, runs(image, i, true));
			grid.height = Math.max(grid.height, runs(image, i, false));
		}
		return grid;
	}

	private static int runs(BufferedImage image, int line, boolean across) {
		int runs = 0;
		boolean inTile = false;
		for (int i = 0; i < 400; i++) {
			// Only exact light grey counts; the white page and the grey outline do not.
			boolean tile = (across ? image.getRGB(i, line) : image.getRGB(line, i)) == Color.lightGray.getRGB();
			// A run is counted where grey starts after a non-grey pixel or at the edge, so each
			// tile crossed adds one.
			if (tile && !inTile) {
				runs++;
			}
			inTile = tile;
		}
		return runs;
	}

	private static int count(BufferedImage image, int rgb) {
		int count = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// The pages are TYPE_INT_RGB, whose getRGB reports full alpha, so red pixels match
				// Color.red.getRGB() exactly.
				if (image.getRGB(x, y) == rgb) {
					count++;
				}
			}
		}
		return count;
	}

	/** A printer for tests: answers its dialogs, and prints the pages it is given into images. */
	static class FakePrinterJob extends PrinterJob {
		/**
		 * One image per page the dialog rendered, in page index order.
		 */
		final List<BufferedImage> pages = new ArrayList<BufferedImage>();
		/**
		 * Released once print() ends, however it ends.
		 */
		final CountDownLatch printed = new CountDownLatch(1);
		/**
		 * Returned as is from pageDialog, so it is null unless a test sets it.
		 */
		PageFormat pageDialogAnswer;
		/**
		 * True when Print... or the layout choice is still enabled as the job starts.
		 */
		boolean printOrLayoutOn;
		private Printable printable;
		private PageFormat pageFormat;

		@Override
		public void setPrintable(Printable painter) {
			// PrinterJob.defaultPage() comes back to defaultPage(PageFormat) below, so the stored
			// format is a copy.
			setPrintable(painter, defaultPage());
		}

		@Override
		public void setPrintable(Printable painter, PageFormat format) {
			printable = painter;
			pageFormat = format;
		}

		@Override
		public void setPageable(Pageable document) {
			// The dialog has to hand itself over as a Printable; a Pageable fails here.
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean printDialog() {
			return true;
		}

		@Override
		public PageFormat pageDialog(PageFormat page) {
			return pageDialogAnswer;
		}

		@Override
		public PageFormat defaultPage(PageFormat page) {
			// A copy, so later changes to the returned format leave the caller's format alone.
			return (PageFormat)page.clone();
		}

		@Override
		public PageFormat validatePage(PageFormat page) {
			return page;
		}

		@Override
		public void print() throws PrinterException {
			// Assumes the Printable given to setPrintable is the dialog itself.
			JPrintDialog dialog = (JPrintDialog)printable;
			printOrLayoutOn = dialog.getRootPane().getDefaultButton().isEnabled() || dialog.pageLayout.isEnabled();
			try {
				for (int i = 0;; i++) {
					// Pages are sized in points, one pixel per point, and painted white first so
					// only what the dialog draws shows as red.
					BufferedImage page = new BufferedImage((int)pageFormat.getWidth(), (int)pageFormat.getHeight(), BufferedImage.TYPE_INT_RGB);
					Graphics2D g = page.createGraphics();
					g.setColor(Color.white);
					g.fillRect(0, 0, page.getWidth(), page.getHeight());
					// Indices start at 0 and rise until the dialog answers NO_SUCH_PAGE; that last
					// call adds no page.
					if (printable.print(g, pageFormat, i) == Printable.NO_SUCH_PAGE) {
						return;
					}
					pages.add(page);
				}
			} finally {
				// In finally so that a print error still releases the waiting test.
				printed.countDown();
			}
		}

		@Override
		public void setCopies(int copies) {
		}

		@Override
		public int getCopies() {
			return 1;
		}

		@Override
		public String getUserName() {
			return "test";
		}

		@Override
		public void setJobName(String jobName) {
		}

		@Override
		public String getJobName() {
			return "test";
		}

		@Override
		public void cancel() {
		}

		@Override
		public boolean isCancelled() {
			// Never cancelled, so the dialog goes on to its last page.
			return false;
		}
	}
}
