// Stand-in for the host program's start: a window listing the image files and folders given, whose
// context menu holds what the print plug-in adds.
package se.datadosen.milenix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.milenix.jprint.JPrintSelectedPlugin;

public class MileNix {
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> start(args).getMileNixContext().getFrame().setVisible(true));
	}

	/** Builds the host window for the files and folders given and loads the plug-in into it. */
	public static PluginContext start(String[] args) {
		DefaultListModel<AlbumObject> model = new DefaultListModel<AlbumObject>();
		for (String arg : args) {
			model.addElement(new AlbumObject(new File(arg)));
		}
		JList<AlbumObject> albumObjects = new JList<AlbumObject>(model);
		albumObjects.setComponentPopupMenu(new JPopupMenu());

		JFrame frame = new JFrame("mileNix");
		frame.add(new JScrollPane(albumObjects));
		frame.setSize(400, 300);
		PluginContext context = new PluginContext(new MileNixContext(frame, new AlbumBean()), albumObjects);
		MileNixPlugin plugin = new JPrintSelectedPlugin();
		plugin.init(context);

		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (plugin.onExit()) {
					System.exit(0);
				}
			}
		});
		return context;
	}
}
