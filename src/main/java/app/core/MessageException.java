/*
 * IOException subclass whose constructor drops its argument and passes no message to the
 * superclass.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public class MessageException extends IOException {

	 public MessageException(String s) {}

	 public static final InputStream getResourceAsStream(Class c, String s) {
		 return AppContext.getResourceAsStream(s);
	 }
}
