// Stand-in for the host program's plug-in interface: only what the print plug-in uses.
package se.datadosen.milenix;

public interface MileNixPlugin {
	void init(PluginContext context);

	/** Asked when the host exits; true lets it exit. */
	boolean onExit();
}
