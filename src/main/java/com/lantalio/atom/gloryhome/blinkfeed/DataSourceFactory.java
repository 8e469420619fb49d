/*
 * Holds a single public string constant for other code to share.
 */
package com.lantalio.atom.gloryhome.blinkfeed;

public class DataSourceFactory {
	
	public static final String BLINK_FEED = ".blinkfeed";
}
