// Stand-in for the host library's control panel: lays out its controls in rows. "tab" (or no
// name) puts a control in the next column of the current row, "br" starts a new row with it.
package se.datadosen.component;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class ControlPanel extends JPanel {
	private int row;
	private int col;

	public ControlPanel() {
		super(new GridBagLayout());
	}

	@Override
	public Component add(Component c) {
		return add("tab", c);
	}

	@Override
	public Component add(String name, Component c) {
		if (name.equals("br")) {
			row++;
			col = 0;
		}
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = col++;
		constraints.gridy = row;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(2, 2, 2, 4);
		super.add(c, constraints);
		return c;
	}
}
