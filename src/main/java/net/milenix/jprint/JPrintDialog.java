/*
 * Shows a modal print dialog and prints the selected album images as a grid of tiles, several to a
 * page. The print action gathers the included, displayable images from the current selection,
 * descending into folders, then runs the printer job on its own thread. The job calls back
 * `print`, which works out the grid from the chosen layout and the page orientation and hands each
 * tile to `printTile` to load, filter, scale and label one image. `images`, `progressMonitor`,
 * `pass` and `lastPageIndex` are set by the print action before the job starts and are read by
 * `print`. Settings are read from Preferences when the dialog is built and saved when it closes.
 */
package net.milenix.jprint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ProgressMonitor;

import se.datadosen.component.ControlPanel;
import se.datadosen.component.StateMonitor;
import se.datadosen.milenix.AlbumBean;
import se.datadosen.milenix.AlbumImage;
import se.datadosen.milenix.AlbumObject;
import se.datadosen.milenix.PluginContext;
import se.datadosen.util.Debug;
import se.datadosen.util.Replacer;

public class JPrintDialog extends JDialog implements Printable {
	final static int menuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

	private static final ImageIcon bigIcon = new ImageIcon(JPrintSelectedPlugin.class.getResource("images/printer40.png"));
	
	/**
	 * Holds the page orientation, the layout name and both checkbox states between runs, under the
	 * node of the runtime class's package.
	 */
	private final Preferences prefs = Preferences.userNodeForPackage(getClass());
	
	private PluginContext context;
	private List<AlbumObject> images;
	/**
	 * Space between neighbouring tiles, in page units; both the layout indicator and `print` use
	 * it.
	 */
	private int gap = 12;
	JCheckBox showFilenames = new JCheckBox("Show filenames", prefs.getBoolean("showFilenames", true));
	JCheckBox showCaptions = new JCheckBox("Show captions", prefs.getBoolean("showCaptions", false));
	JComboBox<PageLayout> pageLayout = new JComboBox<PageLayout>(PageLayout.values());
	JPageLayout pageLayoutIndicator;
	PrinterJob printJob;
	AlbumBean engine;
	PageFormat pageFormat;
	ProgressMonitor progressMonitor;
	/**
	 * Loaded in the constructor to turn `<br>`/`<BR>` into line breaks and drop `<b>` tags before
	 * the remaining tags are stripped.
	 */
	private Replacer stripHtml = new Replacer();

	/**
	 * Depth-first walk that appends to `images`, so the list must already exist; an excluded
	 * folder is skipped with its whole subtree, and folders themselves are never added.
	 */
	private void addFolder(AlbumObject folder) {
		for (AlbumObject ao : folder.getChildren()) {
			if (!ao.isIncluded()) {
				continue;
			}
			if (ao.isFolder()) {
				addFolder(ao);
			} else {
				if (ao.hasDisplayableImage()) {
					images.add(ao);
				}
			}
		}
	}

	public JPrintDialog(PluginContext context) {
		super(context.getMileNixContext().getFrame(), "Print", true);
		
		stripHtml.add("<br>", "\n");
		stripHtml.add("<BR>", "\n");
		stripHtml.add("<b>", "");
		stripHtml.add("</b>", "");
		
		// Saves the settings, then hides the dialog; Escape and the window close button both run
		// it, the latter with a null event.
		closeAction = new AbstractAction("Close") {
			@Override
			public void actionPerformed(ActionEvent e) {
				prefs.putInt("pageOrientation", pageFormat.getOrientation());
				prefs.put("pageLayout", getPageLayout().name());
				prefs.putBoolean("showFilenames", showFilenames.isSelected());
				prefs.putBoolean("showCaptions", showCaptions.isSelected());
				setVisible(false);
			}
		};
		
		pageSetupAction = new AbstractAction("Page Setup...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The page dialog hands back the old format on cancel, so the indicator and the
				// combo labels, which depend on orientation, are refreshed either way.
				pageFormat = printJob.pageDialog(pageFormat);
				pageLayoutIndicator.setPageFormat(pageFormat);
				pageLayout.repaint();
			}
		};
		
