/*
 * Adds a "Print selected..." item to the application's context menu, with a menu-shortcut-P
 * accelerator. The first use builds the print dialog and places it over the main frame; later uses
 * show that same instance, so its settings and state persist between openings.
 */
package net.milenix.jprint;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import se.datadosen.milenix.MileNixPlugin;
import se.datadosen.milenix.PluginContext;

public class JPrintSelectedPlugin implements MileNixPlugin {
	private static final ImageIcon smallIcon = new ImageIcon(JPrintSelectedPlugin.class.getResource("images/printer16.png"));
	
	private JPrintDialog dialog;
	private PluginContext context;
	
	private final Action openDialogAction = new AbstractAction("Print selected...") {
		{
			putValue(Action.SMALL_ICON, smallIcon);
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			putValue(Action.MNEMONIC_KEY, KeyEvent.VK_P);
		}
		public void actionPerformed(ActionEvent e) {
			// Built and positioned only once, so a moved dialog keeps its place afterwards.
			if (dialog == null) {
				dialog = new JPrintDialog(context);
				dialog.setLocationRelativeTo(context.getMileNixContext().getFrame());
			}
			dialog.setVisible(true);
		}
	};

	public void init(PluginContext context) {
		this.context = context;
		context.addContextMenuItem(new JMenuItem(openDialogAction));
	}

	public boolean onExit() {
		return true;
	}
}
