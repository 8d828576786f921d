package com.jalvedex.xml.plist;

/**
 * A value of a property list. PDict and PString are the kinds read back; any other value (numbers,
 * booleans, dates, data, arrays) is kept as a plain PListObject, so its key is still there.
 */
public class PListObject {
}
