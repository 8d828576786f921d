package com.jalvedex.xml.plist;

/**
 * A &lt;string&gt; of a property list.
 */
public class PString extends PListObject {
	private final String value;

	/**
	 * Only the handler creates these. value is the element's raw text, whitespace included.
	 */
	PString(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
