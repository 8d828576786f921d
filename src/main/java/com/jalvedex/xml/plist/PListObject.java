// placeholder until issue C
package com.jalvedex.xml.plist;

public class PListObject {
}
