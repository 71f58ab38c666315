/*
 * A Filter whose constructor keeps neither argument: accepts and matches always return false, the
 * threshold is always 0 and the label always null.
 */
package app.core;

import java.io.InputStream;

public final class Condition implements Filter {

	public Condition(double d, String s) {}

	public static final InputStream getResourceAsStream(Class c, String s) {
		return AppContext.getResourceAsStream(s);
	}

	public boolean accepts(double d) {
		return false;
	}

	public boolean matches(Object obj) {
		return false;
	}

	public final double getThreshold() {
		return 0;
	}

	public final String getLabel() {
		return null;
	}
}
