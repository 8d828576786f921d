package com.jalvedex.xml.plist;

/**
 * A parsed property list: the value inside &lt;plist&gt;.
 */
public class PList {
	/**
	 * The first top-level value parsed; null when the list had none.
	 */
	PListObject root;

	public PListObject getRootElement() {
		return root;
	}
}
