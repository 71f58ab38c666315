package app.core;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Starts with empty address and text; the timestamp is the current time on every call, not a
 * stored one.
 */
public class TextEnvelopeImpl implements TextEnvelope {

	/**
	 * Starts empty, and setAddress throws on null before assigning, so getAddress never returns
	 * null.
	 */
	private String address = "";

	/**
	 * setText stores null as given, so getText can return null.
	 */
	private String text = "";

	public static final InputStream getResourceAsStream(Class c, String s) {
		return AppContext.getResourceAsStream(s);
	}

	public void setText(String s) {
		text = s;
	}

	public String getAddress() {
		return address;
	}

	public Date getTimestamp() {
		return Calendar.getInstance().getTime();
	}

	public String getText() {
		return text;
	}

	public void setAddress(String s) {
		// Keeps only the text after the last slash, so "a/b/c" gives "c" and a string without a
		// slash is kept whole; null throws.
		address = s.substring(s.lastIndexOf("/") + 1);
	}

}
