/*
 * A Filter that discards its bounds and labels: accepts and matches always return false, both
 * bounds read 0 and both labels null.
 */
package app.core;

import java.io.InputStream;

public final class RangeCondition implements Filter {

	/**
	 * Mutable static flag shared by the class, not tied to any instance.
	 */
	public static boolean enabled = false;
	
	public RangeCondition(double d, String s, double d1, String s1) {}

	public static final InputStream getResourceAsStream(Class c, String s) {
		return AppContext.getResourceAsStream(s);
	}

	public boolean accepts(double d) {
		return false;
	}

	public boolean matches(Object obj) {
		return false;
	}

	public final double getMin() {
		return 0;
	}

	public final String getMinLabel() {
		return null;
	}

	public final double getMax() {
		return 0;
	}

	public final String getMaxLabel() {
		return null;
	}
}
