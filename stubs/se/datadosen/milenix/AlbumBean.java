// Stand-in for the host program's album engine: the stand-in host has nothing to set up.
package se.datadosen.milenix;

public class AlbumBean {
	public void init() {
	}
}
