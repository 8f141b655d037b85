// Stand-in for the host library's state monitor: calls onChange() whenever a registered
// component's selection changes, and once when the registration is done.
package se.datadosen.component;

import java.awt.ItemSelectable;

public abstract class StateMonitor {
	public abstract void onChange();

	public StateMonitor add(ItemSelectable component) {
		component.addItemListener(e -> onChange());
		return this;
	}

	public void done() {
		onChange();
	}
}