		printAction = new AbstractAction("Print...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The printable and format are set before the print dialog so that its choices
				// apply to this job.
				printJob.setPrintable(JPrintDialog.this, pageFormat);
				if (printJob.printDialog()) {
					// The list is rebuilt from the selection on every print, so selection changes
					// since the last print take effect.
					images = new ArrayList<AlbumObject>();
					for (AlbumObject ao : JPrintDialog.this.context.getSelectedAlbumObjects()) {
						if (ao.isIncluded()) {
							if (ao.isFolder()) {
								addFolder(ao);
							} else {
								if (ao.hasDisplayableImage()) {
									images.add(ao);
								}
							}
						}
					}
					// The range matches the image count because `print` reports progress as the
					// index of the last tile drawn.
					progressMonitor = new ProgressMonitor(JPrintDialog.this, "Printing...", null, 0, images.size());
					// Resets the pass counter so a new job starts counting pages afresh.
					pass = 1;
					lastPageIndex = -1;
					// Printing runs off the event thread so the dialog and progress monitor stay
					// responsive. Print and the layout, which the running job reads, are off until
					// it ends.
					printAction.setEnabled(false);
					pageLayout.setEnabled(false);
					new Thread("Print thread") {
						public void run() {
							try {
								printJob.print();
							} catch (PrinterException pe) {
								Debug.showFriendlyErrorDialog(JPrintDialog.this, pe);
							} finally {
								printAction.setEnabled(true);
								pageLayout.setEnabled(true);
							}
						}
					}.start();
				}
			}
		};
		
		// Assigned before `init`, which needs it; the actions above read it only when they run.
		this.context = context;
		init();
	}
	
	private void setPageFormat(PageFormat pf) {
		this.pageFormat = pf;
	}
	
	private void init() {
		engine = context.getMileNixContext().getEngine();
		try {
			// Any failure is rethrown unchecked, so the constructor fails and no dialog is
			// created.
			engine.init();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		
		printJob = PrinterJob.getPrinterJob();
		printJob.setJobName("mileNix printing");
		pageFormat = printJob.defaultPage();
		pageFormat.setOrientation(prefs.getInt("pageOrientation", PageFormat.LANDSCAPE));

		// Wraps the default renderer so each entry's text follows the current orientation, e.g.
		// `twelve` reads "12 (4x3)" in landscape and "12 (3x4)" in portrait.
		final ListCellRenderer renderer = pageLayout.getRenderer();
		pageLayout.setRenderer(new ListCellRenderer<PageLayout>() {
			@Override
			public Component getListCellRendererComponent(JList<? extends PageLayout> list, PageLayout value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel label = (JLabel)renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				label.setText(value.toString(pageFormat.getOrientation()));
				return label;
			}
		});
		// The stored layout is looked up by constant name, with `twelve` as the default.
		pageLayout.setSelectedItem(PageLayout.valueOf(prefs.get("pageLayout", PageLayout.twelve.name())));

		pageLayoutIndicator = new JPageLayout(pageFormat, getPageLayout(), gap);
		pageLayoutIndicator.setToolTipText("Page layout");
		// Keeps the page preview in step with the combo box by pushing the selected layout to it
		// on each change.
		new StateMonitor() {
			@Override
			public void onChange() {
				pageLayoutIndicator.setPageLayout(getPageLayout());
			}
		}.add(pageLayout).done();

		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		
		KeyStroke ks= KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		JComponent pane = getLayeredPane();
		// Escape anywhere in the window closes the dialog through the same action as the Close
		// path.
		pane.registerKeyboardAction(closeAction, "close", ks, JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		JPanel contentPanel = new JPanel(new BorderLayout());
		setContentPane(contentPanel);
		contentPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 4, 8));
		
		ControlPanel controls = new ControlPanel();
		controls.add(new JLabel("Images per page"));
		controls.add("tab", pageLayout);
		controls.add("br", showFilenames);
		controls.add("br", showCaptions);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttonPanel.add(new JButton(pageSetupAction));
		JButton printButton = new JButton(printAction);
		buttonPanel.add(printButton);
		
		contentPanel.add(controls, BorderLayout.CENTER);
		contentPanel.add(new JLabel(bigIcon), BorderLayout.WEST);
		contentPanel.add(pageLayoutIndicator, BorderLayout.EAST);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		getRootPane().setDefaultButton(printButton);
		
		setResizable(false);
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Routing window closing through `closeAction` means settings are saved however
				// the dialog is closed.
				closeAction.actionPerformed(null);
			}
		});
		
		pack();
	}
	
	private PageLayout getPageLayout() {
		return (PageLayout)pageLayout.getSelectedItem();
	}
	
	/**
	 * The printer job may render one page more than once; these count the passes so the progress
	 * note can show them.
	 */
	private int pass = 1;
	private int lastPageIndex = -1;
	
	@Override
	public int print(Graphics pg, PageFormat pageFormat, int pageIndex) throws PrinterException {
		int rows = getPageLayout().getRows();
		int cols = getPageLayout().getCols();
		// Layouts are defined for landscape, so portrait swaps rows and columns: `twelve` prints 4
		// rows of 3 there.
		if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
			int t = rows;
			rows = cols;
			cols = t;
		}
		int imagesPerPage = rows * cols;
		
		// Cancelling in the progress monitor stops the job at the next page request.
		if (progressMonitor.isCanceled()) {
			System.out.println("Cancelling print");
			printJob.cancel();
			return Printable.NO_SUCH_PAGE;
		}
		if (pageIndex == lastPageIndex) {
			pass++;
		} else {
			lastPageIndex = pageIndex;
			pass = 1;
		}
		
		// Example: 25 images at 12 per page gives ceil(25/12) = 3 pages, so page index 3 ends the
		// job and closes the monitor.
		int totalPages = (int)Math.ceil((double)images.size() / imagesPerPage);
		if (pageIndex >= totalPages) {
			progressMonitor.close();
			return Printable.NO_SUCH_PAGE;
		}
		
		Graphics2D g = (Graphics2D)pg;
		progressMonitor.setNote("Page " + (pageIndex + 1) + " of " + totalPages + ". Pass " + pass);

		AffineTransform transform = g.getTransform();
		// Moves the origin to the imageable area so tile positions start at its corner.
		g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		Dimension printable = new Dimension((int)pageFormat.getImageableWidth(), (int)pageFormat.getImageableHeight());
		
