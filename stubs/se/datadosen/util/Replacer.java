// Stand-in for the host library's replacer: replaces every occurrence of each pair, in the order
// added.
package se.datadosen.util;

import java.util.ArrayList;
import java.util.List;

public class Replacer {
	private final List<String[]> pairs = new ArrayList<String[]>();

	public void add(String from, String to) {
		pairs.add(new String[] { from, to });
	}

	public String replace(String text) {
		for (String[] pair : pairs) {
			text = text.replace(pair[0], pair[1]);
		}
		return text;
	}
}
