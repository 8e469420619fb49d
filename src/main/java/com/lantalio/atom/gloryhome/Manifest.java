/*
 * Declares one custom permission name as a string constant.
 */
package com.lantalio.atom.gloryhome;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String GetuiService = "getui.permission.GetuiService";
	}
}
