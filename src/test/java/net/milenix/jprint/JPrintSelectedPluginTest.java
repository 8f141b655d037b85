/*
 * Checks that the plug-in's menu item and its shortcut both open one modal print dialog centred
 * over the host window. A modal dialog blocks the thread that shows it, so the clicks are queued
 * with invokeLater and showingDialog polls the frame's owned windows from the test thread.
 */
package net.milenix.jprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import se.datadosen.milenix.MileNix;

class JPrintSelectedPluginTest {
	@Test
	void contextMenuItemOpensOneDialogOverTheHostWindow() throws Exception {
		JFrame frame = MileNix.start(new String[0]).getMileNixContext().getFrame();
		JList<?> list = (JList<?>)((JScrollPane)frame.getContentPane().getComponent(0)).getViewport().getView();
		JMenuItem item = (JMenuItem)list.getComponentPopupMenu().getComponent(0);
		// The platform's menu shortcut key plus P.
		KeyStroke accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
		assertEquals("Print selected...", item.getText());
		assertEquals(accelerator, item.getAccelerator());

		SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
		SwingUtilities.invokeLater(item::doClick);
		JDialog dialog = showingDialog(frame);
		assertTrue(dialog.isModal());
		Rectangle bounds = dialog.getBounds();
		// The dialog's centre must fall inside the host window.
		assertTrue(frame.getBounds().contains(bounds.getCenterX(), bounds.getCenterY()));
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// Escape is bound on the dialog's layered pane; running that action closes the dialog so
		// the test can open it again.
		SwingUtilities.invokeAndWait(() -> dialog.getLayeredPane().getActionForKeyStroke(escape).actionPerformed(null));

		// addContextMenuItem registers the shortcut on the host's root pane, so its action is
		// fetched there.
		SwingUtilities.invokeLater(() -> frame.getRootPane().getActionForKeyStroke(accelerator).actionPerformed(null));
		// The same instance shows again, so the plug-in reuses one dialog.
		assertSame(dialog, showingDialog(frame));
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	private static JDialog showingDialog(JFrame frame) throws InterruptedException {
		// Polls for up to 200 × 50 ms = 10 seconds before failing.
		for (int i = 0; i < 200; i++) {
			for (Window window : frame.getOwnedWindows()) {
				if (window instanceof JPrintDialog && window.isShowing()) {
					return (JDialog)window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No print dialog showing");
	}
}
