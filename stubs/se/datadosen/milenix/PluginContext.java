// Stand-in for the host program's plug-in context: the host window's selection and context menu.
package se.datadosen.milenix;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;

public class PluginContext {
	private final MileNixContext mileNixContext;
	private final JList<AlbumObject> albumObjects;

	public PluginContext(MileNixContext mileNixContext, JList<AlbumObject> albumObjects) {
		this.mileNixContext = mileNixContext;
		this.albumObjects = albumObjects;
	}

	public MileNixContext getMileNixContext() {
		return mileNixContext;
	}

	public AlbumObject[] getSelectedAlbumObjects() {
		return albumObjects.getSelectedValuesList().toArray(new AlbumObject[0]);
	}

	/** Adds the item to the context menu and binds its accelerator in the host window. */
	public void addContextMenuItem(JMenuItem item) {
		albumObjects.getComponentPopupMenu().add(item);
		mileNixContext.getFrame().getRootPane().registerKeyboardAction(e -> item.doClick(0), item.getAccelerator(), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
}
