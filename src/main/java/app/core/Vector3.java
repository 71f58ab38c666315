/*
 * Three-double value whose constructor keeps nothing, so getX, getY and getZ always return 0.
 */
package app.core;

import java.io.InputStream;

public class Vector3 {

	public Vector3(double d, double d1, double d2) {}

	public static final InputStream getResourceAsStream(Class c, String s) {
		return AppContext.getResourceAsStream(s);
	}

	public double getX() {
		return 0;
	}

	public double getY() {
		return 0;
	}

	public double getZ() {
		return 0;
	}

}
