/*
 * Opens a named resource through AppContext, ignoring the class argument.
 */
package app.core;

import java.io.InputStream;

class ResourceLoader3 {

	public static final InputStream openResource(Class cls, String s) {
		return AppContext.getResourceAsStream(s);
	}
}
