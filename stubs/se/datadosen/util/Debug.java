// Stand-in for the host library's debug helper: an error dialog naming the exception and its message.
package se.datadosen.util;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Debug {
	public static void showFriendlyErrorDialog(Component parent, Throwable t) {
		JOptionPane.showMessageDialog(parent, t.toString(), "Error", JOptionPane.ERROR_MESSAGE);
	}
}
