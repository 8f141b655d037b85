// Stand-in for the host program's context: its main window and its album engine.
package se.datadosen.milenix;

import javax.swing.JFrame;

public class MileNixContext {
	private final JFrame frame;
	private final AlbumBean engine;

	public MileNixContext(JFrame frame, AlbumBean engine) {
		this.frame = frame;
		this.engine = engine;
	}

	public JFrame getFrame() {
		return frame;
	}

	public AlbumBean getEngine() {
		return engine;
	}
}
