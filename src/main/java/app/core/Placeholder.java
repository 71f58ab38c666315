/*
 * Both fromString and toString return null, so string round trips yield null.
 */
package app.core;

import java.io.InputStream;

public class Placeholder {

	public static final InputStream getResourceAsStream(Class c, String s) {
		return AppContext.getResourceAsStream(s);
	}
	
	public static Placeholder fromString(String s) {
		return null;
	}

	public String toString() {
		return null;
	}
}
