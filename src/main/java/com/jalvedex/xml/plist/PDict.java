package com.jalvedex.xml.plist;

import java.util.HashMap;
import java.util.Map;

/**
 * A &lt;dict&gt; of a property list: each &lt;key&gt; with the value that follows it.
 */
public class PDict extends PListObject {
	private final Map<String, PListObject> configMap = new HashMap<String, PListObject>();

	/**
	 * Returns the live map, not a copy, so changes to it change the dict.
	 */
	public Map<String, PListObject> getConfigMap() {
		return configMap;
	}
}