// Add the gaps only *between* the columns and rows
		Dimension tile = new Dimension((printable.width - gap * (cols - 1)) / cols, (printable.height - gap * (rows - 1)) / rows);
		// Row-major start, e.g. page index 2 with 12 per page begins at image 24.
		int startIndex = pageIndex * imagesPerPage;
		// On a short last page `images.get` runs past the end; the empty catch ends both loops
		// there and leaves the remaining tiles blank.
		try {
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < cols; col++) {
					int imageNum = startIndex + (row * cols) + col;
					AlbumObject ao = images.get(imageNum);

					AffineTransform oldTransform = g.getTransform();
					// Tiles start every tile width plus gap. Example: 720 wide, 4 cols, gap 12
					// gives a tile 171 wide and a start every 183.
					g.translate(col * (tile.width + gap), row * (tile.height + gap));
					
					// Clipping to the tile keeps an image or caption from spilling into its
					// neighbours; clip and transform are restored afterwards for the next tile.
					Shape oldClip = g.getClip();
					g.setClip(0, 0, tile.width, tile.height);
					try {
						printTile(g, ao, tile);
					} catch (IOException ex) {
						// An image that fails to load leaves its tile blank; the rest still print.
						ex.printStackTrace(System.err);
					}
					g.setClip(oldClip);
					g.setTransform(oldTransform);
					
					progressMonitor.setProgress(imageNum);
				}
			}
		} catch (IndexOutOfBoundsException e) {}
		
		// Restores the transform the job passed in, undoing the imageable-area shift.
		g.setTransform(transform);
		
		return Printable.PAGE_EXISTS;
	}
	
	/**
	 * Joins the filename and cleaned caption with " | " as the checkboxes allow; returns null when
	 * neither is shown or the caption is empty, which `printTile` takes as no label. Example:
	 * caption "Sun<br><b>set</b>" becomes "Sun", newline, "set".
	 */
	private String getText(AlbumObject ao) {
		List<String> texts = new ArrayList<String>();
		if (showFilenames.isSelected()) {
			texts.add(ao.getName());
		}
		if (showCaptions.isSelected()) {
			String comment = stripHtml.replace(ao.getComment()).replaceAll("\\<.*?\\>","");
			if (comment.length() > 0) {
				texts.add(comment);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < texts.size(); i++) {
			if (i > 0) {
				sb.append(" | ");
			}
			sb.append(texts.get(i));
		}
		if (sb.length() > 0) {
			return sb.toString();
		} else {
			return null;
		}
	}
	
	/**
	 * Shrinks only, never enlarges, keeping the aspect ratio by dividing by the larger ratio and
	 * rounding. Example: 4000x3000 into 800x500 gives ratios 5 and 6, so 667x500.
	 */
	static Dimension getScaledSize(Dimension imageDim, Dimension boundingBox) {
		if (imageDim.width <= boundingBox.width && imageDim.height <= boundingBox.height) {
			return imageDim;
		}
		double widthScale = (double)imageDim.width / boundingBox.width;
		double heightScale = (double)imageDim.height / boundingBox.height;
		double maxScale = Math.max(widthScale, heightScale);
		return new Dimension((int)(imageDim.width / maxScale + 0.5), (int)(imageDim.height / maxScale + 0.5));
	}

	private void printTile(Graphics2D g, AlbumObject ao, Dimension tile) throws IOException {
		// The requested size is twice the tile's, for more detail than the tile's page units.
		BufferedImage image = (BufferedImage)ao.loadImage(true, new Dimension(tile.width * 2, tile.height * 2));
		AlbumImage ai = new AlbumImage(image, engine);
		try {
			// Two filter stages are applied in order; if either fails, the trace is printed and
			// the tile stays blank.
			ai = ai.applyFilters(1);
			ai = ai.applyFilters(2);
			image = (BufferedImage)ai.getImage();
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
			return;
		}
		Dimension originalDim = new Dimension(image.getWidth(), image.getHeight());
		Dimension imageBox = (Dimension)tile.clone();
		
		// Type shrinks as columns grow: 16 minus the truncated 1.5 times the columns, so 4 columns
		// give 10 and 6 give 7; it uses the landscape column count whatever the orientation.
		Font f = new Font("Dialog", Font.PLAIN, 16 - (int)(1.5 * getPageLayout().getCols()));
		g.setFont(f);
		String label = getText(ao);
		TextBox textBox = new TextBox(label, g);
		// The label wraps to the tile width, and its height is taken from the image box so that
		// image and text fit in the tile together.
		Dimension tb = textBox.getSize(tile.width);
		
// Subtract what we need for the caption from the print area
		imageBox.height -= tb.getHeight();
// Adjust the printing area
		Dimension imageDim = getScaledSize(originalDim, imageBox);
// Image at the top of the tile
		float yoff = 0;
// Center the image
		float xoff = (tile.width - imageDim.width) / 2;
		// The text is centred under the image, not the tile, and starts at the image's bottom
		// edge.
		if (label != null) {
			g.setColor(Color.black);
//			Center the text below the image
			textBox.draw(xoff + (imageDim.width - tb.width) / 2, yoff + imageDim.height, tile.width);
		}
		g.drawImage(image, (int)xoff, (int)yoff, imageDim.width, imageDim.height, null);
	}
	
	/**
	 * These are assigned in the constructor before `init` runs, which wires them to buttons and
	 * keys.
	 */
	private Action closeAction;
	private Action pageSetupAction;
	private Action printAction;
}
