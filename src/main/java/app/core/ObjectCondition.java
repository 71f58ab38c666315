/*
 * A Filter that keeps none of its constructor argument: accepts and matches always return false
 * and getValue always null.
 */
package app.core;

import java.io.InputStream;

public final class ObjectCondition implements Filter {

	public ObjectCondition(Object obj) {}

	public static final InputStream getResourceAsStream(Class c, String s) {
		return AppContext.getResourceAsStream(s);
	}

	public boolean accepts(double d) {
		return false;
	}

	public boolean matches(Object obj) {
		return false;
	}

	public final Object getValue() {
		return null;
	}
}
